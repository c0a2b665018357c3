/*
 * Hands out list ad slots from an ad pool that every instance shares through the companion object
 * and that load fills from AdListConfig. obtainAd decides for each list index whether an ad goes
 * there, using an offset for the first ad and a randomized gap after that, and records each placed
 * copy in shownAds. fetchAd handles a click: it opens the ad's link or store page, then swaps the
 * clicked slot for another ad whose url is neither shown nor recently skipped. While the pool is
 * empty, a timer keeps calling load until ads arrive and the listener's canLoad returns true.
 */
package app.ads3

import ad.list.AdListConfig
import android.content.Context
import android.content.Intent
import android.net.Uri
import config.AppConfig
import app.media.Analytics
import app.media.TimerCallback
import com.ixtafen.ad.list.info.AdInfo
import com.safedk.android.utils.Logger
import kotlin.math.abs
import kotlin.math.min

class AdQueue(val listener: OnListener) {

    companion object Builder {
        /**
         * Shared by every AdQueue, so it is filled only by a load that finds it empty, and the
         * reordering done in fetchAd affects all instances.
         */
        private val adPool = mutableListOf<AdItem>()

        fun build(listener: OnListener): AdQueue {
            return AdQueue(listener).load()
        }
    }

    interface OnListener {
        fun canLoad(): Boolean
    }

    private val shownAds = mutableListOf<AdItem>()
    private val skippedAds = mutableListOf<AdItem>()
    private var interval = 3
    /**
     * Cancels itself only when the pool has items and listener.canLoad() returns true, so a false
     * answer keeps it ticking even after ads have loaded.
     */
    private val timer = object : TimerCallback() {
        override fun onTick() {
            if (adPool.size == 0) {
                load()
                if (adPool.size > 0) {
                    if (listener.canLoad()) {
                        cancel()
                    }
                }
            } else {
                if (listener.canLoad()) {
                    cancel()
                }
            }
        }
    }

    class AdItem {
        lateinit var nativeAd: AdInfo
        var selected = false
        var position = -1

        /**
         * The copy holds the same AdInfo object, so a weight change made through a copy also
         * reaches the pool entry.
         */
        fun copy(): AdItem {
            val item = AdItem()
            item.nativeAd = nativeAd
            item.selected = selected
            item.position = position
            return item
        }
    }

    /**
     * Returns the list index of the most recently added shown ad, or -1 before any ad is placed;
     * obtainAd uses -1 to fall back to config.offset.
     */
    private fun lastPosition(): Int {
        return if (shownAds.size == 0) {
            -1
        } else {
            shownAds[shownAds.size - 1].position
        }
    }

    /**
     * Returns true when no pool item outside shownAds still has a positive weight.
     */
    private fun isExhausted(): Boolean {
        return adPool.firstOrNull { it !in shownAds && it.nativeAd.weight > 0 } == null
    }

    private fun resetWeights() {
        adPool.forEach { it.nativeAd.weight = 1 }
    }

    private fun containsShownUrl(item: AdItem): Boolean {
        return shownAds.firstOrNull { it.nativeAd.url == item.nativeAd.url } != null
    }

    private fun containsSkippedUrl(item: AdItem): Boolean {
        return skippedAds.firstOrNull { it.nativeAd.url == item.nativeAd.url } != null
    }

    /**
     * Expects info to be an item returned earlier by obtainAd or fetchAd. Setting its weight to 0
     * and sorting in ascending order moves clicked ads to the front, so the backward loop below
     * tries higher-weight ads first; sortBy is stable, so ties keep their order.
     */
    fun fetchAd(context: Context, info: AdItem): AdItem? {
        if (isExhausted()) {
            resetWeights() // When weights is exhausted, reset it
        }
        info.nativeAd.weight = 0 // The displayed ad is not picked again until the weights are reset
        adPool.sortBy { it.nativeAd.weight }

        // A missing or empty link opens the store page for the package instead. Exceptions from
        // parsing or launching are dropped, so the replacement below still happens.
        val link = info.nativeAd.link
        if (link == null || link.isEmpty()) {
            openMarket(context, info.nativeAd.pkg)
        } else {
            try {
                val uri = Uri.parse(link)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivitySafely(intent)
            } catch (e: Exception) {
            }
        }

        for (i in adPool.size - 1 downTo 0) {
            val item = adPool[i]

            // Once skippedAds holds as many items as the pool has beyond the shown count, the list
            // is cleared so skipped urls become eligible again; for example, a pool of 5 with 3
            // shown and 2 skipped triggers a clear.
            if (skippedAds.size >= adPool.size - shownAds.size) {
                skippedAds.clear() // Reset the skipped ads
            }

            // The copy takes over the clicked item's list position. The clicked item leaves
            // shownAds and joins skippedAds, so its url is avoided next time. Null is returned
            // when every pool url is shown or skipped.
            if (!containsShownUrl(item) && !containsSkippedUrl(item)) {
                val copy = item.copy()
                copy.selected = true
                copy.position = info.position

                shownAds.add(copy)
                shownAds.remove(info)
                skippedAds.add(info)

                return copy
            }
        }

        return null
    }

    /**
     * With a null item, only the event name is logged, with empty params; Analytics is set up on
     * first use.
     */
    fun trackEvent(eventName: String, item: AdItem?) {
        val params = HashMap<String, Any?>()
        if (item != null) {
            params["ad_type"] = "ew_list_block"
            params["app_id"] = AppConfig.getAppId()
            params["ad_id"] = item.nativeAd.adId
            val adMaterialType = item.nativeAd.ad_material_type
            params["ad_material_type"] = if (adMaterialType.isEmpty()) "img_online" else adMaterialType
            params["ad_material_id"] = item.nativeAd.ad_material_id
            params["ad_group_id"] = item.nativeAd.ad_group_id
        }
        if (Analytics.tracker == null) {
            Analytics.setUp()
        }
        Analytics.logEvent(eventName, params)
    }

    /**
     * Returns an ad only when i equals the next slot: config.offset for the first ad, then the
     * last position plus interval. For example, offset 2 and interval 4 place ads at 2, then 6,
     * then wherever the newly picked interval lands.
     */
    fun obtainAd(i: Int): AdItem? {
        val config = AdListConfig.configInfo ?: return null

        val lastPos = lastPosition()
        // The first time, use offset to calculate
        // The next time, use interval to calculate
        val fixed = if (lastPos == -1) config.offset else lastPos + interval
        var shown = shownAds.size
        if (config.count == 0) return null
        // With repeat on, the shown count wraps so pool indices cycle; with count 3 and 4 ads
        // shown, adPool[1] is used. Without repeat, placement stops at count.
        if (config.repeat && shown >= config.count) {
            shown %= config.count
        }
        if (shown >= adPool.size) {
            return null
        }

        if (i == fixed) {
            // Only while fewer than count ads are shown
            if (shown < config.count) {
                // Picks the gap to the next ad. With interval 3 and interval2 6, min(4, 6) = 4
                // plus a random 0..2 gives 4 to 6.
                val min = min(config.interval + 1, config.interval2)
                interval = min + (Math.random() * abs(config.interval2 - config.interval)).toInt()
                if (shown < adPool.size) {
                    val item = adPool[shown].copy()
                    item.selected = true
                    item.position = i
                    shownAds.add(item)
                    return item
                }
            }
        }
        return null
    }

    private var timerStart = false

    private fun startTimer(): AdQueue {
        // The timerStart flag makes repeated loads on an empty pool schedule this instance's timer
        // only once.
        if (!timerStart) {
            timerStart = true
            timer.schedule(0, 3000L)
        }
        return this
    }

    /**
     * Fills the shared pool only while it is empty and starts the retry timer if it stays empty.
     * It then seeds the first gap: interval 3 and interval2 6 give 3 plus 0..2, that is 3 to 5.
     */
    fun load(): AdQueue {
        val config = AdListConfig.configInfo
        if (adPool.size == 0 && config != null) {
            config.adList.forEach { info ->
                val item = AdItem()
                item.nativeAd = info
                item.selected = false
                adPool.add(item)
            }
        }

        if (adPool.size == 0) {
            startTimer()
        }

        if (config == null) return this

        val min = min(config.interval, config.interval2)
        interval = min + (Math.random() * abs(config.interval2 - config.interval)).toInt()
        return this
    }

    /**
     * Targets the Play Store app's details page for pkg. Returns false if building or starting the
     * intent throws.
     */
    fun openMarket(context: Context, pkg: String): Boolean {
        try {
            val uri = Uri.parse("market://details?id=$pkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.android.vending")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivitySafely(intent)
            return true
        } catch (e: Exception) {
        }
        return false
    }
}



/**
 * Logs, then returns without doing anything for a null intent. Any exception from startActivity
 * reaches the caller, which is why both callers wrap it in try.
 */
fun Context.startActivitySafely(intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    if (intent == null) {
        return
    }
    startActivity(intent)
}
