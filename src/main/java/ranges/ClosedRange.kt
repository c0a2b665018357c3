/*
 * Defines a closed range; a range whose start exceeds its end is empty.
 */
package ranges

interface ClosedRange<T : Comparable<T>> {
    abstract val start: T
    abstract val endInclusive: T

    operator fun contains(value: T): Boolean =
        value >= start && value <= endInclusive

    fun isEmpty(): Boolean =
        start > endInclusive

}
