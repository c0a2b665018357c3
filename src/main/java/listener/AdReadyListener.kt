package listener

import com.ixtafen.ad.base.AdType

/** Told through AdBannerLoader.loadNotifier when a fullscreen ad has loaded. */
interface AdReadyListener {
    fun onAdReady(type: AdType)
}
