/*
 * Sends analytics events and user properties to Firebase, Umeng and Yifan, either through their
 * own SDKs or through sdkX when that is enabled. Each platform has an availability flag set at
 * construction and an enabled flag set by enablePlatforms. The is…Active checks combine these with
 * the onlyThisPlatform settings in EwEventSDK. Every track call merges the shared default
 * parameters with its own and calls each log helper. It adds up the values of the platforms that
 * logged and passes the merged map and that sum to listeners, EventDebugger, LifecycleTracker and
 * PlatformLogger. Default parameters are also mirrored into StatePool.
 */
package com.ixtafen.event.analytics

import android.content.Context
import android.os.Bundle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.EwEventSDK.EventPlatform
import com.ixtafen.event.debugger.EventDebugger
import com.ixtafen.event.exception.EwAnalyticsException
import com.ixtafen.pool.StatePool
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import config.EventConfig
import debug.PlatformLogger
import app.prefs.PrefsHelper
import state.PrefixedEvent
import app.event.LifecycleTracker
import java.util.concurrent.ConcurrentHashMap

/**
 * Record events and process third party SDK
 * @property listeners listeners notified of tracked events and user properties
 * @constructor base class of AnalyticsManager
 */
open class AnalyticsProxy internal constructor(private val listeners: EventConfig) {

    /**
     * Availability flags record what was detected during construction. The enabled flags below are
     * only turned on by enablePlatforms, and they gate events together with the onlyThisPlatform
     * settings.
     */
    private var firebaseAvailable = false
    private var umengAvailable = false
    private var yifanAvailable = false
    private var sdkxAvailable = false
    private var firebaseEnabled = false
    private var umengEnabled = false
    private var yifanEnabled = false
    private var sdkxEnabled = false

    /**
     * Each track call copies these into a new HashMap, so later puts or removes do not change a
     * map already passed on.
     */
    private val defaultParams = ConcurrentHashMap<String, Any>()

    init {
        // Runs in the base constructor, so the availability flags are set before
        // AnalyticsManager's init calls enablePlatforms.
        probeDependencies()
        // Keys prefixed with "pp_" are backed by PrefixedEvent values
        StatePool.registerStateFactory { key ->
            if (key.startsWith("pp_")) PrefixedEvent(key.substring(3)) else null
        }
    }

    private fun probeDependencies() {
        @Suppress("RemoveExplicitTypeArguments")
        runCatching {
            firebaseAvailable = true
        }
        @Suppress("RemoveExplicitTypeArguments")
        runCatching {
            umengAvailable = true
        }
        @Suppress("RemoveExplicitTypeArguments")
        runCatching {
            yifanAvailable = true
        }
        @Suppress("RemoveExplicitTypeArguments")
        runCatching {
            // sdkX is evaluated first, so if that access throws, runCatching swallows the error
            // and sdkxAvailable stays false.
            sdkX
            sdkxAvailable = true
        }
    }

    private fun isFirebaseActive(): Boolean {
        // onlyThisPlatform on Firebase forces true, and on Umeng or Yifan it forces false;
        // otherwise firebaseEnabled decides. Example: firebaseEnabled true with
        // umengPlatform.onlyThisPlatform true gives false.
        return firebaseAvailable && if (EwEventSDK.firebasePlatform.onlyThisPlatform) true else if (EwEventSDK.umengPlatform.onlyThisPlatform || EwEventSDK.yifanPlatform.onlyThisPlatform) false else firebaseEnabled
    }

    /**
     * Returns the platform's value when it logged and 0 when inactive, so callers can simply add
     * up the three helpers' results.
     */
    private fun logFirebase(context: Context, name: String, map: Map<String, Any>?): Int {
        if (!isFirebaseActive()) return 0
        if (isSdkXEnabled()) {
            sdkX.trackEvent(EventEndPoint.FIREBASE, name, map)
        } else {
            // A null map sends the event with no parameters.
            FirebaseAnalytics.getInstance(context).logEvent(name, map?.let(::toBundle))
        }
        return EwEventSDK.firebasePlatform.value
    }

    private fun logUmeng(context: Context, name: String, map: Map<String, Any>?): Int {
        if (!isUmengActive()) return 0
        if (isSdkXEnabled()) {
            sdkX.trackEvent(EventEndPoint.UMENG, name, map)
        } else {
            // With no map, Umeng gets onEvent without attributes; otherwise onEventObject takes
            // the whole map.
            @Suppress("UNCHECKED_CAST")
            if (map == null) MobclickAgent.onEvent(context, name) else
                MobclickAgent.onEventObject(context, name, map as Map<String, Any?>?)
        }
        return EwEventSDK.umengPlatform.value
    }

    private fun logYifan(name: String, map: Map<String, Any>?): Int {
        if (!isYifanActive()) return 0
        if (isSdkXEnabled()) {
            sdkX.trackEvent(EventEndPoint.YF, name, map)
        } else {
            YFDataAgent.trackEvents(name, map)
        }
        return EwEventSDK.yifanPlatform.value
    }

    /**
     * Copies the non-null Bundle values into map, replacing entries that share a key, and returns
     * that same map instance.
     */
    private fun copyBundle(bundle: Bundle, map: HashMap<String, Any>): HashMap<String, Any> {
        @Suppress("DEPRECATION")
        for (key in bundle.keySet()) {
            @Suppress("DEPRECATION")
            val value = bundle[key]
            if (value != null) map[key] = value
        }
        return map
    }

    /**
     * Types with no matching put method are stored as strings. For example, a Short 5 becomes "5"
     * and a List [1, 2] becomes "[1, 2]".
     */
    private fun toBundle(map: Map<String, Any>): Bundle {
        return Bundle().also { bundle ->
            for ((key,value ) in map) {
                when (value) {
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    is String -> bundle.putString(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Double -> bundle.putDouble(key, value)
                    else -> {
                        bundle.putString(key, value.toString())
                    }
                }
            }
        }
    }

    /**
     * 设置默认埋点参数(全平台类型)
     * @param context Context
     * @param key String 参数名
     * @param value Any
     * 埋点参数值
     */
    fun setDefaultParam(context: Context, key: String, value: Any) {
        defaultParams[key] = value
        // Firebase is handed the whole rebuilt default set, not only the new key. Umeng and Yifan
        // only see defaults when they are merged into each tracked event.
        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultParams))
        }
        StatePool.put(key, value)
        PlatformLogger.checkReady()?.log("添加默认埋点参数", "$key=$value")
    }

    /**
     * 慎用去启用相关统计平台
     * @param platforms Muti-EventPlatform
     */
    fun enablePlatforms(platforms: Array<EventPlatform>) {
        // Flags are only ever set, never cleared, and are checked in the fixed order Firebase,
        // Umeng, Yifan. A missing library throws after any earlier platform in that order has
        // already been enabled.
        if (EventPlatform.FIREBASE in platforms) {
            if (!firebaseAvailable) {
                throw EwAnalyticsException("未集成com.google.firebase:firebase-analytics依赖库")
            }
            firebaseEnabled = true
        }
        if (EventPlatform.UMENG in platforms) {
            if (!umengAvailable) {
                throw EwAnalyticsException("未集成com.umeng.umsdk:common依赖库")
            }
            umengEnabled = true
        }
        if (EventPlatform.YIFAN in platforms) {
            if (!yifanAvailable) {
                throw EwAnalyticsException("未集成com.fineboost.sdk:dataacqu依赖库")
            }
            yifanEnabled = true
        }
    }

    /**
     * 纯开启针对当前支持状态是否有开启第三包
     * @return Boolean
     */
    fun isSdkXEnabled(): Boolean = sdkxAvailable && sdkxEnabled

    /**
     * 慎用去查询相关平台启用情况
     * @return Boolean
     */
    protected fun isUmengActive(): Boolean =
        umengAvailable && if (EwEventSDK.umengPlatform.onlyThisPlatform) true else if (umengBlocked || EwEventSDK.firebasePlatform.onlyThisPlatform || EwEventSDK.yifanPlatform.onlyThisPlatform) false else umengEnabled

    /**
     * 慎用去查询相关平台启用情况
     * @return Boolean
     */
    protected fun isYifanActive(): Boolean =
        yifanAvailable && if (EwEventSDK.yifanPlatform.onlyThisPlatform) true else if (EwEventSDK.firebasePlatform.onlyThisPlatform || EwEventSDK.umengPlatform.onlyThisPlatform) false else yifanEnabled

    /**
     * 优化纯净版本
     * @param context Context
     * @param event String
     */
    fun trackEvent2(context: Context, event: String) {
        // Firebase gets no parameters here. Umeng and Yifan get a copy of the defaults, or null
        // when there are none; for example, defaults {level=1} give them {level=1}.
        val map: HashMap<String, Any>? = if (defaultParams.isNotEmpty()) HashMap(defaultParams) else null
        // The sum of the values of the platforms that logged, or 0 if none were active.
        val platform = logFirebase(context, event, null) + logUmeng(context, event, map) + logYifan(event, map)
        listeners.notifyListeners { onEvent(event, map) }
        EventDebugger.trackEvent(context, event, map)
        LifecycleTracker.logEvent(event, map, platform)
        PlatformLogger.checkReady()?.log(event, PlatformLogger.describePlatforms(platform))
        EwEventSDK.eventConfig
    }

    /**
     * 优化纯净版本
     * @param context Context
     * @param event String
     * @param params Bundle 参数
     */
    fun trackEventBundle(context: Context, event: String, params: Bundle) {
        // Bundle entries override defaults with the same key, and null bundle values are skipped.
        // Example: defaults {level=1} and bundle {level=3, mode=a} give {level=3, mode=a}.
        val map = HashMap(defaultParams).let { copyBundle(params, it) }
        // Unlike in trackEvent2, Firebase receives the merged map here too.
        val platform = logFirebase(context, event, map) + logUmeng(context, event, map) + logYifan(event, map)
        listeners.notifyListeners { onEvent(event, map) }
        EventDebugger.trackEvent(context, event, map)
        LifecycleTracker.logEvent(event, map, platform)
        PlatformLogger.checkReady()?.log(event, map, PlatformLogger.describePlatforms(platform))
        EwEventSDK.eventConfig
    }

    /**
     * 优化纯净版本
     * @param context Context
     * @param event String
     * @param params Map 参数
     */
    fun trackEventMap(context: Context, event: String, params: Map<String, Any>) {
        // Entries in params override defaults with the same key, as in trackEventBundle.
        val map = HashMap(defaultParams).also { it.putAll(params) }
        val platform = logFirebase(context, event, map) + logUmeng(context, event, map) + logYifan(event, map)
        listeners.notifyListeners { onEvent(event, map) }
        EventDebugger.trackEvent(context, event, map)
        LifecycleTracker.logEvent(event, map, platform)
        PlatformLogger.checkReady()?.log(event, map, PlatformLogger.describePlatforms(platform))
        EwEventSDK.eventConfig
    }

    /**
     * 获取存储的参数值
     * @param name String
     * @return String
     */
    fun getStorageKey(name: String): String? = PrefsHelper.getString(name, "ew_analytics")

    /**
     * 移除缺省参数
     * @param key String
     */
    fun removeDefaultParam(context: Context, key: String) {
        StatePool.put(key, null)
        // This is null when the key was absent, so the log then shows key->null.
        val value = defaultParams.remove(key)
        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(toBundle(defaultParams))
        }
        PlatformLogger.checkReady()?.log("移除默认埋点参数", "$key->$value")
    }

    internal fun setSdkXEnabled(enabled: Boolean) {
        // Stays false when sdkX was not detected, whatever the caller passes.
        sdkxEnabled = enabled && sdkxAvailable
    }

    /**
     * 设置用户属性
     * @param context Context
     * @param propertyName String
     * @param propertyValue Any
     */
    open fun setUserProperty3(context: Context, propertyName: String, propertyValue: Any) {
        // This string form goes to direct Firebase, the prefs copy, listeners and logs, while sdkX
        // and direct Yifan get the original value. Example: 42 is stored as "42".
        val value = propertyValue.toString()
        var platform = 0
        // Umeng is never sent user properties, so only Firebase and Yifan can add to platform.
        if (isFirebaseActive()) {
            if (isSdkXEnabled()) {
                sdkX.setUserProperty(EventEndPoint.FIREBASE, propertyName, propertyValue)
            } else {
                FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, value)
            }
            platform += EwEventSDK.firebasePlatform.value
        }
        if (isYifanActive()) {
            if (isSdkXEnabled()) {
                sdkX.setUserProperty(EventEndPoint.YF, propertyName, propertyValue)
            } else {
                YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
            }
            platform += EwEventSDK.yifanPlatform.value
        }
        // Written under "ew_analytics" even when no platform is active; getStorageKey reads it
        // back from there.
        PrefsHelper.put(propertyName, value, "ew_analytics")
        listeners.notifyListeners { onPropertySet(propertyName, value) }
        EventDebugger.trackProperty(context, propertyName, propertyValue.toString())
        LifecycleTracker.logMessage(propertyName, value, platform)
        PlatformLogger.checkReady()?.log("设置用户属性", "$propertyName=$value", PlatformLogger.describePlatforms(platform))
    }

    companion object {

        /**
         * When true, isUmengActive returns false unless umengPlatform.onlyThisPlatform is set.
         */
        internal var umengBlocked = false
    }

}
