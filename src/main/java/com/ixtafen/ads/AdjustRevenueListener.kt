/*
 * Wraps another ad listener and, after forwarding each revenue event, reports it to Adjust as ad
 * revenue attributed to AppLovin MAX.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

class AdjustRevenueListener(
    adListener: AdListener,
) : WrapAdListener(adListener) {

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val maxAd = ad.rawInfo as MaxAd?
        val revenue = ad.revenue
        // Nothing is sent unless the raw payload is a MaxAd and a revenue value exists; the value
        // is reported in USD with the MAX network, unit and placement.
        if (maxAd != null && revenue != null) {
            val adjustAdRevenue = AdjustAdRevenue("applovin_max_sdk")
            adjustAdRevenue.setRevenue(revenue.value, "USD")
            adjustAdRevenue.setAdRevenueNetwork(maxAd.networkName)
            adjustAdRevenue.setAdRevenueUnit(maxAd.adUnitId)
            adjustAdRevenue.setAdRevenuePlacement(maxAd.placement)
            Adjust.trackAdRevenue(adjustAdRevenue)
        }
    }
}
