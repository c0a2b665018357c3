package time.internal

import kotlin.time.Duration
import kotlin.time.TimeMark

/**
 * A time mark that can be subtracted from, and so compared with, another mark of the same time
 * source.
 */
interface ComparableMark : TimeMark, Comparable<ComparableMark> {
    operator fun minus(other: ComparableMark): Duration

    // The later mark is the greater one.
    override fun compareTo(other: ComparableMark): Int = (this - other).compareTo(Duration.ZERO)
}
