package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

/**
 * The hot-start splash: a high-value interstitial shown when the app comes back to the front, once
 * the launch no longer holds splashes back.
 */
class HotSplashAd(
    activity: Activity,
    adUnitId: String,
    listener: AdListener,
) : BaseBannerAd(activity, adUnitId, listener), LifecycleEventObserver {

    private val interstitial = AppLovinInterstitial(activity, adUnitId, listener)

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        interstitial.loadAd2()
    }

    override val isReady: Boolean
        get() = interstitial.isReady

    override fun show(callback: ((AdResult) -> Unit)?) = interstitial.show(callback)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START && !AdsComponent2.splashPending && isReady) show()
    }
}
