/*
 * Wraps an AdMob app-open ad: load() requests one and keeps it with its load time, and show()
 * displays it only while it is under four hours old and nothing is already on screen. The loading
 * and showing flags stop overlapping requests and double display. AppOpenCallback clears the
 * cached ad and the showing flag after a dismissal or a failed show, then starts the next load.
 * suppress() sets a deadline, and an ad that finishes loading before it is shown at once. The
 * listener gets load, show, close and failure events.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

internal class AppOpenController(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : BaseBannerAd(activity, adUnitId, listener) {

    private val ad = Ad(AdType.SPLASH, "admob", adUnitId)

    private var loading = false
    private var appOpenAd: AppOpenAd? = null
    private var loadTime: Long = 0
    private var showing = false

    /**
     * Compares the ad's age with a limit in hours; for example, maxHour 4 gives 14,400,000 ms, so
     * an ad loaded 4 h 1 min ago is stale. While loadTime is still 0 the difference is the whole
     * clock value, so nothing counts as fresh.
     */
    private fun isFresh(maxHour: Long): Boolean {
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * maxHour
    }

    private fun isCachedAvailable(): Boolean {
        return appOpenAd != null && isFresh(4)
    }

    /**
     * Needs appOpenAd to be non-null; show() only gets here after isCachedAvailable() passed. The
     * callback is set before show() so that dismissal and failure events reach this controller.
     */
    private fun showAppOpenAd() {
        appOpenAd!!.fullScreenContentCallback = AppOpenCallback(this@AppOpenController)
        showing = true
        appOpenAd!!.show(activity)
    }

    private var suppressUntil = 0L

    /**
     * time is in milliseconds and is added to the current clock; suppress(5000) means a load that
     * completes within 5 s is displayed right away.
     */
    fun suppress(time: Long) {
        suppressUntil = System.currentTimeMillis() + time
    }

    /**
     * Lets outside code mark an ad as on screen, so that show() refuses until this is cleared.
     */
    fun updateShowing(showing: Boolean) {
        this.showing = showing
    }

    override val isReady: Boolean
        get() = isCachedAvailable()

    /**
     * COMPLETE only means the display was posted to the UI thread, not that it appeared. A missing
     * or stale ad starts a load and reports FAIL.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (showing) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        if (!isCachedAvailable()) {
            load()
            callback?.invoke(AdResult.FAIL)
            return
        }
        callback?.invoke(AdResult.COMPLETE)
        activity.runOnUiThread {
            showAppOpenAd()
        }
    }

    fun load() {
        // A stale cached ad does not block this check, so a new request replaces it.
        if (loading || isCachedAvailable()) {
            return
        }
        loading = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            activity, ad.adUnitId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, //使用竖屏样式
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // Called when an app open ad has loaded.
                    appOpenAd = ad
                    loading = false

                    loadTime = Date().time

                    listener.onAdLoaded(this@AppOpenController.ad)
                    // The deadline is zeroed before show(), so each suppress() call triggers at
                    // most one automatic display.
                    if (System.currentTimeMillis() < suppressUntil) {
                        suppressUntil = 0
                        show(null)
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Called when an app open ad has failed to load.
                    loading = false
                    // loading is cleared above so that a later load() or show() can retry.
                    listener.onAdFailedToLoad(
                        ad, Exception("code:" + loadAdError.code + " msg:" + loadAdError.message)
                    )
                }
            })
    }

    class AppOpenCallback(private val owner: AppOpenController) : FullScreenContentCallback() {

        override fun onAdDismissedFullScreenContent() {
            // The ad must be cleared before load(), because load() returns early while a fresh ad
            // is still cached.
            owner.appOpenAd = null
            owner.showing = false
            owner.load()

            owner.listener.onAdClosed(owner.ad)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            owner.appOpenAd = null
            owner.showing = false
            owner.load()

            owner.listener.onAdFailedToShow(owner.ad, Exception("errCode:${adError.code} msg:${adError.message}"))
        }

        override fun onAdShowedFullScreenContent() {
            owner.listener.onAdShown(owner.ad)
        }
    }
}
