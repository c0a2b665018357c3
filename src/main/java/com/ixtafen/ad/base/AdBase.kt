/*
 * Base class for banner ads. Subclasses implement loading, attaching and removing, and report
 * results through the protected callbacks. showBanner checks the no-ads hook and the remote banner
 * switch before attaching. It also sets shouldShow, so that a later onAdLoaded counts and logs a
 * show; hideBanner clears that flag. Failed loads reschedule loadAd on the main handler with a
 * growing delay, and a successful load resets that delay.
 */
package com.ixtafen.ad.base

import android.app.Activity
import android.view.ViewGroup
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import debug.DebugHolder
import util.MainHandler
import java.util.concurrent.TimeUnit

abstract class AdBase(protected val activity: Activity) {

    companion object {
        /**
         * Lives in the companion, so it is fixed when the class is first initialized and shared by
         * every banner. Both banner timing events measure against it.
         */
        val startTime = System.currentTimeMillis()
    }
    private var retryCount = 0
    /**
     * True from the moment showBanner passes its checks until hideBanner runs. A completed load
     * counts as a show only while this is true.
     */
    private var shouldShow = false

    init {
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(1L) {
            if (AdBuilder.adsEnabled) {
                // Whole seconds from AdBannerLoader.init to first use of this class, truncated by
                // integer division; for example, 2500 ms gives 2.
                val bannerRequestTime = ((startTime - AdBannerLoader.lastInitTime) / 1000).toInt()
                EwEventSDK.logEvent(activity, "ad_counting", mapOf("target_key" to "ad_request", "ad_type" to AdType.BANNER.value, "amount" to bannerRequestTime))
            }
            true
        }
    }

    abstract fun loadAd()
    abstract fun destroy()
    fun showBanner(group: ViewGroup, gravity: Int) {
        val log = "请求展示banner"
        if (AdBuilder.noAdsCheck()) {
            DebugHolder.logger?.info("Banner", log, "无广告用户，不展示")
            return
        }
        // Passes true as the fallback for the switch lookup, so the banner shows unless the config
        // turns it off.
        if (EwConfigSDK.getBooleanValue2(AdConfigKeys.bannerSwitchKey, true)) {
            DebugHolder.logger?.info("Banner", log, "加载展示中...")
            // Set before attachBanner, so a load that completes during attach is still counted as
            // shown.
            shouldShow = true
            attachBanner(group, gravity)
        } else {
            DebugHolder.logger?.info("Banner", log, "在线参数[${AdConfigKeys.bannerSwitchKey}]关闭Banner")
        }
    }

    protected abstract fun attachBanner(group: ViewGroup, gravity: Int)

    fun hideBanner(group: ViewGroup? = null) {
        shouldShow = false
        removeBanner(group)
    }

    protected abstract fun removeBanner(group: ViewGroup?)

    /**
     * 广告相关回调
     */
    protected fun onAdLoaded(adProvider: String?) {
        AdBannerLoader.adSpStateStore.addFlagIfNotSet(2L) {
            if (AdBuilder.adsEnabled) {
                // Whole seconds from this class's startTime to the first successful load.
                val bannerFillTime = ((System.currentTimeMillis() - startTime) / 1000).toInt()
                EwEventSDK.logEvent(activity, "ad_counting", mapOf("target_key" to "ad_fill", "ad_type" to AdType.BANNER.value, "amount" to bannerFillTime))
            }
            true
        }
        AdBuilder.adListener?.onAdLoad(adProvider, AdType.BANNER)
        if (shouldShow) {
            // Each load that completes while shouldShow is true adds one, so repeated loads of a
            // visible banner each count.
            AdBannerLoader.bannerShownCount.value = AdBannerLoader.bannerShownCount.value + 1
            AdBuilder.adListener?.onAdShow(adProvider, AdType.BANNER)
            if (AdBuilder.adsEnabled) {
                EwEventSDK.logEvent(activity, "ad_show", mapOf("ad_type" to AdType.BANNER.value, "ad_provider" to (adProvider ?: "unknown")))
            }
        }
        // Resets the backoff, so the next failure waits 4 s again.
        retryCount = 0
    }

    /**
     * 广告加载失败后会在此回调，并延迟重新加载
     */
    protected fun onAdError(adProvider: String?) {
        // The shift is capped but the counter is not. Errors 1 to 5 wait 4, 8, 16, 32 and 64 s,
        // and the sixth and later wait 128 s (2 shl 6). The retry is posted whether or not
        // adsEnabled is set.
        val retryDelay = TimeUnit.SECONDS.toMillis(2L shl (++retryCount).coerceAtMost(6))
        MainHandler.postDelayed({ loadAd() }, retryDelay)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_error", mapOf("ad_type" to AdType.BANNER.value, "ad_provider" to (adProvider ?: "unknown")))
        }
    }

    /**
     * 横幅广告被关闭后，会被回调方法。
     */
    protected fun onAdClosed(adProvider: String?) {
    }

    /**
     * 横幅广告被点击后调用。
     */
    protected fun onAdClicked(adProvider: String?) {
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_click", mapOf("ad_type" to AdType.BANNER.value, "ad_provider" to (adProvider ?: "unknown")))
        }
        AdBuilder.adListener?.onAdClick(adProvider, AdType.BANNER)
    }

    protected fun onAdRevenue(adProvider: String, value: Double, currencyCode: String, adUnitId: String, tag: Any?) {
        AdBuilder.adListener?.onAdRevenue(AdType.BANNER, adProvider, value, currencyCode, adUnitId, tag)
        if (AdBuilder.adsEnabled) {
            EwEventSDK.logEvent(activity, "ad_revenue", mapOf("ad_type" to AdType.BANNER.value, "ad_provider" to adProvider, "revenue" to value, "ad_currency" to currencyCode))
        }
    }
}
