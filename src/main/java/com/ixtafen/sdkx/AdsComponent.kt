package com.ixtafen.sdkx

import android.app.Activity

interface AdsComponent {

    val bannerHeight: Int
        get() = 0
    fun skipSplashAdOnce() {}
    fun disableAd(type: AdType) {}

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
     * callback is optional; the default implementation never invokes it.
     */
    fun showAd(type: AdType, callback: ((AdType?) -> Unit)? = null) {}

    fun setAdListener(adListener: AdListener) {}
    fun showDebugger(activity: Activity) {}
}
