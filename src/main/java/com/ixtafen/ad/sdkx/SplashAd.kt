package com.ixtafen.ad.sdkx

import android.content.Context
import com.ixtafen.ad.base.SplashAdBase

class SplashAd(context: Context) : SplashAdBase(context) {
    /**
     * The sdkx SDK owns and loads the splash ad, so there is nothing to do here.
     */
    override fun loadAd() {}
}
