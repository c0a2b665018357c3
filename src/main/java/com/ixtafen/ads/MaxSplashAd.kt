/*
 * Wraps a MAX App Open ad as a BaseBannerAd: the constructor hooks up its listeners, joins the
 * process lifecycle and starts the first load. Ad events go on to the AdListener. A close or a
 * display failure settles the pending show callback with COMPLETE or FAIL, and each one starts a
 * new load. Failed loads retry after a growing delay.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * The MAX App Open splash. It loads at once and again after each close; with the app back in front
 * and no ad loaded it loads again. [setExpiryAfter] shows a load that finishes within that window.
 */
class MaxSplashAd(
    activity: Activity,
    adUnitId: String,
    private val listener: AdListener,
) : BaseBannerAd(activity, adUnitId, listener), LifecycleEventObserver {

    private val appOpenAd = MaxAppOpenAd(adUnitId, activity)
    /**
     * Backoff exponent for failed loads; a successful load puts it back to retryCount.
     */
    private var retry = retryCount
    /**
     * Epoch-millis deadline set by setExpiryAfter; 0 means a finished load is only reported, not
     * shown.
     */
    private var showUntil = 0L

    init {
        appOpenAd.setRevenueListener { listener.onAdRevenue(it.toAd(it.revenue)) }
        appOpenAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                retry = retryCount
                listener.onAdLoaded(ad.toAd(ad.revenue))
                if (System.currentTimeMillis() < showUntil) {
                    // Cleared before showing, so one setExpiryAfter call shows at most one load.
                    showUntil = 0L
                    show()
                }
            }

            override fun onAdDisplayed(ad: MaxAd) = listener.onAdShown(ad.toAd(ad.revenue))

            override fun onAdHidden(ad: MaxAd) {
                handler.post { appOpenAd.loadAd() }
                listener.onAdClosed(ad.toAd())
                notifyResult(AdResult.COMPLETE)
            }

            override fun onAdClicked(ad: MaxAd) = listener.onAdClicked(ad.toAd())

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // The exponent is retry capped at maxRetryExponent, and then retry grows by one.
                // With retry 3 and a cap of at least 3, the wait is 2^3 s = 8000 ms, multiplied by
                // getErrorType(error), plus up to 2000 ms of random jitter.
                val delay = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryExponent, retry++)).toLong())
                handler.postDelayed({ appOpenAd.loadAd() }, getErrorType(error) * delay + (2000 * Math.random()).toLong())
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                notifyResult(AdResult.FAIL)
                handler.post { appOpenAd.loadAd() }
            }
        })
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appOpenAd.loadAd()
    }

    override val isReady: Boolean
        get() = appOpenAd.isReady

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isReady) {
            setPendingCallback(callback)
            appOpenAd.showAd()
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    /** A load finishing within [ms] from now is shown at once. */
    fun setExpiryAfter(ms: Long) {
        showUntil = System.currentTimeMillis() + ms
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START && !isReady) appOpenAd.loadAd()
    }
}
