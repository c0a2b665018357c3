package com.ixtafen.ad.sdkx

import android.app.Activity
import android.view.ViewGroup
import com.ixtafen.ad.base.AdBase
import com.ixtafen.sdkx.ads
import debug.DebugHolder

class BannerAd(activity: Activity) : AdBase(activity) {

    override fun showBannerView(group: ViewGroup, position: Int) {
        DebugHolder.debugger.logger?.log("展示banner")
        // Set before the sdkx call so a load callback during showBanner already sees the banner as
        // shown.
        showBanner = true
        ads.showBanner(position)
    }

    override fun hideBannerView(group: ViewGroup) {
        DebugHolder.debugger.logger?.log("隐藏banner")
        ads.hideBanner()
        showBanner = false
    }

    /**
     * Hides the banner without clearing showBanner, so later loads still count as shows.
     */
    public override fun destroyBanner() {
        DebugHolder.debugger.logger?.log("隐藏(销毁)banner")
        ads.hideBanner()
    }

    override fun onDetach() {
    }

    companion object {
        /**
         * Shared by all instances; reflects the most recent show or hide request.
         */
        val isShown get() = showBanner

        private var showBanner = false
    }
}
