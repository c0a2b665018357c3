package com.ixtafen.ad.base

/**
 * Ad formats of the platform layer; [value] is the name sent as "ad_type" in analytics events.
 */
enum class AdType(val value: String) {
    BANNER("banner"), INTERSTITIAL("interstitial"), VIDEO("video"), SPLASH("splash"), NATIVE("native")
}
