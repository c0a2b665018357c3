package random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs in Robolectric: kotlin.random.Random reads android.os.Build.VERSION when first loaded, which
 * on the bare JVM fails and leaves that class unusable for the Robolectric tests after it.
 */
@RunWith(RobolectricTestRunner::class)
class ThreadLocalRandomSourceTest {
    @Test
    fun valuesStayInTheirRanges() {
        val random = ThreadLocalRandomSource()
        val seen = HashSet<Int>()
        repeat(2000) {
            assertTrue(random.nextInt(3, 7) in 3..6)
            assertTrue(random.nextLong(5L) in 0L..4L)
            assertTrue(random.nextLong(-5L, 5L) in -5L..4L)
            val d = random.nextDouble(2.0)
            assertTrue(d >= 0.0 && d < 2.0)
            val unit = random.nextDouble()
            assertTrue(unit >= 0.0 && unit < 1.0)
            // nextBits comes from RandomBase; Random's other calls are built on it.
            val bits = random.nextBits(3)
            assertTrue(bits in 0..7)
            seen.add(bits)
            assertTrue(random.nextInt(10) in 0..9)
        }
        assertEquals(8, seen.size)
        assertEquals(0, random.nextBits(0))
    }
}
