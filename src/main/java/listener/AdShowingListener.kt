package listener

import com.ixtafen.ad.base.AdType

/** Told through AdBannerLoader.interstitialNotifier when a fullscreen ad closes; [rewarded] for videos. */
interface AdShowingListener {
    fun onAdShowing(type: AdType, rewarded: Boolean)
}
