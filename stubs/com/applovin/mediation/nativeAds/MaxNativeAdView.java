package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Stand-in for AppLovin MAX's native ad view (no registry serves the SDK): holds the binder's layout. */
public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Activity activity) {
        super(activity);
        if (binder.layoutResourceId != 0) {
            LayoutInflater.from(activity).inflate(binder.layoutResourceId, this, true);
        }
    }
}
