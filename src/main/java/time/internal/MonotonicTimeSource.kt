/*
 * Hands out marks that wrap a raw MonotonicClock reading. Elapsed time and the difference between
 * two marks are both computed by MonotonicClock from those readings.
 */
package time.internal

import kotlin.time.Duration

object MonotonicTimeSource {
    fun markNow(): ValueTimeMark = MonotonicClock.markNow()
    override fun toString(): String = MonotonicClock.toString()

    @JvmInline
    value class ValueTimeMark internal constructor(val reading: Long) : ComparableMark {
        override fun elapsedNow(): Duration = MonotonicClock.elapsedFrom(reading)

        // Only marks of this type can be subtracted, and anything else throws
        // IllegalArgumentException. After the check, the smart cast routes `this - other` to the
        // reading-based overload below.
        override fun minus(other: ComparableMark): Duration {
            if (other !is ValueTimeMark) {
                throw IllegalArgumentException("Subtracting or comparing time marks from different time sources is not possible: $this and $other")
            }
            return this - other
        }

        operator fun minus(other: ValueTimeMark): Duration = MonotonicClock.difference(reading, other.reading)
    }
}
