package time.internal

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Marks taken around a sleep give ordered differences of at least the time slept, and the helpers
 * that subtract raw readings saturate to an infinite duration or split off milliseconds rather
 * than overflow a Long.
 */
class MonotonicTimeSourceTest {
    @Test
    fun marksMeasureElapsedTime() {
        val start = MonotonicTimeSource.markNow()
        Thread.sleep(30)
        val end = MonotonicTimeSource.markNow()
        // Only lower bounds are checked, since the sleep may run longer than 30 ms.
        assertTrue(start.elapsedNow() >= 30.milliseconds)
        assertTrue(end - start >= 30.milliseconds)
        assertTrue(start - end <= (-30).milliseconds)
        assertTrue(end > start)
        assertEquals(Duration.ZERO, start - start)
    }

    @Test
    fun differencesSaturateOrSplitInsteadOfOverflowing() {
        val max = Long.MAX_VALUE
        // A Long.MAX_VALUE reading counts as infinite: two of them cancel to zero, one minus a
        // finite reading gives plus infinity, and subtracting one gives minus infinity.
        assertEquals(Duration.ZERO, minusInfinityAware(max, max, DurationUnit.NANOSECONDS))
        assertEquals(Duration.INFINITE, minusInfinityAware(max, 5L, DurationUnit.NANOSECONDS))
        assertEquals(-Duration.INFINITE, minusDuration(5L, max, DurationUnit.NANOSECONDS))
        // max - 2 - (-10) overflows a Long of nanoseconds; whole milliseconds are taken apart first.
        assertEquals(9_223_372_036_854L, minusDuration(max - 2, -10L, DurationUnit.NANOSECONDS).inWholeMilliseconds)
        // One millisecond converts to a million nanoseconds when the result fits.
        assertEquals(1_000_000L, convertDurationUnitOverflow(1L, DurationUnit.MILLISECONDS, DurationUnit.NANOSECONDS))
    }
}
