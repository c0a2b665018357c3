/*
 * Keeps a bit set in memory; a test passes only when every requested bit is set, and copyFrom
 * overwrites all bits.
 */
package prefs

internal class MemoryBitFlags : BitFlags {
    private var bits: Long = 0L

    override fun test(key: Number, predAction: (() -> Unit)?): Boolean {
        return hasAll(key.toLong(), predAction)
    }

    fun hasAll(flags: Long, predAction: (() -> Unit)?): Boolean {
        // Zero flags always pass.
        val had = (bits and flags) == flags
        if (had) predAction?.invoke()
        return had
    }

    fun copyFrom(state: BitFlags) {
        bits = state.value()
    }

    override fun value(): Long {
        return bits
    }
}
