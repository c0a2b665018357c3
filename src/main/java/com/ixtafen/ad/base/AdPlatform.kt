package com.ixtafen.ad.base

import android.app.Application
import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

/**
 * An [AdBuilder] driven by an ad SDK's launch flow: an activity is allowed once [startLaunch]
 * answers true.
 */
abstract class AdPlatform : AdBuilder() {
    protected var splash: SplashAdBase? = null
    /** Placement interstitials by name. */
    protected val fullscreenAds = hashMapOf<String, FullscreenAdBase>()

    abstract fun initialize(application: Application)
    abstract fun createBannerView(activity: FragmentActivity, rootView: ViewGroup): AdBase
    abstract fun getBannerHeight2(context: Context): Int
    abstract fun startLaunch(activity: AppCompatActivity): Boolean

    /** The launch flow finished: the activity is started again, now allowed. */
    protected open fun onLaunchReady(activity: AppCompatActivity) {
        onStart(activity)
    }

    override fun init(application: Application) = initialize(application)
    override fun createBannerAd(activity: FragmentActivity, rootView: ViewGroup) = createBannerView(activity, rootView)
    override fun isActivityAllowed(activity: AppCompatActivity) = startLaunch(activity)
    override fun getAdSpacing(context: Context) = getBannerHeight2(context)

    abstract class Builder : AdBuilderOptions()
}
