package com.ixtafen.ad.sdkx

import androidx.fragment.app.FragmentActivity
import com.ixtafen.ad.base.FullscreenAdBase
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads

class InterstitialAd(activity: FragmentActivity) : FullscreenAdBase(activity) {
    /**
     * Loading is handled by the sdkx SDK, so requestAd and dismiss do nothing.
     */
    override fun requestAd() {}
    override fun dismiss() {}

    override fun showInterstitial(activity: FragmentActivity) {
        ads.showAd(AdType.INTERSTITIAL, null)
    }
}
