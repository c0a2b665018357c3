/*
 * Turns splash-ad callbacks from a subclass into AdBuilder.adListener calls and EwEventSDK events,
 * and events are logged only while AdBuilder.adsEnabled is true. The subclass supplies loadAd.
 * Closing and errors call it straight away, while scheduleRetry gives a delayed reload whose
 * backoff the next fill resets. Request and fill timing events pass through
 * AdBannerLoader.adSpStateStore under their own flags.
 */
package com.ixtafen.ad.base

import android.content.Context
import com.ixtafen.event.EwEventSDK
import util.MainHandler
import java.util.concurrent.TimeUnit

/**
 * Shared callback handling for splash ads. Subclasses implement loadAd, and the on* methods
 * forward to AdBuilder.adListener and log analytics only while ads are enabled.
 */
abstract class SplashAdBase(protected val context: Context) {
    /**
     * Construction time. The request event counts the seconds from lastInitTime up to it, and the
     * fill event counts from it up to the fill.
     */
    private val startTime = System.currentTimeMillis()
    private var dismissCallback: ((Boolean) -> Unit)? = null

    init {
        // Flag 256L guards the request event and 512L the fill event. Amount truncates to whole
        // seconds, so 4,900 ms after lastInitTime logs 4.
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(256L) {
            if (AdBuilder.adsEnabled) {
                EwEventSDK.logEvent(context, "ad_counting", mapOf(
                        "target_key" to "ad_request",
                        "ad_type" to AdType.SPLASH.value,
                        "amount" to ((startTime - AdBannerLoader.lastInitTime) / 1000).toInt()
                ))
            }
            true
        }
    }

    private var retryCount = 0

    abstract fun loadAd()

    protected fun scheduleRetry() {
        retryCount++
        // Exponential backoff, capped at 128 seconds
        val delayMs = TimeUnit.SECONDS.toMillis((2L shl retryCount.coerceAtMost(6)))
        MainHandler.postDelayed({ loadAd() }, delayMs)
    }

    fun onAdFilled() {
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(512L) {
            val time = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            if (AdBuilder.adsEnabled) {
                EwEventSDK.logEvent(context, "ad_counting", mapOf(
                        "target_key" to "ad_fill",
                        "ad_type" to AdType.SPLASH.value,
                        "amount" to time
                ))
            }
            true
        }
        AdBuilder.adListener?.onAdLoad(null, AdType.SPLASH)
        // A fill resets the backoff, so the next run of retries starts again at 4 s.
        retryCount = 0
    }

    fun onAdClicked(adProvider: String?) {
        AdBuilder.adListener?.onAdClick(adProvider, AdType.SPLASH)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(context, "ad_click", mapOf(
                    "ad_type" to AdType.SPLASH.value,
                    "ad_provider" to (adProvider ?: "unknown")
            ))
        }
    }

    fun onAdClosed(adProvider: String?) {
        dismissCallback?.invoke(true)
        dismissCallback = null
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(context, "ad_ok", mapOf(
                    "ad_type" to AdType.SPLASH.value,
                    "ad_provider" to (adProvider ?: "unknown")
            ))
            // ad_id is dropped from the default event parameters after the ad_ok event is logged.
            EwEventSDK.removeDefaultEventParameter(context, "ad_id")
        }
        AdBuilder.adListener?.onAdClose(adProvider, AdType.SPLASH)
        loadAd()
    }

    fun onAdShown(adProvider: String?) {
        // The counter rises before the listener runs, so onAdShow sees the new count.
        AdBannerLoader.splashShownCount.value++
        AdBuilder.adListener?.onAdShow(adProvider, AdType.SPLASH)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(context, "ad_show", mapOf(
                    "ad_type" to AdType.SPLASH.value,
                    "ad_provider" to (adProvider ?: "unknown")
            ))
        }
    }

    fun onAdError(adProvider: String?) {
        // Errors reload at once rather than through scheduleRetry, and the reload starts before
        // the error event is logged.
        loadAd()
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(context, "ad_error", mapOf(
                    "ad_type" to AdType.SPLASH.value,
                    "ad_provider" to (adProvider ?: "unknown")
            ))
        }
        dismissCallback?.invoke(false)
        dismissCallback = null
    }

    fun onAdRevenue(adProvider: String, revenue: Double, adCurrency: String, adUnit: String, rawPayload: Any?) {
        // adUnit and rawPayload go only to the listener, while the logged event carries provider,
        // revenue and currency.
        AdBuilder.adListener?.onAdRevenue(AdType.SPLASH, adProvider, revenue, adCurrency, adUnit, rawPayload)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(context, "ad_revenue", mapOf(
                    "ad_type" to AdType.SPLASH.value,
                    "ad_provider" to adProvider,
                    "revenue" to revenue,
                    "ad_currency" to adCurrency
            ))
        }
    }

    companion object
}
