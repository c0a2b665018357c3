/*
 * Abstract base for the concrete ad platform. Subclasses create the banner ad, supply the banner
 * spacing and decide which activities may show ads. onStart, reached through
 * AdBannerLoader.showBanner, shows any pending banner container once and then runs the shown
 * callback. The global switches live in the companion and are set through AdBuilderOptions.
 */
package com.ixtafen.ad.base

import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import callback.AdListener

abstract class AdBuilder {

    protected val cache = hashMapOf<Any, Any>()
    private var gravity = Gravity.BOTTOM
    private var pendingBannerContainer: ViewGroup? = null
    protected var bannerAd: AdBase? = null
    protected var interstitialAd: FullscreenAdBase? = null
    protected var rewardedAd: VideoAdBase? = null
    protected var nativeAd: NativeAdBase? = null
    private var activityStarted = false
    private var onShownCallback: (() -> Unit)? = null

    abstract fun init(application: Application)

    abstract fun createBannerAd(activity: FragmentActivity, rootView: ViewGroup): AdBase

    protected abstract fun isActivityAllowed(activity: AppCompatActivity): Boolean

    /**
     * 配置 Builder 相关参数
     */
    abstract class AdBuilderOptions {
        /**
         * 配置是否启用广告
         */
        fun enableAutoLoad() = apply { adsEnabled = true }

        fun setAdListener(listener: AdListener) = apply { adListener = listener }

        abstract fun build(): AdBuilder
    }

    fun onStart(activity: AppCompatActivity) {
        // A disallowed activity leaves all state untouched and skips the callback.
        if (!isActivityAllowed(activity)) return
        activityStarted = true
        pendingBannerContainer?.also {
            bannerAd?.showBanner(it, gravity)
            // Cleared after one show, so a later onStart does not attach the same container again.
            pendingBannerContainer = null
        }
        // Not cleared after it runs, so it fires on every allowed onStart.
        onShownCallback?.invoke()
    }

    companion object {
        var adsEnabled = false
        /**
         * The default returns false, so ads are shown unless the host replaces this hook.
         */
        var noAdsCheck: () -> Boolean = { false }
        var adListener: AdListener? = null
    }

    abstract fun getAdSpacing(context: Context): Int
}
