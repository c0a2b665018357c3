/*
 * Turns rewarded-video callbacks into listener calls, notifier broadcasts and analytics events,
 * and tracks whether the current showing earned a reward. onAdShown clears the reward flag,
 * onAdRewarded sets it, and onAdClosed reads and clears it. onAdClosed uses that value to choose
 * between ad_ok and ad_cancel and to report the outcome to interstitialNotifier. Events are logged
 * only while AdBuilder.adsEnabled is true, and both close and error start the next load at once.
 */
package com.ixtafen.ad.base

import android.app.Activity
import com.ixtafen.event.EwEventSDK

abstract class VideoAdBase(protected val activity: Activity) {
    private val startTime = System.currentTimeMillis()
    private var dismissCallback: ((Boolean) -> Unit)? = null
    /**
     * Reward state for one showing. onAdRewarded sets it, and it is cleared when a new ad shows
     * and after each close.
     */
    private var rewarded = false

    init {
        // Flags 16L and 32L mark the video request and fill events in the shared store, apart from
        // the splash flags. Amount is whole seconds, so 2,300 ms after lastInitTime logs 2.
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(16L) {
            if (AdBuilder.adsEnabled) {
                EwEventSDK.logEvent(activity, "ad_counting", mapOf(
                        "target_key" to "ad_request",
                        "ad_type" to AdType.VIDEO.value,
                        "amount" to ((startTime - AdBannerLoader.lastInitTime) / 1000).toInt()
                ))
            }
            true
        }
    }

    private var retryCount = 0

    abstract fun loadAd()

    fun onAdFilled(adProvider: String?) {
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(32L) {
            val time = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            if (AdBuilder.adsEnabled) {
                EwEventSDK.logEvent(activity, "ad_counting", mapOf(
                        "target_key" to "ad_fill",
                        "ad_type" to AdType.VIDEO.value,
                        "amount" to time
                ))
            }
            true
        }

        // Load notifier listeners hear about the fill before AdBuilder.adListener does.
        AdBannerLoader.loadNotifier.notifyListeners { onAdReady(AdType.VIDEO) }
        AdBuilder.adListener?.onAdLoad(adProvider, AdType.VIDEO)
        retryCount = 0
    }

    fun onAdRewarded(adProvider: String?) {
        AdBuilder.adListener?.onAdRewarded(adProvider, AdType.VIDEO)
        AdBannerLoader.rewardedShownCount.value++
        rewarded = true
    }

    fun onAdClicked(adProvider: String?) {
        AdBuilder.adListener?.onAdClick(adProvider, AdType.VIDEO)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_click", mapOf(
                    "ad_type" to AdType.VIDEO.value,
                    "ad_provider" to (adProvider ?: "unknown")
            ))
        }
    }

    fun onAdClosed(adProvider: String?) {
        // The value is copied before the field is reset below, so the notifier and the event
        // choice still see this showing's outcome. Rewarded then closed logs ad_ok, and closed
        // without a reward logs ad_cancel.
        val rewarded = this.rewarded
        dismissCallback?.invoke(rewarded)
        dismissCallback = null
        AdBannerLoader.interstitialNotifier.notifyListeners { onAdShowing(AdType.VIDEO, rewarded) }
        this.rewarded = false
        if (AdBuilder.adsEnabled) {
            if (rewarded) {
                EwEventSDK.logEvent(activity, "ad_ok", mapOf(
                        "ad_type" to AdType.VIDEO.value,
                        "ad_provider" to (adProvider ?: "unknown")
                ))
            } else {
                EwEventSDK.logEvent(activity, "ad_cancel", mapOf(
                        "ad_type" to AdType.VIDEO.value,
                        "ad_provider" to (adProvider ?: "unknown")
                ))
            }
        }
        AdBuilder.adListener?.onAdClose(adProvider, AdType.VIDEO)
        loadAd()
    }

    fun onAdShown(adProvider: String?) {
        // Clearing the flag here keeps a reward from an earlier showing from counting for this
        // one.
        rewarded = false
        AdBuilder.adListener?.onAdShow(adProvider, AdType.VIDEO)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_show", mapOf(
                    "ad_type" to AdType.VIDEO.value,
                    "ad_provider" to (adProvider ?: "unknown")
            ))
        }
    }

    fun onAdError(adProvider: String?) {
        dismissCallback?.invoke(false)
        dismissCallback = null
        // An error logs ad_error only, never ad_cancel, and reloads at once.
        loadAd()
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_error", mapOf(
                    "ad_type" to AdType.VIDEO.value,
                    "ad_provider" to (adProvider ?: "unknown")
            ))
        }
    }

    companion object
}
