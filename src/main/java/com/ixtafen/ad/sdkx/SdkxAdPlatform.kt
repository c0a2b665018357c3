/*
 * Bridges the sdkx SDK to the app's AdPlatform model. initialize registers this object as the
 * SDK's ad listener. The first startLaunch disables any SDK ad that a separate ID replaces, runs
 * the SDK launch flow and returns false. Once the flow reports continueLoading, it sets
 * launchFlowDone and calls onLaunchReady, and from then on startLaunch builds the per-activity ad
 * objects and returns true. Listener callbacks carry an SDK ad type and are routed to the matching
 * rewarded, interstitial or splash object. Banner events go straight to AdBuilder.adListener and
 * EwEventSDK.
 */
package com.ixtafen.ad.sdkx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.ixtafen.ad.base.AdBase
import com.ixtafen.ad.base.AdPlatform
import com.ixtafen.ad.base.AdType
import com.ixtafen.ad.base.AdBannerLoader
import com.ixtafen.ad.base.AdBuilder
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.SimpleItem
import com.ixtafen.debugger.item.ValueItem
import com.ixtafen.debugger.util.DebugInfoHolder
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import debug.DebugHolder
import debugger.DebuggerRegistry
import app.ads2.BannerAd as MaxBannerAd
import app.ads2.InterstitialAd as MaxInterstitialAd
import app.ads2.MaxSplashAd

/**
 * A null ID selects the SDK-driven fallback: a null splashId means SplashAd, and a null bannerId
 * means the SDK's own banner. placementIds maps names to ad unit IDs for extra fullscreen ads.
 */
class SdkxAdPlatform(
    private val launchActions: List<LaunchAction>?,
    private val actionCallback: ((AppCompatActivity, LaunchAction) -> Unit)?,
    private val version: String?,
    private val bannerId: String?,
    private val bannerEnabled: Boolean,
    private val splashId: String?,
    private val placementIds: Map<String, String>?,
) : AdPlatform(), AdListener {
    /**
     * Set in initialize; because it is lateinit, any listener callback that logs an event before
     * then throws.
     */
    private lateinit var application: Application

    /**
     * Runs on every startLaunch once the launch flow is done, so each new activity replaces the
     * interstitial, rewarded, splash and banner objects.
     */
    private fun setupWithActivity(activity: AppCompatActivity) {
        interstitialAd = InterstitialAd(activity)
        rewardedAd = RewardedVideoAd(activity)
        splash = if (splashId == null) {
            SplashAd(activity)
        } else {
            MaxSplashAd(activity, splashId)
        }
        val debugger = DebugHolder.debugger
        debugger.logger?.info("初始化Activity")
        // The panel and version items are added only if Builder registered the group; clicking the
        // version item opens the SDK debugger.
        DebuggerRegistry.findItem("app_ad_platform")?.also { group ->
            debugger.panelItem?.also(group::addItem)
            version?.also { DebugInfoHolder.libInfo?.addItem(SimpleItem("SdkX--$it", clickAction = ShowDebuggerAction)) }
        }

        // The banner choice needs both conditions: bannerEnabled true with a bannerId gives
        // MaxBannerAd, while a disabled banner or a null ID gives the SDK-driven BannerAd.
        bannerAd = if (bannerEnabled && bannerId != null) MaxBannerAd(activity, bannerId) else BannerAd(activity)

        // Existing fullscreen ads are rebound to the new activity, missing ones are created
        placementIds?.forEach { (name, adUnitId) ->
            if (adUnitId.isBlank()) return@forEach
            // Blank unit IDs were skipped just above. fullscreenAds keeps its entries across
            // activities, so on a second activity each stored name is rebound to the new activity
            // instead of being recreated.
            val existing = fullscreenAds[name]
            if (existing == null) {
                fullscreenAds[name] = MaxInterstitialAd(activity, adUnitId)
            } else {
                existing.rebind(activity)
            }
        }
    }

    /**
     * Used only for revenue reporting; any SDK type not listed falls back to NATIVE.
     */
    private fun toAdType(ad: Ad) = when(ad.type) {
        com.ixtafen.sdkx.AdType.VIDEO -> AdType.VIDEO
        com.ixtafen.sdkx.AdType.INTERSTITIAL -> AdType.INTERSTITIAL
        com.ixtafen.sdkx.AdType.SPLASH -> AdType.SPLASH
        com.ixtafen.sdkx.AdType.BANNER -> AdType.BANNER
        com.ixtafen.sdkx.AdType.NATIVE -> AdType.NATIVE
        else ->  AdType.NATIVE
    }

    /**
     * Unlike setupWithActivity, this ignores bannerEnabled, so any non-null bannerId yields
     * MaxBannerAd.
     */
    override fun createBannerView(activity: FragmentActivity, rootView: ViewGroup): AdBase {
        return if (bannerId == null) BannerAd(activity) else MaxBannerAd(activity, bannerId)
    }

    /**
     * Picks the height source with the same bannerId test as createBannerView.
     */
    override fun getBannerHeight2(context: Context): Int {
        return if (bannerId == null) ads.bannerHeight else MaxBannerAd.maxHeight
    }

    /**
     * Stays false until the launch flow callback reports continueLoading; it selects which branch
     * startLaunch takes.
     */
    private var launchFlowDone = false

    override fun startLaunch(activity: AppCompatActivity): Boolean {
        return if (launchFlowDone) {
            setupWithActivity(activity)
            true
        } else {
            // Disabled before launchFlow starts, with the same conditions setupWithActivity uses
            // to pick MaxSplashAd and MaxBannerAd.
            if (splashId != null) {
                ads.disableAd(com.ixtafen.sdkx.AdType.SPLASH)
                DebugHolder.debugger.logger?.info("禁用sdkx开屏")
            }
            if (bannerEnabled && bannerId != null) {
                ads.disableAd(com.ixtafen.sdkx.AdType.BANNER)
                DebugHolder.debugger.logger?.info("禁用sdkx的Banner")
            }
            DebugHolder.debugger.logger?.info("调用sdkx的launchFlow")
            // A callback with continueLoading false only hands the action to actionCallback, if
            // one is set; only continueLoading true marks the flow done and triggers
            // onLaunchReady.
            sdkX.launchFlow(activity, launchActions) { action, continueLoading ->
                if (continueLoading) {
                    launchFlowDone = true
                    onLaunchReady(activity)
                } else actionCallback?.invoke(activity, action)
            }
            // The first pass always returns false; true comes only once launchFlowDone is set.
            false
        }
    }

    override fun initialize(application: Application) {
        this.application = application
        // From here on, the SDK reports ad events through the AdListener overrides below.
        ads.setAdListener(this)
        DebugHolder.debugger.logger?.info("初始化，设置监听")
    }

    /**
     * Banner clicks have no ad object to notify, so they go to AdBuilder.adListener and, when ads
     * are enabled, to an ad_click event. NATIVE and other types are only logged.
     */
    override fun onAdClicked(ad: Ad) {
        DebugHolder.debugger.logger?.info("广告被点击", ad.type.name, ad.networkName)
        when(ad.type) {
            com.ixtafen.sdkx.AdType.VIDEO -> rewardedAd?.onAdClicked(ad.networkName)
            com.ixtafen.sdkx.AdType.INTERSTITIAL -> interstitialAd?.onAdClicked(ad.networkName)
            com.ixtafen.sdkx.AdType.SPLASH -> splash?.onAdClicked(ad.networkName)
            com.ixtafen.sdkx.AdType.BANNER -> {
                AdBuilder.adListener?.onAdClick(ad.networkName, AdType.BANNER)
                if (AdBuilder.adsEnabled) {
                    EwEventSDK.logEvent(application, "ad_click", mapOf(
                        "ad_type" to AdType.BANNER.value,
                        "ad_provider" to ad.networkName,
                    ))
                }
            }
            else -> {}
        }
    }

    /**
     * Only the fullscreen types are forwarded; closes for banners and other types are only logged.
     */
    override fun onAdClosed(ad: Ad) {
        DebugHolder.debugger.logger?.info("广告关闭", ad.type.name, ad.networkName)
        when(ad.type) {
            com.ixtafen.sdkx.AdType.VIDEO -> rewardedAd?.onAdClosed(ad.networkName)
            com.ixtafen.sdkx.AdType.INTERSTITIAL -> interstitialAd?.onAdClosed(ad.networkName)
            com.ixtafen.sdkx.AdType.SPLASH -> splash?.onAdClosed(ad.networkName)
            else -> {}
        }
    }

    /**
     * A load failure is logged but reaches no ad object.
     */
    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        DebugHolder.debugger.logger?.info("加载失败", ad.type.name, ad.networkName, e.message)
    }

    /**
     * A show failure becomes onAdError on the matching fullscreen object; other types are only
     * logged.
     */
    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        DebugHolder.debugger.logger?.info("展示失败", ad.type.name, ad.networkName, e.message)
        when(ad.type) {
            com.ixtafen.sdkx.AdType.VIDEO -> rewardedAd?.onAdError(ad.networkName)
            com.ixtafen.sdkx.AdType.INTERSTITIAL -> interstitialAd?.onAdError(ad.networkName)
            com.ixtafen.sdkx.AdType.SPLASH -> splash?.onAdError(ad.networkName)
            else -> {}
        }
    }

    override fun onAdLoaded(ad: Ad) {
        DebugHolder.debugger.logger?.info("广告加载成功", ad.type.name, ad.networkName)
        when(ad.type) {
            com.ixtafen.sdkx.AdType.VIDEO -> rewardedAd?.onAdFilled(ad.networkName)
            com.ixtafen.sdkx.AdType.INTERSTITIAL -> interstitialAd?.onAdFilled()
            com.ixtafen.sdkx.AdType.SPLASH -> splash?.onAdFilled()
            com.ixtafen.sdkx.AdType.BANNER -> {
                // The block is guarded by flag 2 in adSpStateStore and reports fill latency in
                // whole seconds since AdBase.startTime, truncated: a fill 12 700 ms after start
                // gives amount 12.
                AdBannerLoader.adSpStateStore.addFlagIfNotSet(2) {
                    val time =  ((System.currentTimeMillis() - AdBase.startTime) / 1000).toInt()
                    if (AdBuilder.adsEnabled) {
                        EwEventSDK.logEvent(application, "ad_counting", mapOf(
                            "target_key" to "ad_fill",
                            "ad_type" to AdType.BANNER.value,
                            "amount" to time
                        ))
                    }
                    true
                }
                AdBuilder.adListener?.onAdLoad(ad.networkName, AdType.BANNER)
                // A banner load counts as a show only while BannerAd's shared flag is set, meaning
                // attachBanner was called after the last removeBanner. It then bumps
                // bannerShownCount and sends ad_show.
                if (BannerAd.isShown) {
                    AdBannerLoader.bannerShownCount.value++
                    AdBuilder.adListener?.onAdShow(ad.networkName, AdType.BANNER)
                    if (AdBuilder.adsEnabled) {
                        EwEventSDK.logEvent(application, "ad_show", mapOf(
                            "ad_type" to AdType.BANNER.value,
                            "ad_provider" to ad.networkName,
                        ))
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Ads with no revenue data are skipped. Value and currency pass unchanged to the listener and
     * the ad_revenue event, with the type mapped by toAdType.
     */
    override fun onAdRevenue(ad: Ad) {
        DebugHolder.debugger.logger?.info("获得广告收益", ad.type.name, ad.networkName)
        val network = ad.networkName
        ad.revenue?.also { revenue ->
            val value = revenue.value
            val currency = revenue.currencyCode
            val adType = toAdType(ad)
            val unitId = ad.adUnitId
            AdBuilder.adListener?.onAdRevenue(adType, network, value, currency, unitId, ad)
            if (AdBuilder.adsEnabled) {
                EwEventSDK.logEvent(application, "ad_revenue", mapOf(
                    "ad_type" to adType.value,
                    "ad_provider" to network,
                    "revenue" to value,
                    "ad_currency" to currency,
                ))
            }
        }
    }

    /**
     * Rewards are forwarded only for VIDEO ads; other types are only logged.
     */
    override fun onAdRewarded(ad: Ad) {
        DebugHolder.debugger.logger?.info("获得激励奖励", ad.type.name, ad.networkName)
        if (ad.type == com.ixtafen.sdkx.AdType.VIDEO) {
            rewardedAd?.onAdRewarded(ad.networkName)
        }
    }

    /**
     * Banner shows are counted in onAdLoaded, so only the fullscreen types are routed here.
     */
    override fun onAdShown(ad: Ad) {
        DebugHolder.debugger.logger?.info("广告展示", ad.type.name, ad.networkName)
        when(ad.type) {
            com.ixtafen.sdkx.AdType.VIDEO -> rewardedAd?.onAdShown(ad.networkName)
            com.ixtafen.sdkx.AdType.INTERSTITIAL -> interstitialAd?.onAdShown(ad.networkName)
            com.ixtafen.sdkx.AdType.SPLASH -> splash?.onAdShown(ad.networkName)
            else -> {}
        }
    }

    /**
     * Finds the current activity in StatePool under curActivity; if that entry is missing or is
     * not an Activity, the click does nothing.
     */
    private object ShowDebuggerAction : (Context) -> Unit {
        override fun invoke(context: Context) {
            (StatePool.get("curActivity") as? Activity)?.also {
                ads.showDebugger(it)
            }
        }
    }

    /**
     * This Builder has no setter for splashId, placementIds or launchActions, so build passes null
     * for them. The platform then uses SplashAd and creates no placement ads.
     */
    class Builder : AdPlatform.Builder() {
        private var bannerId: String? = null
        private var bannerEnabled = false
        private var splashId: String? = null
        private var placementIds: Map<String, String>? = null
        private var version: String? = null
        private var launchActions: List<LaunchAction>? = null
        private var actionCallback: ((AppCompatActivity, LaunchAction) -> Unit)? = null
        /**
         * Runs when a Builder is created. It registers the SdkX group under the key that
         * setupWithActivity later looks up, and keeps the found group, or null, for setBanner.
         */
        private var debugItem = run {
            DebuggerRegistry.registerItem("app_ad_platform", GroupItem("SdkX"))
            DebuggerRegistry.findItem("app_ad_platform")?.also {
                it.addItem(SimpleItem("点击进入广告调试页", clickAction = OpenDebuggerAction))
            }
        }

        private object OpenDebuggerAction : (Context) -> Unit {
            override fun invoke(ctx: Context) {
                (StatePool.get("curActivity") as? Activity)?.also {
                    ads.showDebugger(it)
                }
            }
        }

        fun setActionCallback(actionCallBack: (AppCompatActivity, LaunchAction) -> Unit): Builder {
            actionCallback = actionCallBack
            return this
        }

        fun setBanner(bannerId: String, enabled: Boolean): Builder {
            this.bannerId = bannerId
            bannerEnabled = enabled
            // Each call adds another BannerID row to the debugger group, if the group was found.
            debugItem?.addItem(object : ValueItem<String>("BannerID", bannerId, { it }) {})
            return this
        }

        fun setVersion(version: String): Builder {
            this.version = version
            return this
        }

        /**
         * Returns this same instance, typed as the base builder.
         */
        fun asBaseBuilder(): AdPlatform.Builder {
            return this
        }

        override fun build(): AdPlatform {
            return SdkxAdPlatform(launchActions, actionCallback, version, bannerId, bannerEnabled, splashId, placementIds)
        }
    }
}
