/*
 * Checks that suppress records the second throwable as the only entry in the first one's
 * suppressed list, called through an anonymous subclass of ThrowableSuppressor.
 */
package app.util.suppress

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class ThrowableSuppressorTest {
    @Test
    fun suppressAttachesTheExceptionToTheCause() {
        val cause = IllegalStateException("cause")
        val second = RuntimeException("second")
        object : ThrowableSuppressor() {}.suppress(cause, second)
        assertArrayEquals(arrayOf<Throwable>(second), cause.suppressed)
    }
}
