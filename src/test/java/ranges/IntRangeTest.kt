/*
 * JUnit tests of IntRange: every empty range equals IntRange(1, 0) and has its hash, bounds are
 * inclusive for both iteration and membership, and a zero step throws.
 */
package ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IntRangeTest {
    @Test
    fun emptyRangesAreEqual() {
        // Empty because the start is above the end, the shared empty range, until with a bound no
        // Int lies below, and until with equal bounds.
        val empties = listOf(IntRange(5, 2), IntRange(1, 0), IntRange.getEmpty(), 3 until Int.MIN_VALUE, 4 until 4)
        for (range in empties) {
            assertTrue(range.isEmpty())
            assertEquals(IntRange(1, 0), range)
            assertEquals(IntRange(1, 0).hashCode(), range.hashCode())
            assertFalse(range.iterator().hasNext())
        }
        assertNotEquals(IntRange(1, 3), IntRange(1, 4))
        // IntRange(0, 0) holds 0, so it is not empty and differs from the empty range.
        assertNotEquals(IntRange(1, 0), IntRange(0, 0))
    }

    @Test
    fun containsAndIteratesItsBounds() {
        val range = 2 until 6
        assertEquals(listOf(2, 3, 4, 5), range.toList())
        assertTrue(2 in range && 5 in range)
        assertFalse(1 in range || 6 in range)
        assertEquals(listOf(6, 4, 2), (6 downTo 1 step 2).toList())
    }

    @Test(expected = IllegalArgumentException::class)
    fun stepMustBePositive() {
        9 downTo 0 step 0
    }
}
