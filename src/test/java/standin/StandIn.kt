package standin

import android.content.Context
import android.os.Looper
import com.ixtafen.service.core.IxtafenServiceConfig
import config.AppConfig
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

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

/**
 * Serves [cloudConfig] as the app's cloud config and starts the service config over from it
 * (its state is JVM-wide): waits out a download already running, then drops the cached config.
 * Stop it with [stopServiceConfig].
 */
fun startServiceConfig(root: File, context: Context, cloudConfig: String): VendorServer {
    File(root, "cdn.config.example/cloud-configs/learn_to_draw.json").apply { parentFile!!.mkdirs(); writeText(cloudConfig) }
    val server = startStandIn(root)
    AppConfig.init(context)
    IxtafenServiceConfig.init(context)
    val settled = AtomicBoolean(false)
    IxtafenServiceConfig.getParam("settle") { settled.set(true) }
    waitUntil { settled.get() }
    IxtafenServiceConfig.cleanCache()
    return server
}

/** Stops the server and drops the served cloud config, so later tests start from a failed download. */
fun VendorServer.stopServiceConfig() {
    close()
    IxtafenServiceConfig.cleanCache()
}

/** Drops the downloaded ad list and the house-ad pool, both JVM-wide, so a later test starts without them. */
fun resetAdList() {
    fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
    field(ad.list.AdListConfig::class.java, "config").set(null, null)
    field(ad.list.AdListConfig::class.java, "loaded").set(null, false)
    (field(app.ads3.AdQueue::class.java, "adPool").get(null) as MutableList<*>).clear()
}

/**
 * Puts the ads' process-wide state back to a fresh start, as a new process has it: the ad component
 * waits for the launch flow to build its ads again, and no interstitial has been shown.
 */
fun resetAds() {
    fun field(name: String) = com.ixtafen.ads.AdsComponent2::class.java.getDeclaredField(name).apply { isAccessible = true }
    field("initStarted").setBoolean(null, false)
    field("adsReady").setBoolean(null, false)
    state.AppState.interstitialShown = false
    state.AppState.lastInterstitialTime = 0
}

/** Puts the billing states, process-wide, back to a new install's: nothing owned. */
fun resetBilling() {
    com.ixtafen.billing.GooglePlayBilling::class.java.declaredFields.filter { it.type == com.ixtafen.sp_state_notifier.SpStateNotifier::class.java }.forEach {
        @Suppress("UNCHECKED_CAST")
        (it.apply { isAccessible = true }.get(null) as com.ixtafen.sp_state_notifier.SpStateNotifier<Boolean>).value = false
    }
}
