/*
 * Requests Amazon header bids sized for a MAX banner and, when the reply arrives, loads the
 * banner's current ad view with it. The size is fixed at construction from the banner or leader
 * format.
 */
package com.ixtafen.ads

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat

internal class BannerRefreshPolicy(slotId: String, leader: Boolean) {

    private val dtbAdSize: DTBAdSize

    init {
        val format = if (leader) MaxAdFormat.LEADER else MaxAdFormat.BANNER
        val size = format.size
        dtbAdSize = DTBAdSize(size.width, size.height, slotId)
    }

    fun requestBids(bannerAd: ApplovinBannerAd) {
        val dt = DTBAdRequest()
        dt.setSizes(dtbAdSize)
        dt.loadAd(BidCallback(bannerAd))
    }

    /**
     * Success and failure both end in a load, with either the response or the error passed as a
     * local extra; if the banner has no current view, the reply is dropped.
     */
    class BidCallback(private val bannerAd: ApplovinBannerAd) : DTBAdCallback {

        override fun onFailure(adError: AdError) {
            bannerAd.getCurrentAdView()?.run {
                runSafely {
                    setLocalExtraParameter("amazon_ad_error", adError)
                    loadAd()
                }
            }
        }

        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            bannerAd.getCurrentAdView()?.run {
                runSafely {
                    setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    loadAd()
                }
            }
        }
    }
}
