/*
 * Loads and shows a MAX interstitial for one ad unit at a time and forwards its events to an
 * AdListener as SDK Ad values. createInterstitial builds the MaxInterstitialAd with revenue,
 * request and event listeners. loadAd2 picks the current ad unit id, replaces the MAX object when
 * that id changes, and starts a load. After a close or a failed display the listener queues
 * another load, and a failed load retries with exponential backoff, so one call to loadAd2 keeps
 * the ad refilled. show stores the caller's callback, and the close and display-failure handlers
 * later hand the outcome to notifyResult.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

open class AppLovinInterstitial(
    activity: Activity,
    adUnitId: String,
    listener: AdListener,
    list: List<Pair<Number, String>>? = null,
) : BaseBannerAd(activity, adUnitId, listener, list) {

    private var interstitialAd: MaxInterstitialAd
    private val listener: AdListener = listener
    private val activity: Activity = activity
    /**
     * Chosen once at construction for the first MaxInterstitialAd; later id changes are tracked in
     * ad instead.
     */
    private var currentAdUnitId: String = selectAdUnitId()
    private var ad: Ad = Ad(AdType.INTERSTITIAL, "applovinMax", this.currentAdUnitId)
    private var rewarded = false

    /**
     * Runs after the property initializers above, so activity, listener and ad already exist when
     * createInterstitial uses them.
     */
    init {
        interstitialAd = createInterstitial(currentAdUnitId)
    }

    private fun createInterstitial(adUnitId: String): MaxInterstitialAd {
        return MaxInterstitialAd(adUnitId, activity).apply {
            setRevenueListener {
                listener.onAdRevenue(it.toAd(it.revenue))
            }
            // Reports each request with the id MAX supplies, logging when it differs from the one
            // held in ad.
            setRequestListener { id ->
                if (ad.adUnitId != id) {
                    log("interstitial id change, before:${ad.adUnitId} after:$id")
                }
                listener.onAdRequest(ad.copy(adUnitId = id))
            }
            setListener(object : MaxAdListener {
                // Starts from the base retry count and returns to it on each successful load. A
                // new listener is made with each new MaxInterstitialAd, so changing the ad unit
                // restarts the backoff.
                private var retryCount = this@AppLovinInterstitial.retryCount

                // Exponential backoff with up to 2s of random jitter
                fun scheduleRetry(error: MaxError) {
                    // The delay doubles per failure up to 2^maxRetryExponent seconds; e.g. with
                    // retryCount at 3 and error type 2, the wait is 2 × 8000 ms plus 0 to 2000 ms.
                    val maxDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryExponent, retryCount++)).toLong())
                    val randomDelay = (2000 * Math.random()).toLong()
                    val delay = getErrorType(error) * maxDelay + randomDelay
                    handler.postDelayed({ loadAd2() }, delay)
                }

                override fun onAdLoaded(maxAd: MaxAd) {
                    isActive = false
                    retryCount = this@AppLovinInterstitial.retryCount
                    bidValue = maxAd.revenue
                    listener.onAdLoaded(maxAd.toAd(maxAd.revenue))
                }

                override fun onAdDisplayed(maxAd: MaxAd) {
                    listener.onAdShown(maxAd.toAd(maxAd.revenue))
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    // Queues the next load before reporting the close, then resets isRewarded so
                    // the following display starts unrewarded.
                    handler.post { loadAd2() }
                    listener.onAdClosed(maxAd.toAd())
                    notifyResult(if (isRewarded) AdResult.REWARD else AdResult.COMPLETE)
                    isRewarded = false
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    scheduleRetry(error)
                    // Reports the held ad rather than the id MAX passed in; the retry has already
                    // been scheduled.
                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                    notifyResult(AdResult.FAIL)
                    // A failed display also triggers a fresh load after reporting FAIL.
                    handler.post { loadAd2() }
                }

                override fun onAdClicked(maxAd: MaxAd) {
                    listener.onAdClicked(maxAd.toAd())
                }

            })
        }
    }

    open fun loadAd2() {
        // A changed id destroys the old MAX object and builds a new one, so its listeners and
        // retry state follow the new id.
        val id = selectAdUnitId()
        if (ad.adUnitId != id) {
            ad = ad.copy(adUnitId = id)
            interstitialAd.destroy()
            interstitialAd = createInterstitial(id)
        }

        val action = fun() {
            bidValue = 0.0
            interstitialAd.loadAd()
        }
        // While isActive is set, the load goes to deferredExecutor instead of running now;
        // onAdLoaded clears isActive.
        if (isActive) {
            deferredExecutor.execute(action)
        } else {
            action()
        }
        log("interstitial loadAd id:$id")
    }

    var isRewarded: Boolean
        get() = rewarded
        set(value) {
            rewarded = value
        }

    override val isReady: Boolean
        get() = interstitialAd.isReady

    /**
     * Without a ready ad, the callback gets FAIL at once and nothing is stored or shown.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isReady) {
            setPendingCallback(callback)
            interstitialAd.showAd(activity)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    /**
     * A null or empty id keeps the base adUnitId. ecpmLayers is passed as given, so leaving it out
     * gives the copy a null list rather than this instance's.
     */
    fun copy(adUnitId: String? = null, ecpmLayers: List<Pair<Number, String>>? = null) =
        AppLovinInterstitial(
            activity,
            if (adUnitId.isNullOrEmpty()) super.adUnitId else adUnitId,
            listener,
            ecpmLayers
        )
}
