package prefs

/**
 * A set of bit flags kept as one Long.
 */
internal interface BitFlags {
    /** True when every bit of [key] is set; [predAction] runs only then. */
    fun test(key: Number, predAction: (() -> Unit)? = null): Boolean

    fun value(): Long
}
