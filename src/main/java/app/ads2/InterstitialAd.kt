/*
 * Wraps a MAX interstitial for one ad unit and forwards its load, show, click, close and revenue
 * events to FullscreenAdBase. A load starts as soon as the wrapper is built, and rebind swaps in a
 * fresh ad tied to a new activity. When an Amazon slot is set, requestAd sends only the first
 * request through an Amazon video bid, and loadPending marks that first request. Later requests,
 * including the reload that dismiss starts, go straight to MAX, and load failures are passed to
 * retryLoadAd.
 */
package app.ads2

import androidx.fragment.app.FragmentActivity
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.ad.base.FullscreenAdBase
import debug.DebugHolder

class InterstitialAd(activity: FragmentActivity, private val unitId: String) :
    FullscreenAdBase(activity), MaxAdListener, MaxAdRevenueListener {
    /**
     * Loading begins in the initializer, before any requestAd call.
     */
    private var interstitialAd =
        MaxInterstitialAd(unitId, activity).apply {
            setListener(this@InterstitialAd)
            setRevenueListener(this@InterstitialAd)
            loadAd()
        }
    /**
     * Stays true until the first Amazon request is sent, and remains true for as long as no Amazon
     * slot is set.
     */
    private var loadPending = true

    override fun rebind(activity: FragmentActivity) {
        updateActivity(activity)
        // The old ad is destroyed before the replacement is created; loadPending is not reset, so
        // a rebound ad skips Amazon once the bid has already run.
        interstitialAd.destroy()
        interstitialAd = MaxInterstitialAd(unitId, activity).apply {
            setListener(this@InterstitialAd)
            setRevenueListener(this@InterstitialAd)
            loadAd()
        }
    }

    override fun requestAd() {
        if (!loadPending) {
            interstitialAd.loadAd()
            return
        }

        val slotId = amazonVideoSlot
        if (slotId == null) {
            interstitialAd.loadAd()
            return
        }
        loadPending = false
        // The bid asks for a 320 by 480 video size in the configured slot.
        val adm = DTBAdSize.DTBVideo(320, 480, slotId)
        val request = DTBAdRequest()
        request.setSizes(adm)
        // Both outcomes load MAX, passing either the bid or the error as a local extra parameter.
        request.loadAd(object: DTBAdCallback {
            override fun onFailure(adError: AdError) {
                DebugHolder.logger?.error(LOG_TAG, "amazon加载失败", "amazon", adError.code, adError.message)
                interstitialAd.setLocalExtraParameter("amazon_ad_error", adError)
                interstitialAd.loadAd()
            }
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                interstitialAd.loadAd()
                DebugHolder.logger?.info(LOG_TAG, "amazon加载成功", "amazon")
            }
        })
    }

    /**
     * Shows the loaded ad; with none loaded the show fails at once.
     */
    override fun showInterstitial(activity: FragmentActivity) {
        if (interstitialAd.isReady) interstitialAd.showAd(activity) else onAdError(null)
    }

    /**
     * Called after a close or a failed show: the next ad starts loading.
     */
    override fun dismiss() {
        requestAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告被点击", ad.networkName)
        onAdClicked(ad.networkName)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        DebugHolder.logger?.error(LOG_TAG, "广告展示失败", ad.networkName, error.message)
        onAdError(ad.networkName)
    }
    override fun onAdDisplayed(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告展示", ad.networkName)
        onAdShown(ad.networkName)
    }

    override fun onAdHidden(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告隐藏", ad.networkName)
        onAdClosed(ad.networkName)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        DebugHolder.logger?.error(LOG_TAG, "广告加载失败", adUnitId, error.message)
        // Retrying is left to the base class's retryLoadAd.
        retryLoadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告加载成功", ad.networkName)
        onAdFilled()
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "获得广告收益", ad.networkName)
        // Revenue is reported in USD, with "unknown" used for a missing network or unit id.
        onAdRevenue(
            ad.networkName ?: "unknown", ad.revenue, "USD",
            ad.adUnitId ?: "unknown", ad
        )
    }

    companion object {
        private const val LOG_TAG = "MaxInterstitial"
        /**
         * While this is null, every request takes the plain MAX path.
         */
        private var amazonVideoSlot: String? = null
    }
}
