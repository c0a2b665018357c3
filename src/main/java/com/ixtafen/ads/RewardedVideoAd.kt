/*
 * Loads and shows a MAX rewarded ad and reports each SDK event to the listener. loadVideoAd picks
 * the unit id, replaces the MaxRewardedAd when that id changes, and starts a load. Failed loads
 * retry with backoff, while a hide or a display failure reloads at once. show stores the caller's
 * callback before displaying, and the hide and display-failure handlers report the outcome through
 * notifyResult.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.core.content.edit
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class RewardedVideoAd(
    private val activity: Activity,
    unitId: String,
    private val listener: AdListener,
    mediatedNetworks: List<Pair<Number, String>>? = null,
) : BaseBannerAd(activity, unitId, listener, mediatedNetworks) {

    private var selectedId = selectAdUnitId()
    private var ad = Ad(AdType.VIDEO, "applovinMax", selectedId)
    /**
     * True once the prefs hold "sdkx_ecpm_1", so that value is written by the first successful
     * load only and never overwritten.
     */
    private var ecpmRecorded = activity.getPrefs().contains("sdkx_ecpm_1")
    private var rewardedAd = createRewardedAd(selectedId)

    private fun createRewardedAd(adUnitId: String): MaxRewardedAd {
        val maxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
        maxRewardedAd.setRevenueListener {
            listener.onAdRevenue(it.toAd(it.revenue))
        }
        maxRewardedAd.setRequestListener {
            if (ad.adUnitId != it) {
                logDebug("video id change, before:${ad.adUnitId} after:$it")
            }
            listener.onAdRequest(ad.copy(adUnitId = it))
        }
        maxRewardedAd.setListener(object : MaxRewardedAdListener {
            // Per-listener retry counter, seeded from the outer value and reset to it after each
            // successful load, so backoff restarts once a load succeeds.
            private var retryCount = this@RewardedVideoAd.retryCount
            private var rewarded = false

            override fun onAdLoaded(ad: MaxAd) {
                isActive = false
                retryCount = this@RewardedVideoAd.retryCount
                bidValue = ad.revenue
                listener.onAdLoaded(ad.toAd(ad.revenue))
                // eCPM is revenue per thousand impressions: a load revenue of 0.0025 stores 2.5 in
                // prefs and in the user property.
                if (!ecpmRecorded) {
                    ecpmRecorded = true
                    val ecpm = ad.revenue.toFloat() * 1000
                    val pref = maxRewardedAd.activity.getPrefs()
                    pref.edit {
                        putFloat("sdkx_ecpm_1", ecpm)
                    }
                    SdkXCore.setUserProperty(EventEndPoint.YF, "ecpm_1", ecpm)
                }
            }

            override fun onAdLoadFailed(adUnitId: String, errInfo: MaxError) {
                scheduleRetry(errInfo)
                listener.onAdFailedToLoad(this@RewardedVideoAd.ad, Exception("errCode:${errInfo.code} msg:${errInfo.message}"))
            }

            // Exponential backoff scaled by the error type, plus random jitter
            fun scheduleRetry(errInfo: MaxError) {
                // retryCount++ uses the old value, capped at maxRetryExponent: with count 3 the
                // base is 2^3 = 8 s, so an error type of 2 gives 16000 ms plus up to 2000 ms of
                // jitter.
                val exponentialDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryExponent, retryCount++)).toLong())
                val errorType = getErrorType(errInfo)
                val delayMs = exponentialDelay * errorType + (2000 * Math.random()).toLong()
                handler.postDelayed({
                    loadVideoAd()
                }, delayMs)
            }

            override fun onAdDisplayFailed(ad: MaxAd, errInfo: MaxError) {
                listener.onAdFailedToShow(this@RewardedVideoAd.ad, Exception("errCode:${errInfo.code} msg:${errInfo.message}"))
                notifyResult(AdResult.FAIL)
                handler.post { loadVideoAd() }
            }

            override fun onAdClicked(ad: MaxAd) {
                listener.onAdClicked(ad.toAd())
            }

            // The reload is posted before the close is reported; the result is REWARD only if
            // onUserRewarded fired during this showing, and the flag is cleared for the next one.
            override fun onAdHidden(ad: MaxAd) {
                handler.post { loadVideoAd() }
                listener.onAdClosed(ad.toAd())
                notifyResult(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
                rewarded = false
            }

            override fun onAdDisplayed(ad: MaxAd) {
                listener.onAdShown(ad.toAd(ad.revenue))
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                listener.onAdRewarded(ad.toAd())
                rewarded = true
            }
        })
        return maxRewardedAd
    }

    fun loadVideoAd() {
        val id = selectAdUnitId()
        // Each MaxRewardedAd is obtained for one id, so a changed id destroys the old instance and
        // builds a new one.
        if (ad.adUnitId != id) {
            ad = ad.copy(adUnitId = id)
            rewardedAd.destroy()
            rewardedAd = createRewardedAd(id)
        }
        fun loadAd() {
            bidValue = 0.0
            rewardedAd.loadAd()
        }
        // bidValue is cleared right before each load; while isActive is set, the load is handed to
        // deferredExecutor instead of running now.
        if (isActive) {
            deferredExecutor.execute { loadAd() }
        } else {
            loadAd()
        }
        logDebug("video loadAd id:$id")
    }

    override val isReady: Boolean
        get() = rewardedAd.isReady

    /**
     * The callback is stored before showAd so a later result can reach it; when nothing is loaded,
     * it gets FAIL at once.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isReady) {
            setPendingCallback(callback)
            rewardedAd.showAd(activity)
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    /**
     * Returns a new instance and leaves this one as is; a null or empty custom id falls back to
     * this ad's adUnitId.
     */
    fun withAdUnitId(custom: String? = null, ecpmLayers: List<Pair<Number, String>>? = null): RewardedVideoAd {
        return RewardedVideoAd(activity, (custom?.takeIf { it.isNotEmpty() } ?: adUnitId), listener, ecpmLayers)
    }
}
