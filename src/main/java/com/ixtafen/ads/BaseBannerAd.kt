/*
 * Shared base for banner ads. It supplies a main-looper Handler and the retry constants subclasses
 * use for backoff, ranks two banners by readiness and then by bid value, and picks an ad unit from
 * a bid-threshold priority list. It also holds a one-shot result callback.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

abstract class BaseBannerAd(
    private val activity: Activity,
    val adUnitId: String,
    private val listener: AdListener,
    private val priorityList: List<Pair<Number, String>>? = null,
) {
    private var pendingCallback: ((AdResult) -> Unit)? = null
    protected var bidValue = 0.0
    private val enabled = isMaxUnitId(adUnitId)

    protected val retryCount = 2
    protected val maxRetryExponent = 6
    protected val handler = Handler(activity.mainLooper)
    protected var isActive = true

    /**
     * A loaded banner beats an unloaded one; between two with the same readiness the higher
     * bidValue wins, and equal bids give 0.
     */
    fun compareBidValue(other: BaseBannerAd): Int {
        val selfLoaded = isReady
        val otherLoaded = other.isReady
        return when {
            selfLoaded && !otherLoaded -> 1
            !selfLoaded && otherLoaded -> -1
            else -> {
                when {
                    bidValue > other.bidValue -> 1
                    bidValue < other.bidValue -> -1
                    else -> 0
                }
            }
        }
    }

    abstract fun show(callback: ((AdResult) -> Unit)? = null)
    abstract val isReady: Boolean

    protected fun selectAdUnitId(): String {
        if (priorityList.isNullOrEmpty()) {
            return adUnitId
        } else if (bidValue == 0.0) {
            return priorityList[0].second
        } else {
            // Scans from the end and returns the first entry whose threshold is strictly below the
            // bid; with [(0.5,A),(1.0,B)], a bid of 0.8 gives A and 0.3 falls through to adUnitId.
            for (i in priorityList.lastIndex downTo 0) {
                if (bidValue > priorityList[i].first.toDouble()) {
                    return priorityList[i].second
                }
            }
        }
        return adUnitId
    }

    fun notifyResult(result: AdResult) {
        // The callback fires at most once; later calls do nothing until a new one is set.
        pendingCallback?.invoke(result)
        pendingCallback = null
    }

    protected fun setPendingCallback(callback: ((AdResult) -> Unit)?) {
        pendingCallback = callback
    }

    companion object {
        fun select(a: BaseBannerAd?, b: BaseBannerAd?): BaseBannerAd? {
            if (a == null) return b
            if (b == null) return a
            // Ties go to b.
            return if (a.compareBidValue(b) > 0) a else b
        }
    }
}
