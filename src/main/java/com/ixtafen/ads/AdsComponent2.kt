/*
 * Implements the AdsComponent contract on AppLovin MAX as one shared object. init reads a feature
 * mode from preferences and applies remote switches or eCPM layers. initAds then builds a primary
 * and a backup instance of each ad type, wraps the host listener in logging and revenue layers,
 * and posts preloadAds to the main thread. hasAd(VIDEO) sets flags that showAd(VIDEO) reads, which
 * decide whether a rewarded video or a rewarded-flagged interstitial is shown. Until adsReady is
 * set, hasAd answers false and banner show requests are remembered and replayed after preload.
 */
package com.ixtafen.ads

import android.app.Activity
import android.content.res.Resources
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONArray
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 基于 AppLovin MAX 的广告组件
 */
object AdsComponent2 : AdsComponent {
    /** 激励视频请求由高价值插屏替代 */
    var isVideoEcpmShown = false
        /**
         * Writable only here; hasAd(VIDEO) clears it on every call and sets it when a ready
         * interstitial beats the video bid or wins the fakeRatio draw.
         */
        private set
    /** 激励视频未填充时由插屏替代 */
    var isVideoFallbackShown = false
        /**
         * Cleared on every hasAd(VIDEO); set when the video is not ready and
         * interstitialReplacesNotFill lets a ready interstitial answer instead.
         */
        private set

    /** 视频广告(主) */
    private var videoAd: RewardedVideoAd? = null

    /** 视频广告(备) */
    private var videoBackupAd: RewardedVideoAd? = null

    /** 插屏广告(主) */
    private var interstitialAd: AppLovinInterstitial? = null

    /** 插屏广告(备) */
    private var interstitialBackupAd: AppLovinInterstitial? = null

    /** Banner广告 */
    private var bannerAd: ApplovinBannerAd? = null

    /** 开屏广告(高价值插屏) */
    private var hotSplashAd: HotSplashAd? = null

    /** 开屏广告(Admob App Open) */
    private var admobSplashAd: AppOpenController? = null

    /** 开屏广告(MAX) */
    private var maxSplashAd: MaxSplashAd? = null

    /** 原生广告 */
    private var nativeAd: MaxNativeController? = null

    /**
     * Guards init against running twice; initWithFeature sets it without checking it.
     */
    @Volatile
    private var initStarted = false

    // 广告实例是否已构建完成
    @Volatile
    private var adsReady = false

    /**
     * Fraction set in init from a system property holding a whole percent, e.g. "25" becomes
     * 0.25f; stays 0 when the property is empty, which turns the draw in hasAd off.
     */
    private var fakeRatio = 0f
    /**
     * Starts at 56 dp in pixels using the system density, e.g. 147 px at density 2.625; initAds
     * replaces it with the adaptive banner height.
     */
    override var bannerHeight = (56 * Resources.getSystem().displayMetrics.density).toInt()
        private set

    // 广告就绪前请求展示 Banner 时记录，预加载后再展示
    @Volatile
    private var bannerShowPending = false

    /**
     * Last Gravity passed to showBanner; preloadAds applies it when a pending request is replayed.
     */
    @Volatile
    private var bannerPosition = Gravity.BOTTOM

    // 由远程参数决定的双重加载与插屏替代激励的开关
    @Volatile
    private var doubleLoadEnabled = false
    /**
     * Only applyFeatureConfig in doubleLoadAd mode changes these two; there a missing remote value
     * makes them true, in any other mode they stay false.
     */
    @Volatile
    private var highValueReplacesVideo = false
    @Volatile
    private var interstitialReplacesNotFill = false

    // 激励视频 eCPM 阶梯：价格 -> unitId
    private val videoEcpmLayers = CopyOnWriteArrayList<Pair<Double, String>>()

    // eCPM 分级插屏：价格区间 -> unitId
    private val interstitialEcpmLayers = CopyOnWriteArrayList<Pair<Double, String>>()

    /** 已禁用的广告类型，disableAd 调用时写入 */
    private val disabledAdTypes = java.util.LinkedHashSet<AdType>()

    // 功能模式："doubleLoadAd" 或 "ecpmLayers"
    private var feature: String? = null

    /** 为 true 时 SDK 就绪回调不再重新应用功能配置 */
    var isSkipSplashOnce = false

    /** hasAd 按 fakeRatio 判定后，showAd 优先尝试插屏 */
    private var videoEcpmPending = false

    /**
     * Every listener chain built in initAds ends in this single instance; setAdListener passes the
     * host listener to it through setDelegate instead of rebuilding ads.
     */
    private val adListeners = DelegatingAdListener()

    /** 为 true 时暂不展示开屏广告 */
    var splashPending = true

    /** 释放所有Splash */
    private fun releaseSplashAds() {
        // Each splash is removed as a process lifecycle observer before its reference is dropped,
        // so it stops receiving foreground and background events.
        maxSplashAd?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        maxSplashAd = null
        hotSplashAd?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        hotSplashAd = null
    }

    /** 初始化广告组件并构建所有广告实例 */
    private fun initAds(activity: Activity) {
        // The adaptive size is scaled by the activity density to pixels, replacing the 56 dp
        // default.
        val adSize = MaxAdFormat.BANNER.getAdaptiveSize(activity)
        bannerHeight = (adSize.height * activity.resources.displayMetrics.density).toInt()

        var hasFirebase = false
        // hasFirebase flips only if the block given to runOnSdk runs through; referencing the
        // FirebaseAnalytics class is the probe.
        runOnSdk { hasFirebase = FirebaseAnalytics::class.java.name.isNotEmpty() }
        // Each wrapper below takes the current chain as its inner listener, so the last one added
        // is outermost.
        var adListener: WrapAdListener = AdLoggingListener(adListeners)
        val notTrackCsv = getConfigValue("sdkX_ads_revenue_not_track").takeIf { it.isValid() }
        // Comma-separated opt-out list, lowercased, e.g. "Taichi,ADJUST" gives [taichi, adjust];
        // entries are not trimmed, so a space after a comma keeps that entry from matching.
        val notTrack = notTrackCsv?.lowercase()?.split(",") ?: emptyList()
        if (hasFirebase) {
            // Each triple becomes its own RevenueTracker with that name, event key and value
            // passed through.
            val revenueTrackers = listOf(
                Triple("total"   , "Total_Ads_Revenue_01"   , 0.1f ),
                Triple("total001", "Total_Ads_Revenue_001"  , 0.01f),
                Triple("total005", "Total_Ads_Revenue_005"  , 0.05f),
                Triple("total02" , "Total_Ads_Revenue_02"   , 0.2f ),
                Triple("total03" , "Total_Ads_Revenue_03"   , 0.3f ),
                Triple("total05" , "Total_Ads_Revenue_05"   , 0.5f ),
            )
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            if (!notTrack.contains("taichi")) {
                for ((name, eventKey, value) in revenueTrackers) {
                    // Wrapping in list order leaves the "total05" tracker outermost among the six.
                    adListener = RevenueTracker(adListener, activity, firebaseAnalytics, name, eventKey, value)
                }
            }
            if (!notTrack.contains("aro")) {
                adListener = FirebaseRevenueListener(adListener, firebaseAnalytics)
            }
        }
        // Adjust wrapping does not depend on Firebase; it needs only a valid sdkX_adjustId and no
        // "adjust" opt-out.
        if (!notTrack.contains("adjust")) {
            val sdkXAdjustId = getConfigValue("sdkX_adjustId")
            if (sdkXAdjustId.isValid()) {
                adListener = AdjustRevenueListener(adListener)
            }
        }
        // 配置 Amazon APS：配置失败时不使用 Amazon Banner，平板且有 bannerId2 时改用 bannerId2
        val amazonAppId = getConfigValue("sdkX_amazon_appId").takeIf { it.isValid() }
        var amazonBannerId: String? = getConfigValue("sdkX_amazon_bannerId").takeIf { it.isValid() }
        val amazonBannerId2 = getConfigValue("sdkX_amazon_bannerId2").takeIf { it.isValid() }
        var isAmazonTablet = false
        if (amazonAppId != null && amazonBannerId != null) {
            // The first lambda clears amazonBannerId, so the banner below is built without Amazon;
            // the second holds the registration steps.
            runAmazonSetup({
                amazonBannerId = null
            }, {
                if (isDebugMode()) {
                    AdRegistration.enableTesting(true)
                    AdRegistration.enableLogging(true)
                }
                AdRegistration.getInstance(amazonAppId, activity)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                // The tablet swap comes after all registration calls in the block, so it is
                // reached only when they all returned.
                if (AppLovinSdkUtils.isTablet(activity) && !TextUtils.isEmpty(amazonBannerId2)) {
                    amazonBannerId = amazonBannerId2
                    isAmazonTablet = true
                }
            })
        }
        // 激励视频广告（主 + 备）
        var id = getConfigValue("sdkX_videoId")
        if (id.isValid() && !disabledAdTypes.contains(AdType.VIDEO)) {
            videoAd = RewardedVideoAd(activity, id, adListener)
            // With video eCPM layers, the backup reuses the primary unit id plus the layers, and
            // the sdkX_videoId2 branch below is skipped.
            if (videoEcpmLayers.isNotEmpty()) {
                videoBackupAd = RewardedVideoAd(activity, id, adListener, videoEcpmLayers)
            }
        }
        if (videoEcpmLayers.isEmpty()) {
            id = getConfigValue("sdkX_videoId2")
            // The second unit id becomes the backup only if doubleLoadEnabled is already true now;
            // otherwise applyFeatureConfig can add it when the SDK becomes ready.
            if (id.isValid() && !disabledAdTypes.contains(AdType.VIDEO) && doubleLoadEnabled) {
                videoBackupAd = RewardedVideoAd(activity, id, adListener)
            }
        }
        // 插屏广告（主 + 备）
        // 插屏广告：eCPM 分级时接入高 eCPM 备用 ID
        id = getConfigValue("sdkX_interstitialId")
        if (id.isValid() && !disabledAdTypes.contains(AdType.INTERSTITIAL)) {
            interstitialAd = AppLovinInterstitial(activity, id, adListener)
            // Same rule as video: layers give a backup on the primary unit id, and
            // sdkX_interstitialId2 is then never used.
            if (interstitialEcpmLayers.isNotEmpty()) {
                interstitialBackupAd = AppLovinInterstitial(activity, id, adListener, interstitialEcpmLayers)
            }
        }
        // 插屏广告(备)：eCPM 分级时由 interstitialEcpmLayers 决定，不启用 interstitialId2
        if (interstitialEcpmLayers.isEmpty()) {
            id = getConfigValue("sdkX_interstitialId2")
            if (id.isValid() && !disabledAdTypes.contains(AdType.INTERSTITIAL) && doubleLoadEnabled) {
                interstitialBackupAd = AppLovinInterstitial(activity, id, adListener)
            }
        }
        // Banner广告（可选 Amazon APS）
        id = getConfigValue("sdkX_bannerId")
        if (id.isValid() && !disabledAdTypes.contains(AdType.BANNER)) {
            // amazonBannerId is null when Amazon is unconfigured or its setup failed, and holds
            // bannerId2 on a tablet that has one.
            bannerAd = ApplovinBannerAd(activity, id, amazonBannerId, isAmazonTablet, adListener)
        }
        // 开屏广告（高价值插屏 / Admob App Open / MAX开屏）
        if (!disabledAdTypes.contains(AdType.SPLASH)) {
            id = getConfigValue("sdkX_splashId")
            if (id.isValid()) {
                maxSplashAd = MaxSplashAd(activity, id, adListener)
            }
            // A MAX splash unit takes priority; the hot interstitial and Admob app-open splashes
            // are built only when sdkX_splashId is missing.
            if (maxSplashAd == null) {
                val hotInterstitialId = getConfigValue("sdkX_hotInterstitialId").takeIf { it.isValid() }
                if (hotInterstitialId != null) {
                    hotSplashAd = HotSplashAd(activity, hotInterstitialId, adListener)
                }
                var admobSplashId: String? = null
                id = getConfigValue("sdkX_admob_splashId")
                if (id.isValid()) {
                    admobSplashId = id
                }
                if (admobSplashId != null) {
                    // The Admob app-open ad starts loading at construction, unlike video,
                    // interstitial and banner, which wait for preloadAds.
                    admobSplashAd = AppOpenController(activity, admobSplashId, adListener).apply { load() }
                }
            }
        }
        // Native Ad（原生广告）
        id = getConfigValue("sdkX_nativeId")
        if (id.isValid() && !disabledAdTypes.contains(AdType.NATIVE)) {
            // Native also starts loading at construction through prepareAndLoad.
            nativeAd = MaxNativeController(activity, id, adListener).apply { prepareAndLoad() }
        }
        // 在主线程预加载广告
        ContextCompat.getMainExecutor(activity).execute {
            preloadAds()
        }
        // Set only after every instance is assigned; hasAd, showAd and hideBanner treat the
        // component as empty until then.
        adsReady = true
    }

    /**
     * 依次加载各广告，并处理就绪前的 Banner 展示请求
     */
    private fun preloadAds() {
        // Each call uses ?., so types that were disabled or lacked a unit id are skipped.
        videoAd?.loadVideoAd()
        videoBackupAd?.loadVideoAd()
        interstitialAd?.loadAd2()
        interstitialBackupAd?.loadAd2()
        bannerAd?.loadAd()
            // A banner request made before adsReady is replayed here with the latest position,
            // after loadAd has been called.
            if (bannerShowPending) {
            bannerShowPending = false
            bannerAd?.updateGravity(bannerPosition)
        }
    }

    /**
     * 应用功能配置；SDK 未就绪时注册回调，就绪后重新应用并加载备用广告
     *
     * @return true=SDK已就绪
     */
    private fun tryInitSdk(activity: Activity): Boolean {
        // Config is applied before the readiness check, so remote values already present are used
        // even while the SDK is starting.
        applyFeatureConfig(activity)
        val sdk = SdkXCore

        if (!sdk.getInitialized()) {
            // Once ready, config is applied again with preloadBackups set, creating backups
            // initAds could not build; skipSplashAdOnce turns this second pass off.
            sdk.runWhenReady {
                if (!isSkipSplashOnce)
                    applyFeatureConfig(activity, true)
            }
            return false
        }

        return true
    }

    /**
     * 按功能模式读取远程参数（双重广告/eCPM阶梯）
     */
    private fun applyFeatureConfig(activity: Activity, preloadBackups: Boolean = false) {
        // A null or unknown feature leaves every switch at its default and changes no SDK
        // settings.
        if (feature == "doubleLoadAd") {
            // Missing remote values: double load defaults to off, both interstitial replacements
            // to on.
            doubleLoadEnabled = getRemoteConfigBoolean("isDoubleLoadAd") ?: false
            highValueReplacesVideo = getRemoteConfigBoolean("isHighValueInterstitialReplaceVideo") ?: true
            interstitialReplacesNotFill = getRemoteConfigBoolean("isInterstitialReplaceNotFillVideo") ?: true
            if (preloadBackups && doubleLoadEnabled) {
                var id = getConfigValue("sdkX_videoId2")
                if (videoBackupAd == null && id.isValid()) {
                    // The backup is derived from the primary through withAdUnitId, so it exists
                    // only if the primary video was built; apply starts its load at once because
                    // preloadAds may already have run.
                    videoBackupAd = videoAd?.withAdUnitId(id)?.apply { loadVideoAd() }
                }
                id = getConfigValue("sdkX_interstitialId2")
                if (interstitialBackupAd == null && id.isValid()) {
                    interstitialBackupAd = interstitialAd?.copy(id)?.apply { loadAd2() }
                }
            }
        } else if (feature == "ecpmLayers") {
            val sdk = SdkXCore
            // Each array entry is "price:unitId", e.g. "12.5:abc" becomes Pair(12.5, "abc"); an
            // entry without a colon or with a non-numeric price throws inside the runOnSdk block.
            var layersJson = sdk.getRemoteParam("videoEcpmLayers")
            val disableB2BAdUnitIds = ArrayList<String>()
            val disableAutoRetryFormats = ArrayList<MaxAdFormat>()
            if (!TextUtils.isEmpty(layersJson)) {
                runOnSdk {
                    val jsonArray = JSONArray(layersJson)
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        val item = jsonArray.getString(i)
                        val split = item.split(":")
                        val layer = Pair(split[0].trim().toDouble(), split[1].trim())
                        // addIfAbsent keeps a layer from being added twice when this method runs
                        // more than once.
                        videoEcpmLayers.addIfAbsent(layer)
                        disableB2BAdUnitIds.add(layer.second)
                    }
                    // Only a non-empty array adds the primary video unit to the B2B exclusion list
                    // and turns off rewarded auto-retry.
                    if (jsonArray.length() > 0) {
                        val videoId = getConfigValue("sdkX_videoId").takeIf { it.isValid() }
                        videoId?.let { disableB2BAdUnitIds.add(it) }
                        disableAutoRetryFormats.add(MaxAdFormat.REWARDED)
                    }
                }
            }
            // Interstitial layers use the same "price:unitId" format and the same rules.
            layersJson = sdk.getRemoteParam("interstitialEcpmLayers")
            if (!TextUtils.isEmpty(layersJson)) {
                runOnSdk {
                    val jsonArray = JSONArray(layersJson)
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        val item = jsonArray.getString(i)
                        val split = item.split(":")
                        val layer = Pair(split[0].trim().toDouble(), split[1].trim())
                        interstitialEcpmLayers.addIfAbsent(layer)
                        disableB2BAdUnitIds.add(layer.second)
                    }
                    if (jsonArray.length() > 0) {
                        val interstitialId = getConfigValue("sdkX_interstitialId").takeIf { it.isValid() }
                        interstitialId?.let { disableB2BAdUnitIds.add(it) }
                        disableAutoRetryFormats.add(MaxAdFormat.INTERSTITIAL)
                    }
                }
            }
            val settings = AppLovinSdk.getInstance(activity).settings
            if (disableB2BAdUnitIds.isNotEmpty()) {
                // Both values are comma-joined, e.g. two units give "id1,id2"; formats are joined
                // by their labels.
                settings.setExtraParameter("disable_b2b_ad_unit_ids", disableB2BAdUnitIds.joinToString(","))
            }
            if (disableAutoRetryFormats.isNotEmpty()) {
                settings.setExtraParameter("disable_auto_retry_ad_formats", disableAutoRetryFormats.joinToString(",") { it.label })
            }
            // In this mode, backups are derived from the primary with the layer list rather than
            // from a second unit id.
            if (preloadBackups) {
                if (videoBackupAd == null && videoEcpmLayers.isNotEmpty()) {
                    videoBackupAd = videoAd?.withAdUnitId(ecpmLayers = videoEcpmLayers)?.apply { loadVideoAd() }
                }
                if (interstitialBackupAd == null && interstitialEcpmLayers.isNotEmpty()) {
                    interstitialBackupAd = interstitialAd?.copy(ecpmLayers = interstitialEcpmLayers)?.apply { loadAd2() }
                }
            }
        }
    }


    override fun disableAd(type: AdType?) {
        // Null disables every AdType. Besides splash, ads that were already built stay in place;
        // hasAd and showAd refuse them through disabledAdTypes.
        if (type == null) {
            AdType.entries.forEach { disabledAdTypes.add(it) }
            releaseSplashAds()
        } else {
            disabledAdTypes.add(type)
            if (type == AdType.SPLASH) {
                releaseSplashAds()
            }
        }
    }

    override fun hasAd(type: AdType): Boolean {
        // For VIDEO this call changes state: it resets and sets the flags that showAd(VIDEO)
        // reads, so it belongs right before showAd.
        if (!adsReady || disabledAdTypes.contains(type)) return false
        when (type) {
            AdType.VIDEO -> {
                isVideoEcpmShown = false  // 重置标记
                isVideoFallbackShown = false
                videoEcpmPending = false
                // 确定激励自身是否可用
                val videoReady = BaseBannerAd.select(videoAd, videoBackupAd)?.isReady ?: false
                // The fallback is checked first, so an unfilled video with a ready interstitial
                // returns true before any bid comparison.
                if (interstitialReplacesNotFill && !videoReady) {
                    val fallback = BaseBannerAd.select(interstitialAd, interstitialBackupAd)
                    if (fallback?.isReady ?: false) {
                        isVideoFallbackShown = true
                        return true
                    }
                }
                if (highValueReplacesVideo) {
                    // Without a video ad there is no bid to beat.
                    val video = BaseBannerAd.select(videoAd, videoBackupAd) ?: return videoReady
                    val interstitial = BaseBannerAd.select(interstitialAd, interstitialBackupAd) as AppLovinInterstitial?
                    var isAlwaysHigher = false
                    // With fakeRatio 0.25 about one call in four sets isAlwaysHigher;
                    // videoEcpmPending is set on every call with a positive ratio, even when the
                    // draw fails.
                    if (fakeRatio > 0f) {
                        isAlwaysHigher = Math.random() < fakeRatio
                        videoEcpmPending = true
                    }
                    if (interstitial?.isReady ?: false) {
                        // compareBidValue above zero means the interstitial bid wins; a won draw
                        // forces the swap but still needs a ready interstitial.
                        if (interstitial!!.compareBidValue(video) > 0 || isAlwaysHigher) {
                            isVideoEcpmShown = true
                            return true
                        }
                    }
                }
                // Reached when no swap applies; e.g. video ready and interstitial not ready
                // returns true with both flags false.
                return videoReady
            }

            AdType.INTERSTITIAL -> {
                // Picks through BaseBannerAd.select, as showAd does.
                return BaseBannerAd.select(interstitialAd, interstitialBackupAd)?.isReady ?: false
            }

            AdType.BANNER -> return bannerAd?.isReady ?: false

            // When a MAX splash exists its readiness alone decides; Admob is asked only when there
            // is no MAX splash.
            AdType.SPLASH -> return maxSplashAd?.isReady ?: admobSplashAd?.isReady ?: false

            AdType.NATIVE -> return nativeAd?.isReady ?: false

            else -> return false
        }
    }

    override fun hideBanner() {
        if (adsReady) {
            // Destroy runs only once ads are built; clearing the flag also cancels a banner
            // request made before adsReady.
            bannerAd?.destroy()
        }
        bannerShowPending = false
    }

    override fun hideNative() {
        nativeAd?.close()
    }

    /**
     * 初始化所有广告：确定功能模式后构建广告实例
     * 有功能模式且 SDK 未就绪时延迟构建
     */
    fun init(activity: Activity) {
        // The debug ratio is read on every call, before the initStarted guard, e.g. "30" gives
        // 0.3f.
        runOnSdk {
            val ratio = getSystemProperty("debug.ixtafen.fakeratio")
            if (ratio.isNotEmpty())
                fakeRatio = ratio.toInt() / 100f
        }

        // When sdkX_delay_init is "true", init returns without setting initStarted, so
        // initWithFeature can still build ads later.
        val delay = getConfigValue("sdkX_delay_init") == "true"
        if (initStarted || delay) return
        initStarted = true

        // 决定广告功能模式
        feature = activity.getPrefs().getString("sdkx_extra_feature", null)

        // If the SDK is not ready and a feature is set, building waits 800 ms on the main looper;
        // otherwise ads are built at once with the config already applied.
        if (!tryInitSdk(activity) && !TextUtils.isEmpty(feature)) {
            Handler(activity.mainLooper).postDelayed({ initAds(activity) }, 800)
        } else {
            initAds(activity)
        }
    }

    /** 以指定功能模式初始化广告 */
    fun initWithFeature(activity: Activity, feature: String) {
        // Skips the delay and readiness checks of init and sets initStarted without testing it, so
        // a call after init replaces the instances already built.
        initStarted = true
        this.feature = feature
        applyFeatureConfig(activity)
        initAds(activity)
    }

    /** 开屏广告就绪时展示；isBackFromPaused 为 true 时未就绪则延时处理 */
    fun showSplashIfReady(isBackFromPaused: Boolean) {
        if (disabledAdTypes.contains(AdType.SPLASH)) return
        if (maxSplashAd != null) {
            // A resume call clears splashPending for good; before that, calls that are not resumes
            // do nothing.
            if (isBackFromPaused) splashPending = false
            if (splashPending) return
            if (maxSplashAd!!.isReady) {
                maxSplashAd!!.show()
            } else if (isBackFromPaused) {
                // When the ad is not ready on resume, MAX gets a 3000 ms expiry and Admob a 3000
                // ms suppression; their effect is handled inside those classes.
                maxSplashAd!!.setExpiryAfter(3_000L)
            }
        } else if (admobSplashAd != null) {
            if (isBackFromPaused) splashPending = false
            if (splashPending) return
            if (admobSplashAd!!.isReady) {
                admobSplashAd!!.show()
            } else if (isBackFromPaused) {
                admobSplashAd!!.suppress(3_000L)
            }
        }
    }

    override fun setAdListener(adListener: AdListener) {
        adListeners.setDelegate(adListener)
    }

    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        // Disabled types fail at once. Before adsReady, non-banner requests return without calling
        // the callback, and a banner request is queued.
        if (disabledAdTypes.contains(type)) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        if (!adsReady) {
            if (type == AdType.BANNER) bannerShowPending = true
            return
        }
        var ad: BaseBannerAd? = null
        when (type) {
            AdType.VIDEO -> {
                // The fakeRatio outcome from hasAd comes first and is used once; the chosen
                // interstitial is shown with isRewarded set.
                if (videoEcpmPending) {
                    videoEcpmPending = false
                    val interstitial = BaseBannerAd.select(interstitialAd, interstitialBackupAd) as AppLovinInterstitial?
                    if (interstitial?.isReady ?: false) {
                        interstitial!!.isRewarded = true
                        ad = interstitial
                    }
                }
                // Otherwise the bid comparison and fallback are worked out again here rather than
                // read from hasAd's flags, so the result can differ if readiness changed between
                // the calls.
                if (ad == null) {
                    val video = BaseBannerAd.select(videoAd, videoBackupAd)
                    ad = video
                    if (video?.isReady == true) {
                        if (highValueReplacesVideo) {
                            val interstitial = BaseBannerAd.select(interstitialAd, interstitialBackupAd) as AppLovinInterstitial?
                            if ((interstitial?.compareBidValue(video) ?: -1) > 0 && interstitial!!.isReady) {
                                interstitial.isRewarded = true
                                ad = interstitial
                            }
                        }
                    } else if (interstitialReplacesNotFill) {
                        val interstitial = BaseBannerAd.select(interstitialAd, interstitialBackupAd) as AppLovinInterstitial?
                        if (interstitial?.isReady ?: false) {
                            interstitial!!.isRewarded = true
                            ad = interstitial
                        }
                    }
                }
            }

            AdType.INTERSTITIAL -> ad = BaseBannerAd.select(interstitialAd, interstitialBackupAd)

            AdType.BANNER -> ad = bannerAd

            AdType.SPLASH -> ad = maxSplashAd ?: admobSplashAd

            AdType.NATIVE -> ad = nativeAd

            else -> {}
        }

        // A null ad fails the callback; a non-null ad is passed the callback through show even if
        // it is not ready.
        if (ad == null) {
            callback?.invoke(AdResult.FAIL)
        } else {
            ad.show(callback)
        }
    }

    override fun showBanner(position: Int) {
        // The position is stored even before adsReady, so preloadAds can apply it.
        bannerPosition = position
        if (adsReady) {
            bannerAd?.updateGravity(position)
        } else {
            bannerShowPending = true
        }
    }

    override fun showDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    override fun showNative(params: NativeAdParams) {
        nativeAd?.showAd(params)
    }

    /**
     * Only stops the SDK-ready config pass in tryInitSdk; splash display is not touched here.
     */
    override fun skipSplashAdOnce() {
        isSkipSplashOnce = true
    }
}
