package com.ixtafen.ad.sdkx

import android.app.Activity
import com.ixtafen.ad.base.RewardedVideoAdBase

class RewardedVideoAd(activity: Activity) : RewardedVideoAdBase(activity) {
    /**
     * The sdkx SDK owns the ad; nothing is held here to release.
     */
    override fun release() {
    }
}
