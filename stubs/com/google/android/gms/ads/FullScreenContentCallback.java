package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' full-screen callback (no registry serves the SDK as a jar). */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
