/*
 * Checks, on an anonymous subclass of SdkAwareSuppressor, that suppress attaches the second
 * exception to the first and that createRandom's Random keeps nextInt(from, until) in range.
 */
package app.compat.suppress

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkAwareSuppressorTest {
    private val suppressor = object : SdkAwareSuppressor() {}

    @Test
    fun suppressAttachesTheExceptionOnThisSdk() {
        val cause = IllegalStateException("cause")
        val second = RuntimeException("second")
        suppressor.suppress(cause, second)
        assertArrayEquals(arrayOf<Throwable>(second), cause.suppressed)
    }

    @Test
    fun createdRandomStaysInRange() {
        val random = suppressor.createRandom()
        // The upper bound is exclusive: nextInt(-3, 3) may give -3 to 2, checked over 1000 draws.
        repeat(1000) { assertTrue(random.nextInt(-3, 3) in -3..2) }
    }
}
