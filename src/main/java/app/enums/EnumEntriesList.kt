package app.enums

import java.io.Serializable
import kotlin.collections.AbstractList

/**
 * Constructs a new [EnumEntries] instance consisting of the provided enum entries.
 */
fun <E : Enum<E>> enumEntries(entries: Array<E>): List<E> = EnumEntriesList(entries)


/**
 * [EnumEntries] backed by an array in which every entry sits at the index of its ordinal.
 */
private class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), Serializable {

    public override val size: Int get() = entries.size

    public override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    // An ordinal outside the array gives null, so this yields false instead of throwing.
    public override fun contains(element: E): Boolean {
        /* element implements Enum<E>, so element::class must be E, or not an enum at all */
        return element.ordinal.let { ordinal -> entries.getOrNull(ordinal) === element }
    }

    // Identity is checked at the element's ordinal, giving -1 for an entry this array does not
    // hold there.
    public override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    // Each entry sits only at its ordinal, so first and last index are the same.
    public override fun lastIndexOf(element: E): Int = indexOf(element)
}
