package com.ixtafen.proxy.base

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.EwEventSDK.EventPlatform
import com.ixtafen.proxy.util.Lib
import com.ixtafen.ads.AdsComponent2
import com.ixtafen.ads.SdkXCore
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent

/**
 * Starts the SDKs the app carries (see [Lib]) from its Application:
 * `ProxyBuilder(app).withDefaults().withAutoInit().setDebug(debug).setConfigSource(source).init()`.
 */
class ProxyBuilder(private val application: Application) {
    private var platforms = emptyArray<EventPlatform>()
    private var autoInit = false
    private var debug = false
    private var configSource = EwConfigSDK.firebaseSource

    /** Events go to Firebase, and to Umeng and Yifan when their libraries are there. */
    fun withDefaults() = apply {
        platforms = listOfNotNull(
            EventPlatform.FIREBASE,
            EventPlatform.UMENG.takeIf { Lib.Umeng.isSupport },
            EventPlatform.YIFAN.takeIf { Lib.Yifan.isSupport }
        ).toTypedArray()
    }

    /** [init] also starts the sdkX core (joined with the ads core). */
    fun withAutoInit() = apply { autoInit = true }

    fun setDebug(debug: Boolean) = apply { this.debug = debug }

    /** The remote-config source values are read from. */
    fun setConfigSource(source: EwConfigSDK.RemoteSource) = apply { configSource = source }

    /** Starts the config SDK with the chosen source, then the event SDK on its platforms. */
    fun init() {
        // The sdkX core starts here when autoInit is set, before the SDKs below read sdkX.
        if (autoInit) {
            injectSdkXComponent(SdkXCore)
            injectAdsComponent(AdsComponent2)
            SdkXCore.initSdk(application)
        }
        Lib.EwConfigSDK.require()
        EwConfigSDK.init(application, configSource)
        Lib.EwEventSDK.require()
        EwEventSDK.init(application, platforms, debug)
    }
}
