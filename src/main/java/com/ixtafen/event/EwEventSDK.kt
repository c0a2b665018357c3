/*
 * Routes every analytics call to one object chosen per call by getAnalytics. Before init, that
 * object is a proxy built on the default config; after init, it is an AnalyticsManager built with
 * the same config. init reads an optional channel from ewconfig.properties and registers a task
 * that stores it as the ew_channel user property when it differs from the stored value.
 * EventPlatform wraps the same calls and sets a flag on its constant while each call runs.
 */
package com.ixtafen.event

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixtafen.event.analytics.AnalyticsManager
import com.ixtafen.event.analytics.AnalyticsProxy
import com.ixtafen.event.debugger.EventDebugger
import config.EventConfig
import app.event.LifecycleTracker
import params.ParamsConfig
import startup.SdkInitializer
import startup.TaskExecutor
import java.io.InputStream
import java.util.Properties

/**
 * 事件SDK
 */
object EwEventSDK {

    // event promote platform
    @JvmStatic
    val firebasePlatform = EventPlatform.FIREBASE
    @JvmStatic
    val umengPlatform = EventPlatform.UMENG
    @JvmStatic
    val yifanPlatform = EventPlatform.YIFAN

    /**
     * This is null until init runs, and getAnalytics falls back to defaultAnalytics meanwhile, so
     * calls made before init still reach a proxy.
     */
    private var analytics: AnalyticsManager? = null
    private var enabledPlatforms: Array<EventPlatform> = emptyArray()
    /**
     * defaultAnalytics and the manager built in init share this config instance.
     */
    private var defaultConfig = EventConfig()
    private var defaultAnalytics = AnalyticsProxy(defaultConfig)

    @JvmStatic
    val eventConfig: ParamsConfig? get() = null

    @JvmStatic
    fun init(
        application: Application,
        platforms: Array<EventPlatform>,
        debug: Boolean
    ) {
        LifecycleTracker.init(application)
        SdkInitializer.register(application)
        // touches the debugger object so it gets initialized
        EventDebugger
        // The channel is read once per init call and is null when the file or key is absent, in
        // which case the registered task writes nothing.
        val channel: String? = loadProperties().getProperty("channel")

        // A later init call replaces the manager from an earlier one.
        analytics = AnalyticsManager(application, platforms, defaultConfig, debug)
        TaskExecutor.register {
            // The task writes only on change: channel "a" with stored "a" is skipped, while stored
            // null or "b" is overwritten.
            if (channel != null && channel != getUserProperty("ew_channel")) {
                setStringUserProperty(application, "ew_channel", channel)
            }
        }
    }

    // reads ewconfig.properties from the classpath, empty if missing or unreadable
    private fun loadProperties(): Properties {
        val properties = Properties()
        var stream: InputStream? = null
        try {
            stream = EwEventSDK::class.java.classLoader?.getResourceAsStream("ewconfig.properties")
            if (stream != null) {
                properties.load(stream)
            }
        } catch (e: Exception) {
        } finally {
            // The finally block releases the stream even when load throws; load errors are
            // swallowed, so callers get whatever was read.
            stream?.close()
        }
        return properties
    }

    @JvmStatic
    fun getUserProperty(name: String): String? {
        return getAnalytics().getStorageKey(name)
    }

    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        getAnalytics().setUserProperty3(context, propertyName, propertyValue)
    }

    @JvmStatic
    fun setStringUserProperty(context: Context, propertyName: String, propertyValue: String) {
        setUserProperty(context, propertyName, propertyValue)
    }

    /**
     * The elvis only type-checks because AnalyticsManager is an AnalyticsProxy, so callers use one
     * interface whether or not init has run.
     */
    private fun getAnalytics(): AnalyticsProxy {
        return analytics ?: defaultAnalytics
    }

    @JvmStatic
    fun addDefaultEventParameters(context: Context, key: String, value: Any) {
        getAnalytics().setDefaultParam(context, key, value)
    }

    @JvmStatic
    fun removeDefaultEventParameter(context: Context, key: String) {
        getAnalytics().removeDefaultParam(context, key)
    }

    @JvmStatic
    fun logEvent(context: Context, event: String) {
        getAnalytics().trackEvent2(context, event)
    }

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Bundle) {
        getAnalytics().trackEventBundle(context, event, params)
    }

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        getAnalytics().trackEventMap(context, event, params)
    }

    enum class EventPlatform(val value: Int) {

        FIREBASE(1),
        UMENG(2),
        YIFAN(4);

        /**
         * Each enum constant holds this as mutable state, and it is true only while a call made
         * through that constant runs.
         */
        var onlyThisPlatform: Boolean = false

        /**
         * The action runs synchronously between setting and clearing the flag, going through
         * getAnalytics like any top-level call.
         */
        private fun runOnlyThisPlatform(action: () -> Unit) {
            onlyThisPlatform = true
            action()
            onlyThisPlatform = false
        }

        fun logEvent(context: Context, event: String) = runOnlyThisPlatform {
            EwEventSDK.logEvent(context, event)
        }

        fun logEvent(context: Context, event: String, params: Bundle) = runOnlyThisPlatform {
            EwEventSDK.logEvent(context, event, params)
        }

        fun logEvent(context: Context, event: String, params: Map<String, Any>) = runOnlyThisPlatform {
            EwEventSDK.logEvent(context, event, params)
        }

        fun addDefaultEventParameters(context: Context, key: String, value: Any) = runOnlyThisPlatform {
            EwEventSDK.addDefaultEventParameters(context, key, value)
        }

        fun removeDefaultEventParameters(context: Context, key: String) = runOnlyThisPlatform {
            EwEventSDK.removeDefaultEventParameter(context, key)
        }

        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) = runOnlyThisPlatform {
            EwEventSDK.setUserProperty(context, propertyName, propertyValue)
        }

    }

}
