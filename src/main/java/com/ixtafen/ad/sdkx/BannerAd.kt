/*
 * Wraps the sdkx SDK's own banner in the AdBase banner interface. Attach and remove forward to the
 * SDK's showBanner and hideBanner calls, and record visibility in a flag that is shared by every
 * instance.
 */
package com.ixtafen.ad.sdkx

import android.app.Activity
import android.view.ViewGroup
import com.ixtafen.ad.base.AdBase
import com.ixtafen.sdkx.ads
import debug.DebugHolder

class BannerAd(activity: Activity) : AdBase(activity) {

    override fun attachBanner(group: ViewGroup, gravity: Int) {
        DebugHolder.debugger.logger?.info("展示banner")
        showBanner = true
        ads.showBanner(gravity)
    }

    override fun removeBanner(group: ViewGroup?) {
        DebugHolder.debugger.logger?.info("隐藏banner")
        ads.hideBanner()
        showBanner = false
    }

    override fun destroy() {
        DebugHolder.debugger.logger?.info("隐藏(销毁)banner")
        ads.hideBanner()
    }

    /**
     * The sdkx SDK loads the banner itself.
     */
    override fun loadAd() {
    }

    companion object {
        /**
         * SdkxAdPlatform.onAdLoaded reads this flag to decide whether a loaded banner also counts
         * as shown.
         */
        val isShown get() = showBanner

        private var showBanner = false
    }
}
