package com.applovin.mediation.nativeAds;

/** Stand-in for AppLovin MAX's native ad assets (no registry serves the SDK): no star rating. */
public class MaxNativeAd {
    public Double getStarRating() {
        return null;
    }
}
