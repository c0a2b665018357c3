/*
 * Holds the process-wide state and helpers behind the ad SDK wrapper: config strings loaded from
 * resources, network status, the current activity, a persisted user id and debug switches read
 * from system properties. loadConfig must run before the other setup functions, because they read
 * the config map and see empty strings until it is filled. init, initAdjust and initUmeng then set
 * up attribution, analytics and the data agent, and the Adjust and Umeng steps skip themselves
 * when their id is empty or "dummy". Network callbacks update networkConnected and notify
 * connectivityListeners, which lets deferredExecutor run queued work once the device is online.
 * Adjust attribution and the data agent meet through dataAgentReady and pendingAttribution, so the
 * tracker name is reported whichever of them finishes first.
 */
package com.ixtafen.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.text.TextUtils
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.sdkx.EventEndPoint
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import kotlin.concurrent.thread

internal var initialized = false
/**
 * Set only by the data agent's success callback; until then Adjust attribution is parked in
 * pendingAttribution instead of being reported.
 */
internal var dataAgentReady = false

/**
 * Last activity accepted by trackActivityCallbacks; reading it before any such activity was
 * created, started or resumed throws UninitializedPropertyAccessException.
 */
@SuppressLint("StaticFieldLeak")
lateinit var currentActivity: Activity
/**
 * Latest attribution that arrived before the data agent was ready; onInitSuccess reports its
 * tracker name.
 */
private var pendingAttribution: AdjustAttribution? = null

/**
 * Read once when this file's state is first initialized; either property set to 1, true or on
 * enables the mode.
 */
internal var testMode = "debug.sdkx.test".isSystemPropertyTrue()
        || "debug.ixtafen.test".isSystemPropertyTrue()
internal var logEnabled = "debug.sdkx.log".isSystemPropertyTrue()
        || "debug.ixtafen.log".isSystemPropertyTrue()
/**
 * Starts as true so work runs at once until monitorNetwork or a network callback says otherwise.
 */
internal var networkConnected = true
/**
 * Listeners receive the new connected state after each network change; a copy-on-write list lets
 * listeners be added while a notification loop is iterating.
 */
internal val connectivityListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

/**
 * Must stay below connectivityListeners: top-level properties initialize in declaration order, and
 * DeferredExecutor adds itself to that list from its constructor.
 */
internal val deferredExecutor: Executor = DeferredExecutor()
/**
 * Filled by loadConfig and putConfig; getConfigValue returns an empty string for any absent key.
 */
private val config = mutableMapOf<String, String>()

/**
 * Empty until loadUniqueId reads a stored id or, on a first run, the Adjust adid callback fires.
 */
internal var uniqueId = ""
/**
 * Compared with SdkXCore.channel: a channel equal to this value or to "Google Play" gets the
 * Google Play policy account and clickable policy links.
 */
internal var channel = "oversea"

/**
 * True when the manifest has no meta-data bundle or no string entry named APP_STORE; init then
 * hands the data agent a MetaInjectApplication wrapper instead of the application itself.
 */
private fun Context.lacksAppStoreMeta(): Boolean {
    val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    val metaData = appInfo.metaData
    return metaData == null || metaData.getString("APP_STORE") == null
}

/**
 * The value is lowercased first, so "TRUE" or "On" also count; an unreadable property comes back
 * from getSystemProperty as an empty string and gives false.
 */
private fun String.isSystemPropertyTrue(): Boolean {
    return listOf("1", "true", "on").contains(getSystemProperty(this).lowercase())
}

/**
 * Config values that are empty or equal to "dummy" count as unset, which is how each SDK setup
 * step decides to skip itself.
 */
internal fun String.isValid(): Boolean {
    return isNotEmpty() && this != "dummy"
}

internal val String.isNotValid: Boolean get() = !isValid()


/**
 * Messages reach logcat under the SdkX tag only when logEnabled is set or force is true.
 */
internal fun logInfo(msg: String, force: Boolean = false) {
    if (logEnabled || force) {
        Log.i("SdkX", msg)
    }
}

internal fun logError(msg: String, force: Boolean = false) {
    if (logEnabled || force) {
        Log.e("SdkX", msg)
    }
}

/**
 * Library flags and the stored unique id all live in this one private preferences file.
 */
internal fun Context.getPrefs(): SharedPreferences = getSharedPreferences(".ads", Context.MODE_PRIVATE)

/**
 * Looks up every listed key through ResourceStringLookup and stores the result, replacing any
 * value putConfig set earlier for the same key.
 */
internal fun Context.loadConfig() {
    "sdkX_videoId,sdkX_interstitialId,sdkX_bannerId,sdkX_splashId,sdkX_nativeId,sdkX_appId,sdkX_appKey,sdkX_appSecret,sdkX_adLtvKey,sdkX_mediaId,sdkX_admobId,sdkX_facebookId,sdkX_umengId,sdkX_umengPushSecret,sdkX_adjustId,sdkX_easId,sdkX_splashDesc,sdkX_splashTitle,sdkX_videoBizId,sdkX_interstitialBizId,sdkX_bannerBizId,sdkX_splashBizId,sdkX_amazon_appId,sdkX_amazon_bannerId,sdkX_amazon_bannerId2,sdkX_hotInterstitialId,sdkX_admob_splashId,sdkX_mintegral_appId,sdkX_mintegral_appKey,sdkX_pangle_appId,sdkX_ixtafen_app_id,sdkX_account,sdkX_custom_account,sdkX_custom_email,sdkX_single_activity,sdkX_policy_checkbox,sdkX_initAdUnitIds,sdkX_anti_addiction,sdkX_max_cmp,sdkX_policy_url,sdkX_terms_url,sdkX_ads_revenue_not_track,sdkX_adjustTracker,sdkX_check_app_update,sdkX_facebookToken,sdkX_ixtafen_app_secret,sdkX_delay_init,sdkX_videoId2,sdkX_interstitialId2".split(",")
        .forEach {
            config[it] = ResourceStringLookup(this).getStringByName(it)
        }
    // Without an explicit setting, a game engine on the classpath means a single-activity app
    if (config["sdkX_single_activity"]!!.isNotValid) {
        var foundEngine = false
        for (name in listOf(
            "com.unity3d.player.UnityPlayer",
            "org.cocos2dx.lib.Cocos2dxActivity",
            "org.egret.egretnativeandroid.EgretNativeAndroid"
        )) {
            // Class.forName throws when the engine class is absent; safeRun swallows that, so
            // foundEngine stays false and the loop tries the next name.
            safeRun {
                Class.forName(name)
                foundEngine = true
            }
            if (foundEngine) {
                break
            }
        }
        // Stored as "true" or "false" so init can read it back with toBoolean.
        config["sdkX_single_activity"] = foundEngine.toString()
    }
    observeProcessLifecycle()
}

/**
 * Each tracker is added only when its SDK id is configured.
 */
private fun Application.registerLifecycleCallbacks() {
    if (getConfigValue("sdkX_adjustId").isValid()) {
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }
    if (getConfigValue("sdkX_umengId").isValid()) {
        registerActivityLifecycleCallbacks(UmengLifecycleTracker())
    }
}

private fun Application.trackActivityCallbacks() {
    // Keeps currentActivity pointing at the latest accepted activity that was created, started or
    // resumed; pause and destroy events leave it unchanged, so it can still hold a finished
    // activity.
    registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {

        // Activities of ad networks and platform SDKs are never taken as the current activity
        private val blockedPrefixes = listOf(
            "com.bytedance", "com.mbridge", "com.anythink", "cn.com.chinatelecom",
            "cn.m4399", "com.kwad", "com.qq", "com.ss.android", "com.tencent",
            "com.huawei", "com.baidu", "com.google", "com.android", "com.applovin",
            "com.chartboost", "com.inmobi", "com.facebook", "com.vungle", "com.smaato",
            "com.adcolony", "com.ironsource", "com.fyber", "com.unity3d", "com.alxad",
            "com.amazon", "net.pubnative.lite", "sg.bigo.ads", "io.bidmachine", "com.renlarix"
        )

        // Matching uses contains rather than startsWith, so a class name that holds a blocked
        // prefix anywhere, such as com.example.com.google.Foo, is also skipped.
        private fun checkActivity(activity: Activity) {
            val name = activity.javaClass.name
            for (prefix in blockedPrefixes) {
                if (name.contains(prefix)) return
            }
            currentActivity = activity
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            checkActivity(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            checkActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            checkActivity(activity)
        }
    })
}

/**
 * Seeds networkConnected from the currently active network, then keeps it current through a
 * callback on a default NetworkRequest.
 */
internal fun Context.monitorNetwork() {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val active = manager.activeNetworkInfo
    networkConnected = active != null && active.isConnected
    manager.registerNetworkCallback(
        NetworkRequest.Builder().build(),
        object : ConnectivityManager.NetworkCallback() {
            // Tracks every network reported available, so losing one does not mark the device
            // offline while another remains: with Wi-Fi and cellular both up, losing Wi-Fi leaves
            // cellular in the set and networkConnected stays true.
            private val availableNetworks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                availableNetworks.add(network)
                networkConnected = true
                // Listeners, including DeferredExecutor's flush, run synchronously inside this
                // callback.
                connectivityListeners.forEach { it(true) }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                availableNetworks.remove(network)
                networkConnected = availableNetworks.isNotEmpty()
                connectivityListeners.forEach { it(networkConnected) }
            }
        }
    )
}

/**
 * Catches every Throwable, including errors such as NoClassDefFoundError from an absent SDK, logs
 * it and then runs fallback; an exception thrown by fallback itself is not caught.
 */
internal fun safeRun(fallback: () -> Unit = NoOpAction, action: () -> Unit) {
    try {
        action()
    } catch (e: Throwable) {
        e.printStackTrace()
        logInfo(e.message.toString())

        fallback()
    }
}

/**
 * Overrides a single config entry; a later loadConfig overwrites any key it reads.
 */
internal fun putConfig(key: String, value: String) {
    config[key] = value
}

/**
 * A stored id wins; on a first run the id is filled asynchronously by Adjust.getAdid, so uniqueId
 * stays empty until that callback calls storeUniqueId.
 */
private fun Context.loadUniqueId() {
    val prefs = getPrefs()
    if (!prefs.contains("sdkx_uniqueId")) {
        Adjust.getAdid { adid ->
            storeUniqueId(prefs, adid)
        }
    } else {
        uniqueId = prefs.getString("sdkx_uniqueId", "")!!
    }
}

private fun storeUniqueId(prefs: SharedPreferences, adid: String?) {
    logInfo("adjust adid $adid")
    // A null or empty adid falls back to a random UUID, which is then reported and persisted as
    // adjust_id just like a real adid.
    uniqueId = if (adid.isNullOrEmpty()) UUID.randomUUID().toString() else adid
    SdkXCore.setUserProperty(EventEndPoint.YF, "adjust_id", uniqueId)
    prefs.edit {
        putString("sdkx_uniqueId", uniqueId)
    }
}

/**
 * Installs a click handler on the builder's links only for Google Play style channels with an
 * account configured, then shows the dialog in every case.
 */
internal fun PolicyDialog.PolicyDialogBuilder.showPolicyLinks(
    activity: Activity?
) {
    // Needs either an explicit account or both a custom account and a custom email; && binds
    // tighter than ||, so sdkX_account alone is enough.
    val useViewModels = getConfigValue("sdkX_account").isValid()
            || getConfigValue("sdkX_custom_account").isValid() && getConfigValue("sdkX_custom_email").isValid()
    val shouldAttach = listOf("Google Play", channel).contains(SdkXCore.channel)
    if (shouldAttach && useViewModels) {
        setSpanHandler { link ->
            object : URLSpan(link.url) {
                private var lastClickTime = 0L

                override fun onClick(widget: View) {
                    // Ignores a click within 500 ms of the last handled one, measured on the
                    // monotonic elapsedRealtime clock.
                    if (SystemClock.elapsedRealtime() - lastClickTime > 500) {
                        val ctx = activity ?: widget.context
                        if (ctx is Activity) {
                            // Any link URL containing "term" opens the terms; every other link
                            // opens the privacy policy.
                            if (!link.url.contains("term")) {
                                SdkXCore.showPrivatePolicy(ctx)
                            } else {
                                SdkXCore.showTerms(ctx)
                            }
                        } else {
                            // Without an Activity context, the built-in full-screen WebView dialog
                            // is used instead.
                            showPolicyDialog(widget.context, !link.url.contains("term"))
                        }
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                }
            }
        }
    }
    show2()
}

/**
 * Posts to the context's main executor because views must be built and the dialog shown on the
 * main thread, while callers may be on any thread.
 */
internal fun showPolicyDialog(context: Context, privatePolicy: Boolean) {
    ContextCompat.getMainExecutor(context).execute {
        buildPolicyDialog(context, privatePolicy)
    }
}

private fun buildPolicyDialog(context: Context, privatePolicy: Boolean) {
    val rootView = FrameLayout(context)
    val isZhibo = SdkXCore.channel == "zhibo"
    // On the zhibo channel an app style named ZhiboFullScreenDialog is used when present;
    // getIdentifier returns 0 for a missing name, which falls back to the library style.
    val themeRes = if (isZhibo) {
        context.resources.getIdentifier("ZhiboFullScreenDialog", "style", context.packageName)
            .takeIf { it != 0 } ?: R.style.SdkX_FullScreenDialog
    } else {
        R.style.SdkX_FullScreenDialog
    }
    val dialog = if (isZhibo) {
        AppCompatDialog(context, themeRes).apply {
            setContentView(rootView)
        }
    } else {
        AlertDialog.Builder(context, R.style.SdkX_FullScreenDialog)
            .setView(rootView)
            .create()
    }

    val webview = WebView(context)
    // 1 selects the privacy policy, 2 the terms
    val builder = EwPolicySDK.newPrivacyBuilder(context)
        .setDocumentType(if (privatePolicy) 1 else 2)
    val useGpAccount = listOf("Google Play", channel).contains(SdkXCore.channel)
    // An explicit sdkX_account must exactly match a PolicyAccount constant name, or valueOf throws
    // IllegalArgumentException; without it, the channel picks between GP_IXTAFEN and
    // MAINLAND_CHINA.
    if (getConfigValue("sdkX_account").isValid()) {
        builder.setAccount(
            EwPolicySDK.PolicyAccount.valueOf(getConfigValue("sdkX_account")))
    } else {
        val customAccount = getConfigValue("sdkX_custom_account")
        // A custom account also needs a custom email; both go to setAccountInfo, whose third
        // argument is false for Google Play channels and true otherwise.
        if (customAccount.isValid() && getConfigValue("sdkX_custom_email").isValid()) {
            builder.setAccount(
                if (useGpAccount) EwPolicySDK.PolicyAccount.GP_IXTAFEN else EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
            if (useGpAccount) {
                builder.setAccountInfo(
                    customAccount,
                        getConfigValue("sdkX_custom_email"), false
                )
            } else {
                builder.setAccountInfo(
                    customAccount,
                        getConfigValue("sdkX_custom_email"), true
                )
            }
        } else {
            builder.setAccount(
                if (useGpAccount) EwPolicySDK.PolicyAccount.GP_IXTAFEN else EwPolicySDK.PolicyAccount.MAINLAND_CHINA)

            logInfo("policy account not set, default value used")
        }
    }
    val policyHtml = builder.build()
    // The built policy HTML is loaded inline as UTF-8 with no base URL and no history URL.
    webview.loadDataWithBaseURL(
        null, policyHtml, "text/html; charset=utf-8", "utf-8", null
    )
    rootView.addView(
        webview, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )
    )

    val closeButton = ImageButton(context).apply {
        setBackgroundResource(R.drawable.sdkx_close)
        setOnClickListener { dialog.dismiss() }
    }
    rootView.addView(
        closeButton, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.RIGHT or Gravity.TOP
            // 16 dp converted to pixels; at a density of 2.75 this gives 44 px for the top and
            // right margins.
            val margin = (16 * context.resources.displayMetrics.density).toInt()
            topMargin = margin
            rightMargin = margin
        })
    dialog.show()
}

/**
 * Hashes each signing certificate with the SHA message digest and Base64-encodes the result;
 * sorting makes the space-joined string independent of certificate order, and an exception leaves
 * only what was collected before it.
 */
private fun Context.computeSignatureHash(): String {
    val hashes = mutableListOf<String>()
    try {
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        // On Android P and later an empty legacy signature list is replaced by the signers from
        // GET_SIGNING_CERTIFICATES; older versions keep the legacy list.
        val sigList = if (info.signatures == null || info.signatures!!.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageManager.getPackageInfo(
                    packageName, PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo!!.apkContentsSigners
            } else info.signatures
        } else info.signatures
        sigList?.forEach {
            val digest = MessageDigest.getInstance("SHA")
            digest.update(it.toByteArray())
            hashes.add(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
        }
        hashes.sort()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return hashes.joinToString(" ")
}

/**
 * The report is posted 500 ms later on the main thread and the flag is written only after it, so a
 * process that dies before then repeats the report on the next launch.
 */
internal fun Context.trackAutoEventsOnce() {
    val prefs = getPrefs()
    if (!prefs.getBoolean("hasTrackAutoEvents2", false)) {
        Handler(Looper.getMainLooper()).postDelayed({
            trackAutoEvents()
        }, 500)
    }
}

private fun Context.trackAutoEvents() {
    reportRamInfo()

    getPrefs().edit {
        putBoolean("hasTrackAutoEvents2", true)
    }
}

/**
 * Reports totalMem as the ram user property: 3800 MB becomes 3800 / 512 = 7 by integer division,
 * times 0.5, giving "3.5GB".
 */
private fun Context.reportRamInfo() {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memInfo = ActivityManager.MemoryInfo()
    manager.getMemoryInfo(memInfo)

    // Total RAM rounded down to half gigabytes
    SdkXCore.setUserProperty(
        EventEndPoint.YF, "ram", (((memInfo.totalMem / 1024.0 / 1024)
                .toInt() / 512) * 0.5).toString() + "GB"
    )
}

internal fun addConnectivityListener(listener: (Boolean) -> Unit) {
    connectivityListeners.add(listener)
}

/**
 * Reads the TCF purpose consent string, where character i holds the consent for purpose i+1 as '0'
 * or '1', and forwards Google DMA flags to Adjust.
 */
internal fun Context.updateAdPersonalization(inEea: Boolean) {
    val regionChanged = !inEea
    val purposes = PreferenceManager.getDefaultSharedPreferences(this)
        .getString("IABTCF_PurposeConsents", "")!!
    var canShowPersonalizedAds = true
    var canShowAds = false
    // Needs at least 7 characters to read index 6; for "1111001", personalization checks indexes 2
    // and 3 (both 1, granted) and ad user data checks indexes 0 and 6 (both 1, granted).
    if (purposes.isNotEmpty() && purposes.length > 6) {
        canShowPersonalizedAds = purposes[2] == '1' && purposes[3] == '1'
        canShowAds = purposes[0] == '1' && purposes[6] == '1'
        val thirdPartySharing = AdjustThirdPartySharing(null)
        thirdPartySharing.addGranularOption(
            "google_dma", "eea", if (inEea) "1" else "0"
        )

        thirdPartySharing.addGranularOption(
            "google_dma", "ad_personalization",
            if (canShowPersonalizedAds) "1" else "0"
        )

        thirdPartySharing.addGranularOption(
            "google_dma",
            "ad_user_data",
            if (canShowAds) "1" else "0"
        )
        Adjust.trackThirdPartySharing(thirdPartySharing)
    } else if (regionChanged) {
        val thirdPartySharing = AdjustThirdPartySharing(null)
        thirdPartySharing.addGranularOption(
            "google_dma", "eea", "0"
        )

        thirdPartySharing.addGranularOption(
            "google_dma", "ad_personalization", "1"
        )

        thirdPartySharing.addGranularOption(
            "google_dma", "ad_user_data", "1"
        )
        Adjust.trackThirdPartySharing(thirdPartySharing)
    }

    val prefs = getPrefs()
    // Written only the first time, so later calls never change the stored value; an EEA user with
    // no consent string stores true.
    if (!prefs.contains("sdkx_ad_personal")) {
        prefs.edit {
            putBoolean("sdkx_ad_personal", canShowPersonalizedAds)
        }
    }
}

/**
 * Returns the cached state only; when offline it also shows the policy SDK's auth dialog on the UI
 * thread.
 */
internal fun Activity.checkNetworkConnected(): Boolean {
    val connected = networkConnected
    if (!connected) {
        runOnUiThread {
            showPolicy()
        }
    }
    return connected
}

internal fun trackUserProperty(key: String, value: Any) {
    // first_channel is sent with set-once semantics so the earliest value is kept; every other key
    // overwrites its previous value.
    if (key == "first_channel") {
        YFDataAgent.trackUserSetOnce(mapOf(key to value))
    } else {
        YFDataAgent.trackUserSet(mapOf(key to value))
    }
}

private fun Activity.showPolicy() {
    val builder = EwPolicySDK.newAuthDialogBuilder(this)
    builder.show2()
}

private fun Context.observeProcessLifecycle() {
    ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver())
}

internal fun Context.resumeSdks() {
    if (getConfigValue("sdkX_adjustId").isValid()) {
        Adjust.onResume()
    }
    if (getConfigValue("sdkX_umengId").isValid()) {
        MobclickAgent.onResume(this)
    }
}

/**
 * Absent keys, including every key before loadConfig runs, read as an empty string and so are not
 * valid.
 */
internal fun getConfigValue(name: String): String {
    return config[name].orEmpty()
}

/**
 * Calls the hidden android.os.SystemProperties.get(String) through reflection; any failure is
 * printed and yields an empty string.
 */
internal fun getSystemProperty(key: String) = try {
    val method = Class.forName("android.os.SystemProperties").getMethod(
        "get",
        String::class.java
    )
    method.invoke(null, key).toString()
} catch (e: Exception) {
    e.printStackTrace()
    ""
}

internal fun Context.initAdjust(
    cb: ((AdjustAttribution) -> Unit)? = null
) {
    // Adjust setup runs only with an Adjust id; the sandbox environment is chosen in test mode,
    // and verbose logging in test or log mode.
    if (getConfigValue("sdkX_adjustId").isValid()) {
        val config = AdjustConfig(
            this, getConfigValue("sdkX_adjustId"),
            if (testMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        if (testMode || logEnabled) {
            config.setLogLevel(LogLevel.VERBOSE)
        }
        val tracker = getConfigValue("sdkX_adjustTracker")
        if (tracker.isValid()) {
            config.setDefaultTracker(tracker)
        }
        // The caller's callback runs first; the tracker name then goes to the data agent if it is
        // ready, or waits in pendingAttribution for onInitSuccess.
        config.setOnAttributionChangedListener { attribution ->
            cb?.invoke(attribution)
            if (dataAgentReady) {
                if (!TextUtils.isEmpty(attribution.trackerName)) {
                    SdkXCore.setUserProperty(
                        EventEndPoint.YF, "adjust_tracker_name", attribution.trackerName
                    )
                }
            } else {
                // Reported once the data agent has finished initializing
                pendingAttribution = attribution
            }
        }
        val facebookId = getConfigValue("sdkX_facebookId")
        if (facebookId.isValid()) {
            config.setFbAppId(facebookId)
        }
        Adjust.initSdk(config)
    }

    val app = applicationContext as Application
    // Registered even without an Adjust id, since the Umeng tracker has its own check.
    app.registerLifecycleCallbacks()

    // An activity that is already resumed has passed the onResume these new callbacks would catch,
    // so the configured SDKs are resumed by hand.
    if (this is AppCompatActivity) {
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            resumeSdks()
        }
    }
}

/**
 * Call after loadConfig; reads the stored or Adjust-provided unique id, optionally prepares IMEI,
 * OAID and Umeng remote config, pre-initializes Umeng, and starts activity tracking and the data
 * agent as requested.
 */
internal fun init(
    application: Application,
    trackLifecycle: Boolean,
    autoTrackAuto: Boolean,
    initAgent: Boolean,
) {
    application.loadUniqueId()
    if (trackLifecycle) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        val umCconfig = UMRemoteConfig.getInstance()
        val configSettings = RemoteConfigSettings.Builder()
            .setAutoUpdateModeEnabled(true)
            .build()
        umCconfig.setConfigSettings(configSettings)
    }
    getConfigValue("sdkX_umengId").let {
        if (it.isValid()) {
            UMConfigure.preInit(application, it, SdkXCore.channel)
        }
    }

    // String.toBoolean is true only for "true" in any case, so any other value leaves
    // multi-activity tracking on.
    if (autoTrackAuto && !getConfigValue("sdkX_single_activity").toBoolean()) {
        application.trackActivityCallbacks()
    }
    if (initAgent) {
        initDataAgent(
            if (application.lacksAppStoreMeta()) MetaInjectApplication(application) else application
        )
    }
}

fun Context.initUmeng() {
    if (getConfigValue("sdkX_umengId").isValid()) {
        // Runs on a new background thread after recording policy consent as granted; the push
        // secret is passed only when configured, otherwise null.
        thread {
            UMConfigure.submitPolicyGrantResult(this, true)
            UMConfigure.init(
                this,
                getConfigValue("sdkX_umengId"),
                SdkXCore.channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                if (getConfigValue("sdkX_umengPushSecret").isValid()) {
                    getConfigValue("sdkX_umengPushSecret")
                } else null
            )
        }
    }
}

/**
 * Debug logging is on in test or log mode; the success callback marks the agent ready and reports
 * everything that was waiting for it.
 */
internal fun initDataAgent(context: Context) {
    if (logEnabled || testMode) YFDataAgent.setLogSwitch(true)
    YFDataAgent.init(context, object : AcquInitCallBack {
        override fun onInitFailed(errorMsg: String) {
            logError("YFDataAgent onInitFailed $errorMsg")
        }

        override fun onInitSuccess() {
            logInfo("YFDataAgent onInitSuccess")
            dataAgentReady = true
            pendingAttribution?.let {
                if (!TextUtils.isEmpty(it.trackerName)) {
                    SdkXCore.setUserProperty(
                        EventEndPoint.YF, "adjust_tracker_name", it.trackerName
                    )
                }
            }
            // The flag is written before the properties, so first_channel and latest_channel are
            // set only on the first successful init until app data is cleared.
            if (!context.getPrefs().getBoolean("hasSetChannel", false)) {
                context.getPrefs().edit {
                    putBoolean("hasSetChannel", true)
                }
                val channel = SdkXCore.channel

                SdkXCore.setUserProperty(
                    EventEndPoint.YF, "first_channel", channel
                )
                SdkXCore.setUserProperty(
                    EventEndPoint.YF, "latest_channel", channel
                )
            }
            // Sent on every successful init, unlike the channel properties.
            SdkXCore.setUserProperty(EventEndPoint.YF, "sign_hash", context.computeSignatureHash())
        }
    })
}

internal fun logDebug(msg: String) = logInfo(msg)

internal fun log(msg: String) = logInfo(msg)

/** Runs [action], logging instead of throwing. */
internal fun runSafely(action: () -> Unit) = safeRun(action = action)

/** Runs an SDK call; a missing SDK class or a failure is logged instead of thrown. */
internal fun runOnSdk(action: () -> Unit) = safeRun(action = action)

/** Sets up Amazon APS; on any failure runs [onFail] so the banner goes without it. */
internal fun runAmazonSetup(onFail: () -> Unit, action: () -> Unit) = safeRun(onFail, action)

internal fun isDebugMode() = testMode || logEnabled

/** A MAX unit id is a configured one. */
internal fun isMaxUnitId(adUnitId: String) = adUnitId.isValid()

/** [String.isValid] for values that may be absent. */
@JvmName("isValidOrAbsent")
internal fun isValid(s: String?) = s != null && s.isValid()
