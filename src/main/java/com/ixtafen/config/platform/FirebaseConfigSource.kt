/*
 * Backs the A/B source with Firebase Remote Config. initialize sets priority 1, configures a
 * one-hour minimum fetch interval, then fetches and activates. Only after both steps succeed does
 * it load descriptors, raise priority to 2, and notify listeners and the SDK. If either step
 * fails, nothing is loaded and priority stays at 1.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.FallbackConfigValue
import app.config.RemoteConfigValue
import app.debug.DebugLog
import listener.ConfigListener
import app.events.ObserverSet
import android.os.Handler
import android.os.Looper
import com.ixtafen.config.EwConfigSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseConfigSource : AbTestConfigSource() {
    override fun getSourceName() = "firebase"
    override fun getDataName() = "firebase_config_data"

    override fun initialize(application: Application, listeners: ObserverSet<ConfigListener>) {
        super.initialize(application, listeners)
        // Priority stays at 1 until activation succeeds.
        sourcePriority = 1
        val boss = DebugLog
        boss.log("initialize Firebase Remote Config")
        // 3600 seconds means a minimum fetch interval of one hour.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig
            .fetch()
            .addOnSuccessListener {
                firebaseRemoteConfig
                    .activate()
                    .addOnSuccessListener {
                        loadParams()
                        // Raised only after loadParams has filled the descriptors from activated
                        // values.
                        sourcePriority = 2
                        boss.log("firebase初始化成功!")
                        // Posted to the main looper, so listener callbacks and notifyConfigUpdated
                        // run on the main thread.
                        Handler(Looper.getMainLooper()).post {
                            boss.log("onParamsLoaded")
                            listeners.dispatch { onParamsLoaded() }
                            EwConfigSDK.notifyConfigUpdated()
                        }
                    }
            }
    }

    override fun fetchRemoteValue(key: String): FallbackConfigValue? {
        // Always wraps the Firebase value, so this never returns null.
        val value = FirebaseRemoteConfig.getInstance().getValue(key)
        return RemoteConfigValue(value)
    }
}
