/*
 * Wraps an AppLovin MAX adaptive banner view for one ad unit and can fetch an Amazon bid first,
 * which it passes to the MAX load. The constructor wires the listeners, sets the shared maxHeight
 * and, when given a group, attaches the view at the bottom. Loading starts only through loadAd or
 * attachBanner, and both go through requestAd. attachBanner, removeBanner and destroy all move,
 * hide or tear down the same view, and the destroyed flag makes later calls return early. The
 * companion holds state shared by all instances: maxHeight, plus the Amazon slot ids and readiness
 * flag that requestAd reads.
 */
package app.ads2

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.ad.base.AdBase
import debug.DebugHolder

class BannerAd(activity: Activity, bannerId: String, group: ViewGroup? = null) : AdBase(activity),
    MaxAdViewAdListener, MaxAdRevenueListener {
    /**
     * One view is created per instance and reused across every attach and detach until destroy
     * releases it.
     */
    private val adView: MaxAdView = MaxAdView(bannerId, activity)
    /**
     * requestAd clears this flag, and attachBanner asks for a new load only while it is false.
     */
    private var loadPending: Boolean = false
    /**
     * Set once by destroy; after that, attachBanner, removeBanner, addAdView and requestAd all
     * return early.
     */
    private var destroyed = false

    init {
        DebugHolder.logger?.info(LOG_TAG, "初始化")
        adView.setListener(this)
        adView.setRevenueListener(this)
        // Overwrites the shared maxHeight with the adaptive banner height in pixels, so a new
        // banner can lower a value that an earlier requestAd raised.
        maxHeight = AppLovinSdkUtils.dpToPx(
            activity,
            MaxAdFormat.BANNER.getAdaptiveSize(activity).height,
        )
        adView.setExtraParameter("adaptive_banner", "true")
        // The view is added here, but nothing loads until loadAd or attachBanner runs.
        group?.let {
            addAdView(it, Gravity.BOTTOM)
        }
    }

    private fun addAdView(group: ViewGroup, gravity: Int) {
        // The height is the adaptive banner height converted from dp to pixels, and the width
        // always fills the parent.
        val height = AppLovinSdkUtils.dpToPx(
            activity,
            MaxAdFormat.BANNER.getAdaptiveSize(activity).height,
        )
        // The params match the parent type: ConstraintLayout pins left, right and one vertical
        // edge to the parent, FrameLayout uses gravity, and any other group gets plain size params
        // with no placement.
        val params: ViewGroup.LayoutParams = when (group) {
            is ConstraintLayout -> ConstraintLayout.LayoutParams(
                MATCH_PARENT, height
            ).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                // Only BOTTOM and TOP set a vertical constraint; any other gravity leaves both
                // vertical edges unconstrained.
                when(gravity) {
                    Gravity.BOTTOM -> {
                        topToTop = ConstraintLayout.LayoutParams.UNSET
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    Gravity.TOP -> {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    }
                }
            }
            is FrameLayout -> FrameLayout.LayoutParams(
                MATCH_PARENT,
                height
            ).apply {
                // Horizontal centring is always added, so Gravity.BOTTOM places the banner
                // bottom-centre.
                this.gravity = gravity or Gravity.CENTER_HORIZONTAL
            }
            else -> ViewGroup.LayoutParams(
                MATCH_PARENT, height
            )
        }
        // The check comes after the params are built, so a destroyed banner is never added to a
        // layout.
        if (destroyed) return
        // The highest elevation draws the banner above sibling views in the same parent.
        adView.elevation = Float.MAX_VALUE
        group.addView(adView, params)
    }

    // With Amazon configured, an Amazon bid is fetched first and handed to the MAX banner load
    private fun requestAd() {
        loadPending = false
        // The companion values are copied to locals so that the null checks hold for the whole
        // call.
        val adm = bannerSlot
        val leader = leaderSlot
        if (destroyed) return
        // Both slot ids must be set even though only one is used: tablets bid on the leaderboard
        // size with leaderSlot, and phones bid on the banner size with bannerSlot.
        if (amazonReady && adm != null && leader != null) {
            val format: MaxAdFormat
            val size:  AppLovinSdkUtils.Size
            val slotId: String
            if (AppLovinSdkUtils.isTablet(activity.applicationContext)) {
                format = MaxAdFormat.LEADER
                size = format.size
                slotId = leader
            } else {
                format = MaxAdFormat.BANNER
                size = format.size
                slotId = adm
            }
            val adSize = DTBAdSize(size.width, size.height, slotId)
            val adRequest = DTBAdRequest()
            // maxHeight is in pixels and only grows: at density 3, 150 stays 150 against a 50 dp
            // bid and becomes 270 against a 90 dp one.
            maxHeight = maxHeight.coerceAtLeast(AppLovinSdkUtils.dpToPx(activity, size.height))
            adRequest.setSizes(adSize)
            // Either outcome still loads MAX: a bid goes in as amazon_ad_response and a failure as
            // amazon_ad_error.
            adRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(adError: AdError) {
                    DebugHolder.logger?.error(LOG_TAG, "Amazon加载失败", adError.message)
                    adView.setLocalExtraParameter("amazon_ad_error", adError)
                    adView.loadAd()
                }

                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    DebugHolder.logger?.info(LOG_TAG,"amazon加载成功")
                    adView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    adView.loadAd()
                }
            })
        } else {
            // Without Amazon configured, the MAX view loads directly.
            adView.loadAd()
        }
    }

    override fun destroy() {
        // hideBanner runs on every call, repeated ones included, while the view is destroyed and
        // the flag set only once.
        hideBanner()
        if (destroyed) {
            return
        }
        adView.destroy()
        destroyed = true
    }

    override fun removeBanner(group: ViewGroup?) {
        if (destroyed) return
        // A null group hides the banner wherever it is, while a non-null group acts only when it
        // is the view's current parent.
        if (group != null && group != adView.parent) return
        // The view stays attached; attachBanner makes it visible again and restarts refresh.
        adView.visibility = View.GONE
        adView.stopAutoRefresh()
    }

    override fun loadAd() {
        requestAd()
    }

    override fun onAdClicked(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告被点击", ad.networkName)
        onAdClicked(ad.networkName)
    }

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        DebugHolder.logger?.error(LOG_TAG, "广告展示失败", error.code, error.message, ad.networkName, ad.adUnitId)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告展示", ad.networkName, ad.adUnitId, ad.creativeId)
    }

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告隐藏", ad.adUnitId)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        DebugHolder.logger?.error(LOG_TAG, "广告加载失败", error.message)
        // Load failures are reported with the network name "unknown", since no ad object is
        // available here.
        onAdError("unknown")
    }

    override fun onAdLoaded(ad: MaxAd) {
        DebugHolder.logger?.info(LOG_TAG, "广告加载成功", ad.networkName)
        onAdLoaded(ad.networkName ?: "unknown")
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Revenue is reported in USD, with "unknown" used for a missing network or unit id.
        onAdRevenue(
            ad.networkName ?: "unknown", ad.revenue, "USD",
            ad.adUnitId ?: "unknown", ad
        )
    }

    override fun attachBanner(group: ViewGroup, gravity: Int) {
        if (destroyed) return
        // A new parent means detaching from the old one and re-adding with fresh params, while the
        // same parent only has its placement updated in place.
        if (group != null && adView.parent != group) {
            (adView.parent as? ViewGroup)?.removeView(adView)
            addAdView(group, gravity)
        } else {
            val lp = adView.layoutParams
            if (lp is ConstraintLayout.LayoutParams) {
                when(gravity) {
                    Gravity.BOTTOM -> {
                        lp.topToTop = ConstraintLayout.LayoutParams.UNSET
                        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    Gravity.TOP -> {
                        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    }
                }
                // Reassigning the params makes the view apply the changed constraints.
                adView.layoutParams = lp
            } else if (lp is FrameLayout.LayoutParams) {
                // Here the gravity is used as given, without the horizontal centring that
                // addAdView adds.
                lp.gravity = gravity
                adView.layoutParams = lp
            }
        }
        // A load is requested whenever loadPending is false, and visibility and auto-refresh are
        // restored either way.
        if (!loadPending) {
            requestAd()
        }
        adView.visibility = View.VISIBLE
        adView.startAutoRefresh()
    }

    companion object {
        private const val LOG_TAG = "MaxBanner"
        /**
         * Shared in pixels by every banner; it holds the adaptive height from the latest
         * construction, raised by any later Amazon requests.
         */
        var maxHeight: Int = 150
            private set
        /**
         * Read by requestAd: Amazon bidding runs only when amazonReady is true and both slots are
         * non-null.
         */
        private var bannerSlot: String? = null
        private var leaderSlot: String? = null
        private var amazonReady: Boolean = false
    }
}
