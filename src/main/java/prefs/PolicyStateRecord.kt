/*
 * Persists a bit set through a PreferenceValue under one preference key, so flags outlive the
 * process. set only ORs bits in and never clears them, while hasAll and setIfClear read the stored
 * value on each call.
 */
package prefs

import android.content.Context

internal class PolicyStateRecord(
    context: Context,
    spName: String,
    initial: Long = 0
) : BitFlags {
    private val pref = PreferenceValue(context, spName, initial)

    override fun test(key: Number, predAction: (() -> Unit)?): Boolean {
        return hasAll(key.toLong(), predAction)
    }

    fun set(flags: Long) {
        // OR keeps the existing bits: stored 0b0101 with flags 0b0010 becomes 0b0111.
        pref.set(pref.get<Long>() or flags)
    }

    fun hasAll(flags: Long, predAction: (() -> Unit)?): Boolean {
        val had = (pref.get<Long>() and flags) == flags
        if (had) predAction?.invoke()
        return had
    }

    // Returns whether none of the flags are set; sets them when the action returns true.
    fun setIfClear(flags: Long, predAction: (() -> Boolean)?): Boolean {
        val clear = (pref.get<Long>() and flags) == 0L
        if (clear && predAction?.invoke() == true) {
            set(flags)
        }
        return clear
    }


    override fun value(): Long {
        return pref.get()
    }
}
