/*
 * Each format is one constant built once, so callers such as MaxAd tell formats apart by ==;
 * full-screen and native formats carry a zero size.
 */
package com.applovin.mediation;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkUtils;

/** Stand-in for AppLovin MAX's ad formats (no registry serves the SDK), with their sizes in dp. */
public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", "Banner", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", "Leader", 728, 90);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", "MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", "Interstitial", 0, 0);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", "App Open", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded", 0, 0);
    public static final MaxAdFormat REWARDED_INTERSTITIAL = new MaxAdFormat("REWARDED_INTER", "Rewarded Interstitial", 0, 0);
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE", "Native", 0, 0);

    private final String label;
    private final String displayName;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, String displayName, int width, int height) {
        this.label = label;
        this.displayName = displayName;
        this.size = new AppLovinSdkUtils.Size(width, height);
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    /** The format's size; the stand-in does not adapt it to the screen. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Context context) {
        return size;
    }
}
