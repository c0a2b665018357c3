/*
 * An inclusive Int range that iterates through a step-1 IntProgression and compares by its bounds.
 */
package ranges

class IntRange(start: Int, endInclusive: Int) : Iterable<Int> by IntProgression.fromClosedRange(start, endInclusive, 1), ClosedRange<Int> {
    val first: Int = start
    val last: Int = endInclusive

    companion object {
        /**
         * 1..0 stands for every empty range, since all empty ranges compare equal.
         */
        private val EMPTY = IntRange(1, 0)

        fun getEmpty(): IntRange = EMPTY
    }


    override val start: Int
        get() = first

    override val endInclusive: Int
        get() = last

    override operator fun contains(value: Int): Boolean =
        first <= value && value <= last


    override fun isEmpty(): Boolean = first > last


    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)


    /**
     * All empty ranges share hash -1 to match equals; 2..5 hashes to 31*2+5 = 67.
     */
    override fun hashCode(): Int =
        if (isEmpty())
            -1
        else
            31 * first + last


    override fun toString(): String = "$first..$last"
}
