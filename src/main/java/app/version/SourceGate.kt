package app.version

import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.proxy.util.Lib
import com.ixtafen.sdkx.SdkXComponent
import com.umeng.cconfig.UMRemoteConfig

/**
 * Which remote-config platforms the app carries: a platform counts as available when its SDK
 * class loads. A/B user properties are set only when the event SDK is there too.
 */
object SourceGate {
    private val firebase = isPresent { FirebaseRemoteConfig::class.java }
    private val umeng = isPresent { UMRemoteConfig::class.java }
    private val yifan = isPresent { YFRemoteConfig::class.java }
    private val sdkx = isPresent { SdkXComponent::class.java }

    private fun isPresent(probe: () -> Unit): Boolean = try {
        probe()
        true
    } catch (_: Throwable) {
        false
    }

    @JvmStatic
    fun isFirebaseAvailable() = firebase

    @JvmStatic
    fun isUmengAvailable() = umeng

    @JvmStatic
    fun isYifanAvailable() = yifan

    @JvmStatic
    fun isSdkxAvailable() = sdkx

    @JvmStatic
    fun isAllowed() = Lib.EwEventSDK.isSupport
}
