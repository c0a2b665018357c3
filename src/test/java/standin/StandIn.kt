package standin

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The stand-in server on the shipped data (or [root]), with the setting pointed at it. */
fun startStandIn(root: File = File("stubs/server-data")): VendorServer =
    VendorServer(root, "learn_to_draw", "learn_to_draw_secret").also {
        System.setProperty("ixtafen.server", it.start(0))
    }

fun VendorServer.close() {
    System.clearProperty("ixtafen.server")
    stop()
}

/** Runs the main looper (50 ms steps of its clock) until [done] holds, for at most 10 s. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}
