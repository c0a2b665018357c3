package com.ixtafen.ad.sdkx

import androidx.fragment.app.FragmentActivity
import com.ixtafen.ad.base.FullscreenAdBase

class InterstitialAd(activity: FragmentActivity) : FullscreenAdBase(activity) {
    /**
     * Loading is handled by the sdkx SDK, so preload and destroy do nothing.
     */
    override fun preload(activity: FragmentActivity) {}
    override fun destroy() {}
}
