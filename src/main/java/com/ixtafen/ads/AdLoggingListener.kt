/*
 * Wraps another ad listener and logs each ad event after forwarding it: every override calls super
 * first, so the wrapped listener sees the event before the log line is written. Load and show
 * failures go to the error log with the exception message, and all other events go to the debug
 * log.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

open class AdLoggingListener(
    adListener: AdListener,
) : WrapAdListener(adListener) {

    /**
     * Builds a one-line summary of the ad; a null or non-positive revenue drops the revenue part,
     * so revenue 0.0015 gives "revenue:0.0015" while null leaves an empty trailing field.
     */
    private fun describeAd(ad: Ad): String {
        val revenue = ad.revenue?.value ?: 0.0
        val revenueText = if (revenue > 0.0) "revenue:$revenue" else ""
        return "unitId:${ad.adUnitId} type:${ad.type.toString().lowercase()} network:${ad.networkName} $revenueText"
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        logDebug("onAdClicked ${describeAd(ad)}")
    }

    override fun onAdClosed(ad: Ad) {
        super.onAdClosed(ad)
        logDebug("onAdClosed ${describeAd(ad)}")
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        super.onAdFailedToLoad(ad, e)
        logError("onAdFailedToLoad ${describeAd(ad)} msg:${e.message}")
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        super.onAdFailedToShow(ad, e)
        logError("onAdFailedToShow ${describeAd(ad)} msg:${e.message}")
    }

    override fun onAdLoaded(ad: Ad) {
        super.onAdLoaded(ad)
        logDebug("onAdLoaded ${describeAd(ad)}")
    }

    override fun onAdRequest(ad: Ad) {
        super.onAdRequest(ad)
        logDebug("onAdRequest ${describeAd(ad)}")
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        logDebug("onAdRevenue ${describeAd(ad)}")
    }

    override fun onAdRewarded(ad: Ad) {
        super.onAdRewarded(ad)
        logDebug("onAdRewarded ${describeAd(ad)}")
    }

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        logDebug("onAdShown ${describeAd(ad)}")
    }
}
