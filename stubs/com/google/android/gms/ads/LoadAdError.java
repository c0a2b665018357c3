package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' load error (no registry serves the SDK as a jar). */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
