/*
 * Adds each ad revenue to a running total kept in SharedPreferences. Once the total exceeds the
 * threshold, it logs one Firebase Analytics event with that total and its currency, then resets
 * the total to zero.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 阈值漏斗 - 当ROI超过阈值后上报一次firebase事件
 */
class RevenueTracker(adListener: AdListener, context: Context, private val analytics: FirebaseAnalytics, private val prefKey: String, private val eventKey: String, private val threshold: Float) : WrapAdListener(adListener) {
    private val prefs = context.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = prefs.edit()
    /**
     * Restored from prefs so the total survives restarts; a separate prefKey gives each tracker
     * its own total within the shared file.
     */
    private var roi = prefs.getFloat(prefKey, 0f)
    private fun checkRoi(adRevenue: AdRevenue) {
        roi += adRevenue.value.toFloat()
        // Strictly greater: with threshold 1.0, 0.7 then 0.4 makes 1.1, which fires an event with
        // value 1.1 and resets the total.
        if (roi > threshold) {
            logDebug("taichi event:$eventKey value:$roi")
            analytics.logEvent(eventKey, Bundle().apply {
                putDouble(FirebaseAnalytics.Param.VALUE, roi.toDouble())
                putString(FirebaseAnalytics.Param.CURRENCY, adRevenue.currencyCode)
            })
            roi = 0f
        }
        editor?.putFloat(prefKey, roi)
        editor?.apply()
    }

    override fun onAdRevenue(ad: Ad) {
        // The wrapped listener is notified before the total is updated.
        super.onAdRevenue(ad)
        ad.revenue?.also { checkRoi(it) }
    }
}
