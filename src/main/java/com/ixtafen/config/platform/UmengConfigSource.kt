/*
 * Backs the A/B source with Umeng CConfig, with auto-update disabled. Priority is 1 after
 * initialize and becomes 2 once the new-config callback reloads descriptors. That callback
 * notifies listeners and the SDK on whatever thread Umeng invokes it, with no main-thread post.
 * Activation only logs.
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
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class UmengConfigSource : AbTestConfigSource() {
    override fun getSourceName() = "umeng"
    override fun getDataName() = "umeng_config_data"

    override fun initialize(application: Application, listeners: ObserverSet<ConfigListener>) {
        super.initialize(application, listeners)
        val boss = DebugLog
        boss.log("initialize Umeng Remote Config")
        val cc = UMRemoteConfig.getInstance()
        cc.setConfigSettings(
            RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false)
                .build()
        )
        RemoteConfigDebugger.addUmengVersion()
        // Stays at 1 until onNewConfigFetched runs.
        sourcePriority = 1
        cc.setOnNewConfigfecthed(object : OnConfigStatusChangedListener {
            override fun onNewConfigFetched() {
                // Descriptors are reloaded on every fetch callback, and earlier entries persist
                // unless they are overwritten.
                loadParams()
                sourcePriority = 2
                boss.log("Umeng onNewConfigFetched")
                listeners.dispatch { onParamsLoaded() }
                EwConfigSDK.notifyConfigUpdated()
            }

            override fun onConfigActivated() {
                // Activation has no effect beyond this log line.
                boss.log("Umeng onConfigActivated")
            }
        })
    }

    override fun fetchRemoteValue(key: String): FallbackConfigValue? {
        // Null when the Umeng instance or the key's value is missing.
        return UMRemoteConfig.getInstance()?.getConfigValue(key)?.let {
            StringConfigValue(
                EwConfigSDK.ValueSource.REMOTE,
                it
            )
        }
    }
}
