package com.ixtafen.sdkx

import android.app.Activity

interface AdsComponent {

    val bannerHeight: Int
        get() = 0
    fun skipSplashAdOnce() {}
    /** null disables every type. */
    fun disableAd(type: AdType?) {}

    fun showNative(params: NativeAdParams) {}
    fun hideNative() {}
    /**
     * The default ignores height and falls back to the generic banner show.
     */
    fun showBanner(height: Int) {
        showAd(AdType.BANNER)
    }
    fun hideBanner() {}

    fun hasAd(type: AdType): Boolean = false
    /**
     * callback is optional and gets how the ad ended; the default implementation never invokes it.
     */
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {}

    fun setAdListener(adListener: AdListener) {}
    fun showDebugger(activity: Activity) {}
}
