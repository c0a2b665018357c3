package com.ixtafen.sdkx

enum class AdType {
    VIDEO, INTERSTITIAL, BANNER, SPLASH, NATIVE, OTHER
}
