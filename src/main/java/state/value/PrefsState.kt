/*
 * Backs a value with a key in a named preferences file. onLoad stores the saved value as pending
 * at level 200, or the default loader's result at level 150 when nothing is saved. Flag 2 keeps
 * onLoad from running twice. onCommit writes the committed value back by type.
 */
package state.value

import android.content.Context
import android.content.SharedPreferences
import app.prefs.PrefsHelper

/** A value persisted in shared preferences under [key]. */
class PrefsState(private val key: String, private val spfName: String, private val defaultLoader: (() -> Any?)?) : StateValue() {
    companion object {
        fun create(key: String, spfName: String, loader: (() -> Any?)? = null, ): PrefsState {
            return PrefsState(key, spfName, loader)
        }
    }

    private val context: Context? = null

    private fun readStored(): Any? {
        val sp = openPrefs()
        // Returns null both when the key is absent and when no preferences can be opened, so
        // either case falls back to the default loader.
        return if (sp != null && sp.contains(key)) sp.all?.get(key) else null
    }

    private fun openPrefs(): SharedPreferences? {
        val name = spfName ?: PrefsHelper.defaultSpName
        return if (context != null) context.getSharedPreferences(name, Context.MODE_PRIVATE)
            else PrefsHelper.getPreferences(name)
    }

    override fun onLoad() {
        if (stateHolder.hasFlag(2)) return
        readStored()?.let {
            setPending(it, 200)
        } ?: run {
            // The default is used only when nothing is stored, and a null default leaves nothing
            // pending.
            defaultLoader?.invoke()?.let {
                setPending(it, 150)
            }
        }
        stateHolder.addFlag(2)
    }

    override fun onCommit() {
        val value = rawValue()
        val edit = openPrefs()?.edit()
        // A null value removes the key. Types other than the five listed write nothing, although
        // apply still runs.
        when (value) {
            null -> edit?.remove(key)
            is Int -> edit?.putInt(key, value)
            is Boolean -> edit?.putBoolean(key, value)
            is Float -> edit?.putFloat(key, value)
            is Long -> edit?.putLong(key, value)
            is String -> edit?.putString(key, value)
        }
        // apply saves to disk asynchronously, so the write may not have finished when commit
        // returns.
        edit?.apply()
    }
}
