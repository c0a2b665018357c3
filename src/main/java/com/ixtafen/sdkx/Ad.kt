/*
 * Describes one ad, with optional revenue and raw network info left null by default.
 */
package com.ixtafen.sdkx

data class Ad(val type: AdType, val networkName: String, val adUnitId: String, val revenue: AdRevenue? = null, val rawInfo: Any? = null)
