/*
 * Sets up analytics when the object is built. The requested platforms are enabled and the sdkX
 * switch is set first, because the isYifanActive, isSdkXEnabled and isUmengActive checks that
 * follow read both. YFDataAgent is started directly only when sdkX is off. When sdkX is on, Yifan
 * only adds its debugger info. SdkInitializer runs last on every construction.
 */
package com.ixtafen.event.analytics

import android.app.Application
import com.ixtafen.event.EwEventSDK.EventPlatform
import com.ixtafen.event.debugger.EventDebugger
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import config.EventConfig
import debug.PlatformLogger
import startup.SdkInitializer

/**
 * Implementation class
 * record and process third party SDK
 */
class AnalyticsManager(context: Application, analyticsPlatforms: Array<EventPlatform>, listeners: EventConfig, sdkxEnabled: Boolean) : AnalyticsProxy(listeners) {

    init {
        // Throws EwAnalyticsException if a requested platform's library was not detected, which
        // aborts construction.
        enablePlatforms(analyticsPlatforms)
        setSdkXEnabled(sdkxEnabled)
        if (isYifanActive() && !isSdkXEnabled()) {
            YFDataAgent.init(context, object : AcquInitCallBack {
                override fun onInitSuccess() {
                    EventDebugger.addYiFanInfo(context)
                    PlatformLogger.checkReady()?.log("YFDataAgent---onInitSuccess")
                }

                override fun onInitFailed(reason: String?) {
                    PlatformLogger.checkReady()?.log("YFDataAgent---onInitFailed")
                }
            })
        } else if (isYifanActive()) {
            EventDebugger.addYiFanInfo(context)
        }
        if (isUmengActive()) {
            EventDebugger.addUmengInfo()
        }
        SdkInitializer.initialize(context)
    }

    companion object

}
