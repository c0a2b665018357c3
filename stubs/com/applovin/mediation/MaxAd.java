package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/**
 * Stand-in for AppLovin MAX's loaded ad (the SDK is served by no registry): the unit, format and
 * network it came from and the revenue it paid. {@link #standInRevenue} is what every stand-in
 * impression pays (USD); tests may set it.
 */
public class MaxAd {
    public static double standInRevenue = 0.0;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double revenue = standInRevenue;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = format == MaxAdFormat.NATIVE ? new MaxNativeAd() : null;
    }

    /** No creative behind a stand-in ad. */
    public String getCreativeId() {
        return null;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getPlacement() {
        return null;
    }

    public double getRevenue() {
        return revenue;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
