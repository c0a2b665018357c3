package com.ixtafen.ad.base

/**
 * Keys of the ad remote switches (read through EwConfigSDK) and of the persisted show counters.
 */
object AdConfigKeys {
    /** Prefs file holding the show counters. */
    const val placeholderKey = "ad_platform"
    const val bannerCountKey = "banner_show_count"
    const val interstitialCountKey = "interstitial_show_count"
    const val splashCountKey = "splash_show_count"
    const val nativeCountKey = "native_show_count"
    const val videoCountKey = "video_show_count"
    const val bannerSwitchKey = "banner_switch"
    const val interstitialSwitchKey = "interstitial_switch"
    const val videoSwitchKey = "video_switch"
    const val splashSwitchKey = "splash_switch"
    const val nativeSwitchKey = "native_switch"
    const val interstitialTimeLimitedKey = "interstitial_time_limited"
}
