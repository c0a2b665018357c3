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

/** Puts the service config's process-wide state back to a fresh start, as a new process has it. */
fun resetServiceConfig() {
    val type = com.ixtafen.service.core.IxtafenServiceConfig::class.java
    fun field(name: String) = type.getDeclaredField(name).apply { isAccessible = true }
    (field("initialized").get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
    field("status").set(null, java.lang.Enum.valueOf(field("status").type as Class<out Enum<*>>, "WAITING"))
    field("retryCount").setInt(null, 0)
    (field("adConfigCache").get(null) as MutableMap<*, *>).clear()
    com.ixtafen.service.core.RuleConfig.clear()
}
