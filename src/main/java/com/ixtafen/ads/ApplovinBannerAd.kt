/*
 * Wraps an AppLovin MAX adaptive banner. It builds the MaxAdView, passes its load, click, revenue
 * and failure callbacks on to the AdListener, and attaches the view to an activity's content view
 * on show. In single-activity mode one view is built at construction and destroy only hides it.
 * Otherwise show builds a view in the current activity when none exists, and destroy tears it down
 * so the next show builds a fresh one. Failures schedule a reload on the base class's main-thread
 * handler with exponential backoff, and view work runs through runOnUiThread.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min
import kotlin.math.pow

internal class ApplovinBannerAd(
    activity: Activity,
    adUnitId: String,
    refreshConfig: String?,
    refreshFlag: Boolean,
    listener: AdListener,
) : BaseBannerAd(activity, adUnitId, listener) {
    private var loaded = false
    private var pendingRetry: Runnable? = null
    private val activity4 = activity
    private val listener4 = listener
    /**
     * String.toBoolean is true only for "true" in any letter case, so any other config value
     * selects the multi-activity path.
     */
    private val singleActivity =
        getConfigValue("sdkX_single_activity").toBoolean()
    /**
     * Null when no refresh config is given, in which case loadAd calls the view's own loadAd.
     */
    private val refreshPolicy = refreshConfig?.let {
        BannerRefreshPolicy(it, refreshFlag)
    }
    private val ad = Ad(AdType.BANNER, "applovinMax", adUnitId)

    private var gravity: Int
    /**
     * Lets any thread read the current view through getCurrentAdView; it is set on creation and
     * cleared when multi-activity teardown begins.
     */
    private val adViewRef = AtomicReference<MaxAdView?>()
    private var adView: MaxAdView? = null

    init {
        adView = if (singleActivity) {
            createAdView(currentActivity)
        } else {
            null
        }
        gravity = Gravity.BOTTOM or Gravity.CENTER
    }

    private fun createAdView(activity: Activity): MaxAdView {
        // Reset so isReady reports false until this new view finishes loading.
        loaded = false
        val adView = MaxAdView(ad.adUnitId, activity)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).height)
        )
        layoutParams.gravity = gravity
        adView.layoutParams = layoutParams
        adView.setExtraParameter("adaptive_banner", "true")
        // Each paid impression is reported both as shown and as revenue.
        adView.setRevenueListener { ad ->
            listener4.onAdShown(ad.toAd(ad.revenue))
            listener4.onAdRevenue(ad.toAd(ad.revenue))
        }
        // Request events reuse this banner's Ad with adUnitId replaced by the reported string.
        adView.setRequestListener { s -> listener4.onAdRequest(ad.copy(adUnitId = s)) }
        val handler = this.handler
        adView.setListener(object : MaxAdViewAdListener {
            // Backoff counter kept per view, starting from the base retryCount.
            private var currentRetryCount = retryCount
            fun startRetry(error: MaxError) {
                // Delay is 2^min(maxRetryExponent, count) seconds, scaled by getErrorType, plus up
                // to 2 s of random jitter; with retryCount 2 and a cap of 6, successive failures
                // give 4, 8, 16, 32, 64, 64 s before scaling.
                val retryDelay = TimeUnit.SECONDS.toMillis(
                    2.0.pow(
                        min(
                            maxRetryExponent,
                            currentRetryCount++
                        ).toDouble()
                    ).toLong()
                ) * getErrorType(error) + (2000 * Math.random()).toLong()
                val retryRunnable = Runnable {
                    loadAd()
                    pendingRetry = null
                }
                // Cancelling the earlier runnable keeps at most one retry queued.
                pendingRetry?.also { handler.removeCallbacks(it) }
                handler.postDelayed(retryRunnable, retryDelay)
                pendingRetry = retryRunnable
            }

            override fun onAdLoaded(ad: MaxAd) {
                // Retry delay progressively increases per consecutive failed request
                currentRetryCount = retryCount
                // Backs isReady, which compareBidValue uses to rank loaded banners above unloaded
                // ones.
                loaded = true
                listener4.onAdLoaded(ad.toAd(ad.revenue))
            }

            override fun onAdClicked(ad: MaxAd) {
                listener4.onAdClicked(ad.toAd())
            }

            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {
                // The reload is posted, not run inline, so it happens after this callback returns.
                handler.post {
                    loadAd()
                }
                listener4.onAdClosed(ad.toAd())
            }

            override fun onAdCollapsed(ad: MaxAd) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                startRetry(error)
                listener4.onAdFailedToShow(
                    this@ApplovinBannerAd.ad,
                    Exception("errCode:${error.code} msg:${error.message}")
                )
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                startRetry(error)
                listener4.onAdFailedToLoad(
                    this@ApplovinBannerAd.ad,
                    Exception("errCode:${error.code} msg:${error.message}")
                )
            }

        })
        adViewRef.set(adView)
        return adView
    }

    fun getCurrentAdView(): MaxAdView? {
        return adViewRef.get()
    }

    override val isReady: Boolean
        get() = loaded

    /**
     * In single-activity mode the view is kept for reuse, only hidden and its refresh stopped;
     * otherwise the pending retry is cancelled, the view is detached, its listeners cleared and
     * destroyed, and adView is nulled so show builds a new one.
     */
    fun destroy() {
        if (singleActivity) {
            activity4.runOnUiThread {
                adView?.visibility = View.GONE
                adView?.stopAutoRefresh()
            }
        } else if (adView != null) {
            // Cleared on the calling thread, before the UI-thread teardown runs.
            adViewRef.set(null)
            activity4.runOnUiThread {
                pendingRetry?.also {
                    handler.removeCallbacks(it)
                    pendingRetry = null
                }
                adView?.also {
                    it.stopAutoRefresh()
                    val parent = it.parent as ViewGroup?
                    parent?.removeView(adView)
                    it.setListener(null)
                    it.setRevenueListener(null)
                    it.destroy()
                }
                adView = null
                loaded = false
            }
        }
    }

    fun loadAd() {
        adView?.also {
            // The view loads directly when refreshPolicy is null or requestBids yields null.
            refreshPolicy?.requestBids(this) ?: it.loadAd()
        }
    }

    fun updateGravity(value: Int) {
        // CENTER is always OR-ed in; for example Gravity.TOP becomes TOP|CENTER.
        val newGravity = value or Gravity.CENTER
        val change = newGravity != gravity
        gravity = newGravity
        val gravityUpdater = object : (AdResult) -> Unit {
            override fun invoke(result: AdResult) {
                // Applies the new gravity only if it changed and show reported FAIL; on COMPLETE,
                // show itself applies it.
                if (change && result == AdResult.FAIL && adView != null) {
                    activity4.runOnUiThread {
                        val layoutParams = adView!!.layoutParams as FrameLayout.LayoutParams
                        layoutParams.gravity = gravity
                        adView!!.layoutParams = layoutParams
                    }
                }
            }
        }
        show(gravityUpdater)
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (canShow()) {
            val activity = if (singleActivity) activity4 else currentActivity
            // Captured before posting so the UI block uses the gravity in effect at this call.
            val newGravity = gravity
            activity.runOnUiThread {
                var newAdView = adView
                // Null in multi-activity mode before the first show or after destroy; a view is
                // then created in the current activity and its load started.
                if (newAdView == null) {
                    newAdView = createAdView(currentActivity)
                    adView = newAdView
                    loadAd()
                }
                val layoutParams = newAdView.layoutParams as FrameLayout.LayoutParams
                // Attaches only when the view has no parent, setting the gravity first.
                if (newAdView.parent == null) {
                    layoutParams.gravity = newGravity
                    activity.addContentView(newAdView, layoutParams)
                    newAdView.bringToFront()
                    logDebug("banner attach")
                }
                // An already attached view whose gravity changed since the last show gets updated
                // params.
                if (layoutParams.gravity != newGravity) {
                    layoutParams.gravity = newGravity
                    newAdView.layoutParams = layoutParams
                }
                newAdView.visibility = View.VISIBLE
                newAdView.bringToFront()
                newAdView.startAutoRefresh()
            }
            // Reported at once; when called off the UI thread, the view work above may not have
            // run yet.
            callback?.invoke(AdResult.COMPLETE)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    // Showing is currently always allowed
    private fun canShow(): Boolean {
        return true
    }
}
