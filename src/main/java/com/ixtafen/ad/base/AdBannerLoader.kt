/*
 * Holds process-wide ad state as a singleton. init records the start time, registers the ad switch
 * and interstitial-interval keys with the config SDK, stores the AdBuilder and adds a skip-ads
 * debug toggle. showBanner, createBannerAd and getBannerHeight all delegate to that stored
 * builder, so init must run before any of them. The persisted show counters, the two notifiers and
 * adSpStateStore are shared with AdBase and FullscreenAdBase, which update them from their ad
 * callbacks.
 */
package com.ixtafen.ad.base

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.notifier.Notifier
import com.ixtafen.sp_state_notifier.SpFlagState
import com.ixtafen.sp_state_notifier.SpStateNotifier
import debugger.DebuggerRegistry
import listener.AdReadyListener
import listener.AdShowingListener

object AdBannerLoader {

    /**
     * Set at the start of init. AdBase and FullscreenAdBase subtract it from their own start times
     * to report whole seconds from init to the first ad request.
     */
    var lastInitTime = 0L
        private set

    /**
     * Declared lateinit, so reading it before init assigns it throws
     * UninitializedPropertyAccessException. That is what the three delegating methods below would
     * do if called too early.
     */
    @JvmStatic
    lateinit var builder: AdBuilder
    /**
     * Written only by the debugger toggle that init adds.
     */
    var debugEnabled = false
    @JvmStatic
    val bannerShownCount: SpStateNotifier<Int>
    @JvmStatic
    val interstitialShownCount: SpStateNotifier<Int>
    @JvmStatic
    val splashShownCount: SpStateNotifier<Int>
    private val nativeShownCount: SpStateNotifier<Int>
    @JvmStatic
    val rewardedShownCount: SpStateNotifier<Int>
    @JvmStatic
    val loadNotifier = Notifier<AdReadyListener>()
    val interstitialNotifier = Notifier<AdShowingListener>()
    @JvmStatic
    val adSpStateStore = SpFlagState("adSpState")

    init {
        bannerShownCount = SpStateNotifier(AdConfigKeys.placeholderKey, AdConfigKeys.bannerCountKey, 0, "banner展示数", null)
        interstitialShownCount = SpStateNotifier(AdConfigKeys.placeholderKey, AdConfigKeys.interstitialCountKey, 0, "插屏展示数", null)
        splashShownCount = SpStateNotifier(AdConfigKeys.placeholderKey, AdConfigKeys.splashCountKey, 0, "开屏展示数", null)
        nativeShownCount = SpStateNotifier(AdConfigKeys.placeholderKey, AdConfigKeys.nativeCountKey, 0, "原生展示数", null)
        rewardedShownCount = SpStateNotifier(AdConfigKeys.placeholderKey, AdConfigKeys.videoCountKey, 0, "激励展示数", null)
    }

    @JvmStatic
    fun init(context: Application, builder: AdBuilder) {
        lastInitTime = System.currentTimeMillis()
        EwConfigSDK.putStaticConfig(AdConfigKeys.bannerSwitchKey, "banner广告开关")
        EwConfigSDK.putStaticConfig(AdConfigKeys.interstitialSwitchKey, "插屏广告开关")
        EwConfigSDK.putStaticConfig(AdConfigKeys.videoSwitchKey, "激励广告开关")
        EwConfigSDK.putStaticConfig(AdConfigKeys.splashSwitchKey, "开屏广告开关")
        EwConfigSDK.putStaticConfig(AdConfigKeys.nativeSwitchKey, "原生广告开关")
        EwConfigSDK.putStaticConfig(AdConfigKeys.interstitialTimeLimitedKey, "插屏广告时间间隔")
        AdBannerLoader.builder = builder
        builder.init(context)
        // If no debugger item with this id exists, the ?. skips adding the toggle. Otherwise the
        // listener copies the new value into debugEnabled and returns that value.
        DebuggerRegistry.findItem("app_ad_platform")?.insertItem(0, BoolItem("跳过广告", false, "ad_skip") { _, skip, _ ->
            debugEnabled = skip
            skip
        })
    }

    @JvmStatic
    fun showBanner(activity: AppCompatActivity) {
        builder.onStart(activity)
    }

    @JvmStatic
    fun createBannerAd(activity: FragmentActivity, rootView: ViewGroup): AdBase {
        return builder.createBannerAd(activity, rootView)
    }

    /**
     * Height in pixels to reserve for the banner slot.
     */
    @JvmStatic
    fun getBannerHeight(context: Context): Int = builder.getAdSpacing(context)
}
