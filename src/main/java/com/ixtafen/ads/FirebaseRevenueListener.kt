/*
 * Wraps another ad listener and, after forwarding each revenue event, logs a Firebase
 * ad_impression event for it.
 */
package com.ixtafen.ads

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseRevenueListener(
    adListener: AdListener,
    private val firebaseTracker: FirebaseAnalytics,
) : WrapAdListener(adListener) {

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val maxAd = ad.rawInfo as MaxAd?
        val revenue = ad.revenue
        // Only MaxAd payloads with a revenue value are sent; the value goes out in USD with MAX's
        // network, format display name and unit id, and is also written to the debug log.
        if (maxAd != null && revenue != null) {
            val params = Bundle()
            params.putString("ad_platform", "appLovin")
            params.putString("ad_source", maxAd.networkName)
            params.putString("ad_format", maxAd.format.displayName)
            params.putString("ad_unit_name", maxAd.adUnitId)
            params.putDouble("value", revenue.value)
            params.putString("currency", "USD")
            logDebug("aro value:${revenue.value}")
            firebaseTracker.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params)
        }
    }
}
