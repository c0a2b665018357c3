/*
 * The host app calls initSdk from its Application and then launchFlow from its first activity.
 * initSdk starts AppLovin and queues the card and purchase setup. launchFlow runs the requested
 * launch steps in order and ends by calling AdsComponent2.init and showing the splash. Launch work
 * that needs AppLovin before it has finished waits in pendingInitCallback, which the AppLovin
 * completion callback runs once. Readiness flags gate each endpoint. Consent uses AppLovin's own
 * terms flow when sdkX_max_cmp is true, and the in-app policy screen otherwise.
 */
package com.ixtafen.ads

import ad.card3.AdManagerFactory as AdCard
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.ixtafen.dialog.rate.RateDialog
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.yifants.sdk.purchase.GIAPConfig
import com.yifants.sdk.purchase.PurchaseManager
import feedback.ui.FeedbackDialogs
import java.util.concurrent.CopyOnWriteArrayList
import ui.callback.ExitActionCallback
import config.AppConfig

/**
 * Core [SdkXComponent] implementation: sets up AppLovin MAX, the analytics endpoints
 * (Firebase, Umeng, YF, Adjust) and the launch flow, and holds back events until
 * their endpoint is ready.
 * @see [SdkXComponent]
 */
@SuppressLint("StaticFieldLeak")
object SdkXCore : SdkXComponent {
    private lateinit var app: Application
    /**
     * Holds a single deferred action, set by showPolicy or runLaunchChain while AppLovin is still
     * starting; the AppLovin completion callback runs it once and clears it. A later assignment
     * replaces an earlier one.
     */
    private var pendingInitCallback: (() -> Unit)? = null
    /**
     * Set only in the AppLovin completion callback, and set before pendingInitCallback runs, so
     * the code that callback triggers sees it as true.
     */
    @Volatile
    private var sdkInitialized = false
    /**
     * Cleared when the in-app policy screen is shown in this run, so runLaunchChain then skips the
     * enableAdFlow call on the main executor.
     */
    private var enableRateFlow = true
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * True once showPolicy has taken the in-app policy route; runLaunchChain then leaves analytics
     * setup to showPolicy instead of doing it itself.
     */
    private var policyFlowStarted: Boolean = false
    /**
     * Reported to the launchFlow callback on success; it holds the first requested action, not the
     * last one run.
     */
    private var launchAction = LaunchAction.SHOW_POLICY
    @Volatile
    private var adCardReady = false
    /**
     * True when the sdkX_max_cmp config value reads "true", ignoring case; selects AppLovin's
     * consent flow over the in-app policy screen.
     */
    @Volatile
    private var policyRequired = false
    /**
     * Captures whether AppLovin consent was still unaccepted when initSdk ran; runLaunchChain then
     * starts the YF data agent itself and replays the queued YF events.
     */
    @Volatile
    private var needsPolicyAccept = false
    /**
     * umengReady turns true only in flushPendingEvents(UMENG). umengIdReady means an Umeng id is
     * configured; without one, Umeng events are dropped instead of queued.
     */
    @Volatile
    private var umengReady = false
    @Volatile
    private var umengIdReady = false
    /**
     * Starts true, so Adjust events are sent at once unless something else clears it.
     */
    @Volatile
    private var adjustReady = true
    /**
     * Set when the remote config fetch succeeds, or through setInitReady; runWhenReady waits on
     * it.
     */
    @Volatile
    private var initReady = false
    private var initExtraCallback: (() -> Unit)? = null
    // events and user properties held back until their endpoint is ready
    private val pendingEvents = CopyOnWriteArrayList<CacheEvent>()
    /**
     * Replaced by the APP_STORE manifest meta-data value in initSdk, if that value is present.
     */
    private var channelName = "Google Play"

    override val channel: String
        get() = channelName

    /**
     * Stays false until the background task in initSdkXIds has finished initWithAppId.
     */
    override fun hasAdCard(): Boolean {
        return adCardReady && AdCard.hasAd(currentActivity)
    }

    /**
     * Does nothing before the card is ready. Otherwise it copies each parameter into AdCard on the
     * UI thread just before the show attempt.
     */
    override fun showAdCard(eventParams: Map<String, Any?>) {
        if (adCardReady) {
            currentActivity.runOnUiThread {
                eventParams.forEach { (k, v) ->
                    AdCard.putParam(k, v)
                }
                AdCard.tryShowAd(currentActivity)
            }
        }
    }

    /**
     * Some internal keys are answered from AdsComponent2 flags as "true" or "false" instead of
     * remote config.
     */
    override fun getOnlineParam(key: String): String {
        if (key == "sdkXInternal_isReplaceNotFillVideoToInterstitial") return AdsComponent2.isVideoFallbackShown.toString()
        if (key == "sdkXInternal_isHighValueInterstitialReplaceVideo") return AdsComponent2.isVideoEcpmShown.toString()
        // For "banner_sdkXInternal_initWithFeature" the feature is the text before the first
        // underscore, "banner". The init runs later on the UI thread, and "" is returned at once.
        if (key.contains("sdkXInternal_initWithFeature")) {
            (currentActivity).runOnUiThread {
                val feature = key.split("_").first()
                AdsComponent2.initWithFeature(currentActivity, feature)
            }
            return ""
        }

        // An empty ecpm-layer value, which includes any read made while Firebase is not set up,
        // makes AdsComponent2 skip the splash once.
        return getRemoteParam(key).also {
            if (key == "videoEcpmLayers" || key == "interstitialEcpmLayers") {
                if (it.isEmpty()) AdsComponent2.isSkipSplashOnce = true
            }
        }
    }

    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        when (endPoint) {
            // The value is stringified; nothing is recorded while Firebase has not been set up in
            // launchFlow.
            EventEndPoint.FIREBASE -> firebaseAnalytics?.setUserProperty(key, value.toString())

            EventEndPoint.YF -> {
                // Queued as a non-event CacheEvent carrying the value, so flushPendingEvents later
                // replays it through setUserProperty.
                if (dataAgentReady) trackUserProperty(key, value)
                else pendingEvents.add(CacheEvent(false, endPoint, key, null, value))
            }

            else -> Unit // do nothing
        }
    }

    override fun trackEvent(endPoint: EventEndPoint, key: String, map: Map<String, Any?>?) {
        when (endPoint) {
            // A null map still logs the event, with an empty Bundle.
            EventEndPoint.FIREBASE -> firebaseAnalytics?.logEvent(key, if (map == null) Bundle() else toBundle(*map.toList().toTypedArray()))
            EventEndPoint.UMENG -> {
                // Without a configured Umeng id the event is discarded. With one, it is queued
                // until flushPendingEvents(UMENG) marks Umeng ready.
                if (umengIdReady) {
                    if (umengReady) if (map != null && map.isNotEmpty()) MobclickAgent.onEventObject(app, key, map) else MobclickAgent.onEvent(app, key)
                    else pendingEvents.add(CacheEvent(true, endPoint, key, map))
                }
            }
            EventEndPoint.YF -> {
                if (dataAgentReady) YFDataAgent.trackEvents(key, map)
                else pendingEvents.add(CacheEvent(true, endPoint, key, map))
            }
            EventEndPoint.ADJUST -> {
                if (adjustReady) {
                    val adjustEvent = AdjustEvent(key)
                    if (map != null) {
                        if (map.containsKey("revenue")) adjustEvent.setRevenue(map["revenue"].toString().toDouble(), "USD")
                        // The partner and callback entries use "name@value" form, so "level@5"
                        // adds the parameter level = 5.
                        if (map.containsKey("partner")) map["partner"].toString().split("@").let {
                            adjustEvent.addPartnerParameter(it[0], it[1])
                        }
                        if (map.containsKey("callback")) map["callback"].toString().split("@").let {
                            adjustEvent.addCallbackParameter(it[0], it[1])
                        }
                    }
                    Adjust.trackEvent(adjustEvent)
                } else {
                    pendingEvents.add(CacheEvent(true, endPoint, key, map))
                }
            }
            else -> Unit // do nothing
        }
    }

    /**
     * Needs an AppCompatActivity as the current activity and valid app id and secret config
     * values; otherwise it only logs an error.
     */
    override fun showFeedback() {
        val activity = currentActivity
        if (activity !is AppCompatActivity) {
            logError("currentActivity is not AppCompatActivity")
            return
        }

        val app_id = getConfigValue("sdkX_ixtafen_app_id")
        val app_secret = getConfigValue("sdkX_ixtafen_app_secret")
        if (!isValid(app_id) || !isValid(app_secret)) {
            logError("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }
        // The version name is passed to the feedback dialog, which is then shown on the UI thread.
        val currentVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        activity.runOnUiThread { showFeedbackDialog(activity, currentVersion, app_id, app_secret) }
    }

    override fun showRateDialog(activity: Activity, canSkip: Boolean, threshold: Int, callback: ((Int) -> Unit)?) {
        if (activity !is AppCompatActivity) {
            logError("activity is not AppCompatActivity")
            return
        }

        val app_id = getConfigValue("sdkX_ixtafen_app_id")
        val app_secret = getConfigValue("sdkX_ixtafen_app_secret")
        if (!isValid(app_id) || !isValid(app_secret)) {
            logError("miss ixtafen_app_id or ixtafen_app_secret")
            return
        }
        // The popup event is sent to YF, or queued for it, before the dialog is shown.
        trackEvent(EventEndPoint.YF, "popup_window", mapOf("popup_id" to "rate"))
        activity.runOnUiThread { showRateDialogNow(activity, app_id, app_secret, canSkip, threshold, callback) }
    }

    override fun showTerms(activity: Activity) {
        // The external terms page opens only in consent mode with a terms URL set. If no browser
        // resolves the intent, nothing opens. In every other case the built-in policy dialog is
        // shown.
        if (policyRequired && isValid(getConfigValue("sdkX_terms_url"))) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getConfigValue("sdkX_terms_url"))).takeIf { it.resolveActivity(activity.packageManager) != null }
            if (intent != null) activity.startActivity(intent)
        } else {
            showPolicyDialog(activity, false)
        }
    }

    /**
     * In consent mode the policy URL opens externally; otherwise showPolicyDialog is called with
     * true, where showTerms passes false.
     */
    override fun showPrivatePolicy(activity: Activity) {
        if (policyRequired) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getConfigValue("sdkX_policy_url"))).takeIf { it.resolveActivity(activity.packageManager) != null }
            if (intent != null) activity.startActivity(intent)
        } else {
            showPolicyDialog(activity, true)
        }
    }

    override fun getUniqueId(): String {
        return uniqueId
    }

    override fun checkNetworkAvailable(activity: Activity): Boolean {
        return activity.checkNetworkConnected()
    }

    /**
     * Verifies the purchase through the SDK.
     *
     * @param purchase The [Purchase] object containing details of the transaction to be verified.
     */
    override fun verifyPurchase(purchase: Purchase) {
        // The purchase type is passed as its lowercased name, followed by the purchase fields and
        // a null final argument.
        PurchaseManager.getInstance().verifyPurchase(
            purchase.type.toString().lowercase(),
            purchase.skuId,
            purchase.price,
            purchase.priceMicros,
            purchase.currencyCode,
            purchase.orderId,
            purchase.purchaseToken,
            purchase.purchaseTime,
            null
        )
    }

    /*----------------------SDK-START--------------------------*/
    fun getInitialized() = initReady

    /**
     * Runs the call at once if remote config is already active. Otherwise it keeps only this call,
     * replacing any earlier pending one, until the fetch succeeds.
     */
    fun runWhenReady(call: () -> Unit) {
        if (initReady) call()
        else initExtraCallback = call
    }

    fun setInitReady(ready: Boolean) {
        initReady = ready
    }

    fun getRemoteParam(key: String): String {
        // Returns "" until launchFlow has created firebaseAnalytics.
        return if (firebaseAnalytics == null) "" else FirebaseRemoteConfig.getInstance().getString(key)
    }

    override fun showRateDialog(activity: Activity, canSkip: Boolean) {
        // A threshold of -1 makes showRateDialogNow keep the builder's default threshold.
        showRateDialog(activity, canSkip, -1)
    }

    fun initSdk(context: Application) {
        app = context
        context.loadConfig()
        context.monitorNetwork()
        // An APP_STORE meta-data entry sets both this object's channel and the package-level
        // channel.
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        if (metaData?.containsKey("APP_STORE") == true) {
            channelName = metaData.get("APP_STORE").toString()
            com.ixtafen.ads.channel = channelName
        }
        policyRequired = getConfigValue("sdkX_max_cmp").toBoolean()
        umengIdReady = isValid(getConfigValue("sdkX_umengId"))
        // AppLovin settings are built before initializeSdk. The creative debugger stays on only in
        // test mode, and the ad unit ids are applied only when getAdUnitIds returns a list.
        val sdkSettings = AppLovinSdkSettings(context)
        sdkSettings.isExceptionHandlerEnabled = false
        if (!testMode) sdkSettings.isCreativeDebuggerEnabled = false
        getAdUnitIds(context)?.let { ids ->
            sdkSettings.initializationAdUnitIds = ids
        }
        if (policyRequired) {
            sdkSettings.termsAndPrivacyPolicyFlowSettings.isEnabled = true
            sdkSettings.termsAndPrivacyPolicyFlowSettings.privacyPolicyUri = Uri.parse(getConfigValue("sdkX_policy_url"))
            getConfigValue("sdkX_terms_url").takeIf { isValid(it) }?.let { url ->
                sdkSettings.termsAndPrivacyPolicyFlowSettings.termsOfServiceUri = Uri.parse(url)
            }
            // Test mode forces the GDPR geography so the consent flow can be checked from any
            // region.
            if (testMode) sdkSettings.termsAndPrivacyPolicyFlowSettings.debugUserGeography = AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
        }
        // Consent counts as pending when consent mode is on and "isAcceptPolicy2" has not been
        // saved yet.
        val policyPending = policyRequired && !context.getPrefs().getBoolean("isAcceptPolicy2", false)
        needsPolicyAccept = policyPending
        // initSdkXIds runs right after initSdk when no consent is pending. With a pending consent
        // it runs from the AppLovin callback instead.
        val init = {
            initSdkXIds(context)
        }
        AppLovinSdk.getInstance(sdkSettings, context).also {
            it.mediationProvider = "max"
        }.initializeSdk { configuration ->
            // with a pending consent the ad card waits for AppLovin
            if (policyPending) init.invoke()
            // Ad personalization is updated from whether AppLovin places the user in the GDPR
            // region.
            context.updateAdPersonalization(configuration.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR)
            sdkInitialized = true
            pendingInitCallback?.invoke()
            pendingInitCallback = null
            // The broadcast is limited to this app's own package.
            context.sendBroadcast(Intent("APPLOVIN_INITIALIZED").apply { setPackage(context.packageName) })
            logInfo("AppLovinSdk inited")
        }
        init(context, false, true, !policyPending)
        if (logEnabled || testMode) GIAPConfig.setDebugAble(true)
        context.initAdjust()
        if (!policyPending) init.invoke()
    }

    override fun launchFlow(activity: AppCompatActivity, actions: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit) {
        currentActivity = activity
        // A null list runs only the policy step. An empty list runs no steps and keeps the earlier
        // launchAction.
        val actionList = actions ?: listOf(LaunchAction.SHOW_POLICY)
        // Only SHOW_POLICY does work; every other action maps to skipAction and succeeds at once.
        val actionMap = mapOf(
            LaunchAction.CHECK_PERMISSIONS to ::skipAction,
            LaunchAction.SHOW_POLICY to ::showPolicy,
            LaunchAction.LOGIN to ::skipAction,
            LaunchAction.CHECK_REAL_NAME to ::skipAction,
            LaunchAction.CHECK_GAME_TIME to ::skipAction
        )

        if (actionList.isNotEmpty()) launchAction = actionList.first()

        // firebaseAnalytics is set here, so remote-param reads before launchFlow return "".
        run {
            val resId = ResourceStringLookup(activity).getStringByName("google_app_id")
            // Firebase analytics and remote config are used only when the google_app_id resource
            // is valid.
            if (isValid(resId)) firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        }

        runLaunchChain(actionList.map { it: LaunchAction -> Pair(actionMap[it]!!, it) }, 0, activity, callback)
    }

    private fun showPolicy(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        if (policyRequired) {
            val isAcceptPolicy = activity.getPrefs().getBoolean("isAcceptPolicy2", false)
            // If AppLovin is still showing its consent flow, acceptance is saved and the chain
            // resumes only when AppLovin finishes. Otherwise the step succeeds at once.
            if (!sdkInitialized && !isAcceptPolicy) {
                pendingInitCallback = {
                    activity.getPrefs().edit { putBoolean("isAcceptPolicy2", true) }
                    callback(true)
                }
            } else {
                callback(true)
            }
        } else {
            policyFlowStarted = true
            // The policy screen shows only when neither EwPolicySDK nor the "isAcceptPolicy" pref
            // records agreement.
            if (!EwPolicySDK.isAgreed(activity) && !activity.getPrefs().getBoolean("isAcceptPolicy", false)) {
                enableRateFlow = false
                // Before the user answers, this starts only remote config. Umeng waits for the
                // onAction call.
                initAnalyticsAndPolicy(activity, true, false)
                (EwPolicySDK.newFragmentPrivacyBuilder(activity).setPublishArea(2).setListener(object : ExitActionCallback {
                    override fun onAction() {
                        activity.getPrefs().edit { putBoolean("isAcceptPolicy", true) }
                        initAnalyticsAndPolicy(activity, false, false)
                        callback(true)
                    }

                    override fun onExit() {
                        // Exiting reports a refused grant to Umeng and stops the chain, which
                        // fails with SHOW_POLICY.
                        UMConfigure.submitPolicyGrantResult(activity, false)
                        callback(false)
                    }
                })).showPolicyLinks(activity)
            } else {
                initAnalyticsAndPolicy(activity, true, true)
                callback(true)
            }
        }
    }

    private fun skipAction(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        callback(true)
    }

    @Suppress("NAME_SHADOWING")
    private fun runLaunchChain(
        steps: List<Pair<((AppCompatActivity, (Boolean) -> Unit) -> Unit), LaunchAction>>,
        index: Int,
        activity: AppCompatActivity,
        callback: (LaunchAction, Boolean) -> Unit
    ) {
        // Each step gets a continuation. Success moves to index + 1, and failure ends the chain
        // with that step's action. For [CHECK_PERMISSIONS, SHOW_POLICY], a refused policy reports
        // (SHOW_POLICY, false).
        if (index < steps.size) {
            steps[index].first(activity) { success: Boolean ->
                if (success) {
                    runLaunchChain(steps, index + 1, activity, callback)
                } else {
                    callback(steps[index].second, false)
                }
            }
        } else {
            // After all steps succeed, analytics is started here only if showPolicy did not take
            // the in-app route.
            if (policyFlowStarted) {
                if (sdkInitialized) AdsComponent2.init(activity)
            } else {
                initAnalyticsAndPolicy(activity, true, true)
            }

            // Before AppLovin is ready, AdsComponent2.init is deferred to the AppLovin callback.
            if (!sdkInitialized) {
                pendingInitCallback = {
                    AdsComponent2.init(activity)
                }
            } else {
                if (enableRateFlow) ContextCompat.getMainExecutor(activity).execute { enableAdFlow() }
            }

            AdsComponent2.splashPending = false
            if (needsPolicyAccept) {
                initDataAgent(activity)
                flushPendingEvents(EventEndPoint.YF)
            }

            // The caller's callback runs last, after the auto events are tracked.
            activity.trackAutoEventsOnce()
            callback.invoke(launchAction, true)
        }
    }

    /**
     * fb and um select what starts. (true, false) starts remote config only, (false, false) starts
     * Umeng only, and (true, true) starts both.
     */
    private fun initAnalyticsAndPolicy(activity: AppCompatActivity, fb: Boolean, um: Boolean) {
        if (firebaseAnalytics != null && (um || fb)) {
            // Remote config is fetched at most once an hour. On success it marks init ready and
            // runs the single runWhenReady callback once.
            val configSettings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build()
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings)
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnSuccessListener { setInitReady(true); initExtraCallback?.invoke(); initExtraCallback = null }
        }
        if (um || !fb) {
            // Umeng is initialised before the flush, which marks Umeng ready and replays its
            // queued events.
            activity.initUmeng()
            flushPendingEvents(EventEndPoint.UMENG)
            if (sdkInitialized) AdsComponent2.init(activity)
        }
    }

    private fun showRateDialogNow(activity: AppCompatActivity, app_id: String, app_secret: String, canSkip: Boolean, threshold: Int, callback: ((Int) -> Unit)?) {
        val builder = RateDialog.Builder()
        if (threshold >= 0) builder.setThreshold(threshold)
        builder.build(activity, app_id, app_secret, canSkip).setCallback(object : RateDialog.RatingListener {
            // Each rating is tracked to YF, with the flags as a string, before the caller's
            // callback gets the flags.
            override fun onRate(flags: Int) {
                trackEvent(
                    EventEndPoint.YF, "button_click", mapOf(
                        "button_id" to "rate",
                        "flags" to "$flags"
                    )
                )
                callback?.invoke(flags)
            }
        }).show()
    }

    private fun enableAdFlow() {
        AdsComponent2.showSplashIfReady(true)
    }

    private fun flushPendingEvents(endPoint: EventEndPoint) {
        // The endpoint is marked ready before the replay, so the replayed trackEvent calls send
        // immediately instead of queuing again.
        if (endPoint == EventEndPoint.UMENG) umengReady = true
        else if (endPoint == EventEndPoint.ADJUST) adjustReady = true
        val list = pendingEvents
        if (list.isNotEmpty()) {
            // Only this endpoint's entries are replayed, in the order they were queued, and then
            // those entries are removed from the shared list.
            list.filter { it.endPoint == endPoint }.apply {
                forEach {
                    if (it.isEvent) trackEvent(endPoint, it.key, it.params)
                    else setUserProperty(endPoint, it.key, it.value!!)
                }
            }.let { list.removeAll(it) }
        }
    }

    private fun showFeedbackDialog(activity: AppCompatActivity, currentVersion: String?, app_id: String, app_secret: String) {
        FeedbackDialogs.createDialog(activity, currentVersion, app_id, app_secret)
    }

    /*----------------------SDK-END--------------------------*/
    private fun initSdkXIds(context: Context) {
        // The ad card is set up only when an app id is configured. The work runs on
        // deferredExecutor, and adCardReady becomes true after initWithAppId returns.
        getConfigValue("sdkX_ixtafen_app_id").takeIf { isValid(it) }?.let { appId ->
            deferredExecutor.execute {
                if (logEnabled || testMode) {
                    AppConfig.setDebugEnabled(true)
                    AdCard.setDebug(true)
                }
                AdCard.initWithAppId(context, appId, channel)
                adCardReady = true
                logInfo("IxtafenAdCard inited")
            }
        }

        // The purchase manager is initialised on the deferred executor whether or not an app id is
        // set.
        deferredExecutor.execute { PurchaseManager.getInstance().init(context) }
    }
}
