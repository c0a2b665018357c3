/*
 * Backs the A/B source with Yifan's remote config SDK, with auto-update disabled. Priority is 1
 * after initialize and becomes 2 once the new-config callback reloads descriptors. That callback
 * notifies listeners and the SDK on the thread the SDK uses, with no main-thread post.
 * onConfigActivated only logs.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import app.debug.DebugLog
import listener.ConfigListener
import app.events.ObserverSet
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.RemoteConfigDebugger
import com.fineboost.sdk.cconfig.RemoteConfigSettings
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener

/**
 * Yifan Remote Config Source Implementation
 */
class YifanConfigSource : AbTestConfigSource() {
    override fun getSourceName() = "yifan"
    override fun getDataName() = "yifan_config_data"

    override fun initialize(application: Application, listeners: ObserverSet<ConfigListener>) {
        super.initialize(application, listeners)
        val boss = DebugLog
        boss.log("initialize Yifan Remote Config")
        val cc = YFRemoteConfig.getInstance()
        cc.setConfigSettings(
            RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false)
                .build()
        )
        RemoteConfigDebugger.addYfVersion()
        // Stays at 1 until onNewConfigFetched runs.
        sourcePriority = 1
        cc.setOnNewConfigfecthed(object : ConfigStatusChangedListener {

            override fun onNewConfigFetched() {
                // Descriptors are reloaded on every fetch callback, and earlier entries persist
                // unless they are overwritten.
                loadParams()
                sourcePriority = 2
                boss.log("Yifan onNewConfigFetched")
                listeners.dispatch { onParamsLoaded() }
                EwConfigSDK.notifyConfigUpdated()
            }

            override fun onConfigActivated() {
                // Activation has no effect beyond this log line.
                boss.log("Yifan onConfigActivated")
            }
        })
    }

    override fun fetchRemoteValue(key: String): FallbackConfigValue? {
        // Null when the Yifan instance or the key's value is missing. Otherwise the value is
        // wrapped as REMOTE.
        return YFRemoteConfig.getInstance()?.getConfigValue(key)?.let {
            StringConfigValue(
                EwConfigSDK.ValueSource.REMOTE,
                it
            )
        }
    }
}
