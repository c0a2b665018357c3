package time.internal

import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Reads System.nanoTime as nanoseconds since this object loaded; MonotonicTimeSource hands its
 * marks' readings here.
 */
internal object MonotonicClock {
    private val zero: Long = System.nanoTime()

    private fun read(): Long = System.nanoTime() - zero

    fun markNow(): MonotonicTimeSource.ValueTimeMark = MonotonicTimeSource.ValueTimeMark(read())

    fun elapsedFrom(reading: Long): Duration = minusDuration(read(), reading, DurationUnit.NANOSECONDS)

    // Either reading may be infinite; two equal infinite readings give zero.
    fun difference(reading: Long, otherReading: Long): Duration =
        minusInfinityAware(reading, otherReading, DurationUnit.NANOSECONDS)

    override fun toString(): String = "TimeSource(System.nanoTime())"
}
