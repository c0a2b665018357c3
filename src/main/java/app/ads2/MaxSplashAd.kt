/*
 * Wraps an AppLovin MAX app-open ad and turns its load, display, click, hide and revenue callbacks
 * into the matching SplashAdBase hooks, passing the mediated network name or "unknown".
 * Constructing the object creates the ad, registers itself as listener and starts a first load.
 * Later loads go through loadAd. A failed load hands off to scheduleRetry instead of reporting an
 * error.
 */
package app.ads2

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.ad.base.SplashAdBase
import debug.DebugHolder

/**
 * 开屏广告
 */
class MaxSplashAd(context: Context, splashId: String) : SplashAdBase(context), MaxAdListener,
    MaxAdRevenueListener {

    /**
     * One ad instance per object, bound to splashId; every load and callback goes through it.
     */
    private val appOpenAd: MaxAppOpenAd = MaxAppOpenAd(splashId, context)

    init {
        // The listener is registered before the first loadAd, so that load's result reaches this
        // object.
        appOpenAd.setListener(this)
        appOpenAd.loadAd()
        appOpenAd.setRevenueListener(this)
    }

    override fun loadAd() {
        DebugHolder.logger?.info("MaxSplash", "加载广告")
        appOpenAd.loadAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        DebugHolder.logger?.info("MaxSplash", "广告被点击")
        onAdClicked(ad.networkName ?: "unknown")
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        DebugHolder.logger?.error("MaxSplash", "广告展示失败", ad.networkName)
        onAdError(ad.networkName ?: "unknown")
    }

    override fun onAdDisplayed(ad: MaxAd) {
        DebugHolder.logger?.info("MaxSplash", "广告展示")
        onAdShown(ad.networkName ?: "unknown")
    }

    override fun onAdHidden(ad: MaxAd) {
        DebugHolder.logger?.info("MaxSplash", "广告隐藏")
        onAdClosed(ad.networkName ?: "unknown")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        DebugHolder.logger?.error("MaxSplash", "广告加载失败", error.code, error.message, adUnitId)
        // Only display failures call onAdError; a load failure goes to the base class's retry
        // instead.
        scheduleRetry()
    }

    override fun onAdLoaded(ad: MaxAd) {
        DebugHolder.logger?.info("MaxSplash", "广告加载成功")
        onAdFilled()
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        DebugHolder.logger?.info("MaxSplash", "获得广告收益", ad.networkName)
        // Revenue is always reported as USD, along with the ad unit id and the raw ad object.
        onAdRevenue(ad.networkName ?: "unknown", ad.revenue, "USD", ad.adUnitId ?: "unknown", ad)
    }
}
