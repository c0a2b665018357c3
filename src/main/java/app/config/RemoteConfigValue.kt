/*
 * Adapts a Firebase Remote Config value to the read methods of FallbackConfigValue, converting
 * types through the Firebase accessors and mapping the Firebase source constant onto the SDK's
 * value source.
 */
package app.config

import com.ixtafen.config.EwConfigSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

internal class RemoteConfigValue(private val proxy: FirebaseRemoteConfigValue) : FallbackConfigValue() {

    override fun readBoolean(): Boolean {
        return proxy.asBoolean()
    }

    override fun readDouble(): Double {
        return proxy.asDouble()
    }

    override fun readFloat(): Float {
        return proxy.asDouble().toFloat()
    }

    /**
     * Narrows the 64-bit value with toInt(), which keeps only the low 32 bits, so 4294967297 reads
     * as 1.
     */
    override fun readInt(): Int {
        return proxy.asLong().toInt()
    }

    override fun readLong(): Long {
        return proxy.asLong()
    }

    override fun readString(): String {
        return proxy.asString()
    }

    override fun readSource(): EwConfigSDK.ValueSource {
        // Any Firebase source other than remote or static, such as in-app defaults, maps to
        // LOCAL_SAVED.
        return when (proxy.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> EwConfigSDK.ValueSource.REMOTE
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> EwConfigSDK.ValueSource.STATIC
            else -> EwConfigSDK.ValueSource.LOCAL_SAVED
        }
    }

}
