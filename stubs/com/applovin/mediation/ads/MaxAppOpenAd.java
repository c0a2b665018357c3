package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/** Stand-in for AppLovin MAX's App Open ad (no registry serves the SDK); see {@link MaxFullscreenAd}. */
public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.APP_OPEN, activity);
    }

    public MaxAppOpenAd(String adUnitId, android.content.Context context) {
        this(adUnitId, context instanceof Activity ? (Activity) context : null);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        showAd(activity);
    }
}
