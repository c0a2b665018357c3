/*
 * Reads online params synchronously from sdkX. initialize sets priority 2 at once, loads
 * descriptors, and notifies listeners on the calling thread, with no wait for a fetch.
 */
package com.ixtafen.config.platform

import android.app.Application
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import listener.ConfigListener
import app.events.ObserverSet
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.sdkx.sdkX

class SdkxConfigSource : AbTestConfigSource() {
    override fun getSourceName() = "sdkx"
    override fun getDataName() = "sdkx_config_data"

    override fun initialize(application: Application, listeners: ObserverSet<ConfigListener>) {
        super.initialize(application, listeners)
        sourcePriority = 2
        loadParams()
        listeners.dispatch { onParamsLoaded() }
        EwConfigSDK.notifyConfigUpdated()
    }

    /**
     * Always returns a non-null REMOTE value, so applyValue treats every result as remote.
     */
    override fun fetchRemoteValue(key: String): FallbackConfigValue {
        return StringConfigValue(
            EwConfigSDK.ValueSource.REMOTE,
            sdkX.getOnlineParam(key)
        )
    }
}
