package com.ixtafen.ad.sdkx

import android.app.Activity
import com.ixtafen.ad.base.VideoAdBase

class RewardedVideoAd(activity: Activity) : VideoAdBase(activity) {
    /**
     * The sdkx SDK owns and loads the ad; nothing to do here.
     */
    override fun loadAd() {
    }
}
