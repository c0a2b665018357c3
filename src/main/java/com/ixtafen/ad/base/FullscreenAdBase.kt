/*
 * Base class for interstitial ads. Subclasses load, display and dismiss the ad and report back
 * through the public callbacks, which update the shared show counter, the notifiers and the
 * events. show and rebind replace the stored activity, so later event logging uses the current
 * screen. A close answers any pending callback with true and an error answers it with false, and
 * the field is cleared after either. Failed loads are retried through retryLoadAd until onAdFilled
 * resets the backoff.
 */
package com.ixtafen.ad.base

import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import util.MainHandler
import java.util.concurrent.TimeUnit

abstract class FullscreenAdBase(
    protected var activity: FragmentActivity
) {

    companion object {
        /**
         * Lives in the companion, so one value is shared by all interstitial instances. It is
         * updated both when an ad shows and when it closes.
         */
        private var lastShownTime = 0L
    }
    private val createdTime = System.currentTimeMillis()
    private var retryCount = 0
    private var pendingCallback: ((Boolean) -> Unit)? = null

    init {
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(4L) {
            if (AdBuilder.adsEnabled) {
                // Whole seconds between AdBannerLoader.init and this instance's creation; for
                // example, 5900 ms gives 5.
                val interRequestTime = ((createdTime - AdBannerLoader.lastInitTime) / 1000).toInt()
                EwEventSDK.logEvent(activity, "ad_counting", mapOf("target_key" to "ad_request", "ad_type" to AdType.INTERSTITIAL.value, "amount" to interRequestTime))
            }
            true
        }
    }

    fun show(activity: FragmentActivity) {
        // Stored before showing, so callbacks fired during the ad log their events against this
        // activity.
        this.activity = activity
        showInterstitial(activity)
    }

    abstract fun showInterstitial(activity: FragmentActivity)

    abstract fun dismiss()

    /** Starts loading the next ad. */
    abstract fun requestAd()

    /** Ties the ad to a new activity. */
    open fun rebind(activity: FragmentActivity) {
        updateActivity(activity)
    }

    protected fun updateActivity(activity: FragmentActivity) {
        this.activity = activity
    }

    // ******************* 内部回调 *******************

    fun onAdClosed(adProvider: String?) {
        lastShownTime = System.currentTimeMillis()
        AdBuilder.adListener?.onAdClose(adProvider, AdType.INTERSTITIAL)
        AdBannerLoader.interstitialNotifier.notifyListeners { onAdShowing(AdType.INTERSTITIAL, false) }
        // Invoked and then nulled, so the caller receives at most one result. The listeners and
        // notifier are told before the event is logged and before dismiss runs.
        pendingCallback?.invoke(true)
        pendingCallback = null
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_ok", mapOf("ad_type" to AdType.INTERSTITIAL.value, "ad_provider" to (adProvider ?: "unknown")))
            // Removes the ad_id default parameter, so events logged after the close no longer
            // carry it.
            EwEventSDK.removeDefaultEventParameter(activity, "ad_id")
        }
        dismiss()
    }

    fun onAdError(adProvider: String?) {
        // Dismisses before reporting false. No retry is scheduled here; retryLoadAd has to be
        // called separately.
        dismiss()
        pendingCallback?.invoke(false)
        pendingCallback = null
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_error", mapOf("ad_type" to AdType.INTERSTITIAL.value, "ad_provider" to (adProvider ?: "unknown")))
        }
    }

    fun onAdShown(adProvider: String?) {
        lastShownTime = System.currentTimeMillis()
        // Reads the persisted counter, adds one and writes the result back.
        AdBannerLoader.interstitialShownCount.value += 1
        AdBuilder.adListener?.onAdShow(adProvider, AdType.INTERSTITIAL)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_show", mapOf("ad_type" to AdType.INTERSTITIAL.value, "ad_provider" to (adProvider ?: "unknown")))
        }
    }

    fun onAdClicked(adProvider: String?) {
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_click", mapOf("ad_type" to AdType.INTERSTITIAL.value, "ad_provider" to (adProvider ?: "unknown")))
        }
        AdBuilder.adListener?.onAdClick(adProvider, AdType.INTERSTITIAL)
    }

    fun retryLoadAd() {
        // Uses the same 4 s to 128 s backoff as banners; onAdFilled resets the count.
        val retryDelay = TimeUnit.SECONDS.toMillis(2L shl (++retryCount).coerceAtMost(6))
        MainHandler.postDelayed({ requestAd() }, retryDelay)
    }

    fun onAdRevenue(adProvider: String, value: Double, currencyCode: String, adUnitId: String, tag: Any?) {
        AdBuilder.adListener?.onAdRevenue(AdType.INTERSTITIAL, adProvider, value, currencyCode, adUnitId, tag)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_revenue", mapOf("ad_type" to AdType.INTERSTITIAL.value, "ad_provider" to adProvider, "revenue" to value, "ad_currency" to currencyCode))
        }
    }

    fun onAdFilled() {
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(8L) {
            if (AdBuilder.adsEnabled) {
                // Whole seconds from this instance's creation to its fill.
                val interFillTime = ((System.currentTimeMillis() - createdTime) / 1000).toInt()
                EwEventSDK.logEvent(activity, "ad_counting", mapOf("target_key" to "ad_fill", "ad_type" to AdType.INTERSTITIAL.value, "amount" to interFillTime))
            }
            true
        }
        // Ready listeners hear about the fill before the global listener does.
        AdBannerLoader.loadNotifier.notifyListeners { onAdReady(AdType.INTERSTITIAL) }
        // The provider is passed as null because this callback receives none.
        AdBuilder.adListener?.onAdLoad(null, AdType.INTERSTITIAL)
        retryCount = 0
    }
}
