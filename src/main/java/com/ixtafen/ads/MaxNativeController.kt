/*
 * Manages one AppLovin MAX native ad drawn into an invisible full-screen FrameLayout overlay added
 * to the activity. prepareAndLoad() creates the container lazily and starts a load. The loader's
 * listener stores the loaded MaxAd, destroys the one before it, and forwards revenue, clicks and
 * failures. showAd() renders the stored ad on the UI thread: it builds and binds the view once,
 * then only moves it according to NativeAdParams. close() reports the closure, tears down the ad
 * and its view, hides the container and loads again. Reading isReady starts a load whenever no ad
 * is held.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.sdkX

internal class MaxNativeController(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : BaseBannerAd(activity, adUnitId, listener) {

    private val ad = Ad(adUnitId = adUnitId, networkName = sdkX.channel, type = AdType.NATIVE)

    private val loader = MaxNativeAdLoader(adUnitId, activity)
    private var loading = false
    private var container: ViewGroup? = null
    private var maxAd: MaxAd? = null
    private var nativeAdView: MaxNativeAdView? = null

    init {
        // Each paid event is forwarded with the SDK's revenue amount, tagged as USD.
        loader.setRevenueListener {
            listener.onAdRevenue(it.toAd().copy(revenue = AdRevenue(it.revenue, "USD")))
        }
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoadFailed(unitId: String, error: MaxError) {
                loading = false
                listener.onAdFailedToLoad(
                    ad,
                    Exception("errCode:${error.code} msg:${error.message}")
                )
            }

            // Only the newest ad is kept; the previous one is released through the loader.
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, maxAd: MaxAd) {
                listener.onAdLoaded(maxAd.toAd())

                this@MaxNativeController.maxAd?.run {
                    loader.destroy(this)
                }
                this@MaxNativeController.maxAd = maxAd
                loading = false
            }

            override fun onNativeAdClicked(clickedAd: MaxAd) {
                listener.onAdClicked(clickedAd.toAd())
            }

            override fun onNativeAdExpired(expiredAd: MaxAd) {
                // An expired ad is discarded only while its view is not attached to a parent, so
                // an ad that is on screen stays until close().
                maxAd?.run {
                    if (nativeAdView?.parent == null) {
                        loader.destroy(maxAd)
                        maxAd = null
                    }
                }
            }
        })
    }

    /**
     * The ad is destroyed only if one is held, but the container is emptied and hidden either way.
     * Because nativeAdView is nulled, the next render builds a new view.
     */
    private fun clearAd() {
        maxAd?.let {
            loader.destroy(it)
            maxAd = null
            nativeAdView = null
        }
        container?.apply {
            removeAllViews()
            isVisible = false
        }
    }

    private fun addContainerToActivity() {
        // -1 is MATCH_PARENT in both directions, so the overlay covers the whole content area, and
        // gravity and margins place the ad view inside it.
        activity.addContentView(container, FrameLayout.LayoutParams(-1, -1))
    }

    private fun renderAd(params: NativeAdParams, maxAd: MaxAd) {
        container?.run {
            isVisible = true
            bringToFront()
            val alignBottom = params.alignBottom
            val leftMargin = params.marginStart
            val topMargin = params.marginVertical
            val width = params.width
            val height = params.height
            // The view is created and bound only once per held ad; later calls reuse it and change
            // only its layout.
            if (nativeAdView == null) {
                nativeAdView = createNativeAdView(params.layoutId)

                nativeAdView?.apply {
                    // When the ad has a star rating, the rating bar is shown; otherwise the body
                    // text view takes that place.
                    val adViewId =
                        if (maxAd.nativeAd?.starRating == null) {
                            // Do not render the star rating if it's missing
                            R.id.secondary
                        } else {
                            // Render the star rating if it exists
                            R.id.rating_bar
                        }

                    findViewById<View>(adViewId)?.isVisible = true
                }

                loader.render(nativeAdView, maxAd)
            }

            // A view with no parent gets new params and is added. onAdShown fires only at that
            // attach step, not when the view is moved.
            val layoutParams = if (nativeAdView?.parent == null) {
                FrameLayout.LayoutParams(width, height).apply {
                    // With marginStart 0 and alignBottom true, the ad sits at the bottom centre
                    // with marginVertical as its bottom margin. With marginStart 24 it sits at the
                    // top left whatever alignBottom is. alignBottom then only decides which margin
                    // receives marginVertical.
                    gravity = if (leftMargin == 0) {
                        if (alignBottom) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        else Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    } else {
                        Gravity.TOP or Gravity.LEFT
                    }

                    if (alignBottom) {
                        bottomMargin = topMargin
                    } else {
                        this.topMargin = topMargin
                    }
                    this.leftMargin = leftMargin
                }.also {
                    addView(nativeAdView, it)
                    listener.onAdShown(maxAd.toAd())
                }
            } else {
                (nativeAdView!!.layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = if (leftMargin == 0) {
                        if (alignBottom) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        else Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    } else {
                        Gravity.TOP or Gravity.LEFT
                    }
                    // The opposite margin is zeroed so that switching alignBottom between calls
                    // leaves no old margin behind.
                    if (alignBottom) {
                        this.topMargin = 0
                        bottomMargin = topMargin
                    } else {
                        this.topMargin = topMargin
                        bottomMargin = 0
                    }
                    this.leftMargin = leftMargin
                    this.width = width
                    this.height = height
                }
            }
            // Assigning the edited params again makes the view lay itself out with the new values.
            nativeAdView!!.layoutParams = layoutParams
        }
    }

    private fun createNativeAdView(layoutId: Int): MaxNativeAdView {
        val binder = MaxNativeAdViewBinder.Builder(layoutId)
            .setTitleTextViewId(R.id.primary)
            .setBodyTextViewId(R.id.secondary)
            .setIconImageViewId(R.id.icon)
            .setStarRatingContentViewGroupId(R.id.rating_bar)
            .setMediaContentViewGroupId(R.id.media_view)
            .setOptionsContentViewGroupId(R.id.options)
            .setCallToActionButtonId(R.id.cta)
            .build()

        // Create the native ad view and bind the corresponding view components from the custom layout
        return MaxNativeAdView(binder, activity)
    }

    fun prepareAndLoad() {
        // The container is created once; adding it to the activity is posted rather than done
        // inline. The loading flag keeps loadAd() from being called again while a request is
        // pending.
        if (container == null) {
            container = FrameLayout(activity).apply {
                isVisible = false
            }
            handler.post {
                addContainerToActivity()
            }
        }
        if (!loading) {
            loading = true
            loader.loadAd()
        }
    }

    fun showAd(params: NativeAdParams) {
        // Does nothing when no ad is held, though isReady then starts a load. The ad is captured
        // before posting, so the render uses the ad present at call time.
        if (isReady) {
            val currentAdView = maxAd!!

            activity.runOnUiThread {
                renderAd(params, currentAdView)
            }
        }
    }

    override val isReady: Boolean
        get() = (maxAd != null).also {
            if (!it) {
                prepareAndLoad()
            }
        }

    override fun show(callback: ((AdResult) -> Unit)?) {
        // The callback is never invoked; a fixed set of default params is used instead.
        showAd(NativeAdParams(true, 0))
    }

    fun close() {
        // onAdClosed is reported only when an ad is held. The teardown is posted to the UI thread,
        // while the next load starts immediately on the calling thread.
        maxAd?.run {
            listener.onAdClosed(maxAd!!.toAd())
        }
        activity.runOnUiThread {
            clearAd()
        }
        prepareAndLoad()
    }
}
