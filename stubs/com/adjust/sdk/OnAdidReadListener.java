package com.adjust.sdk;

/** Stand-in for Adjust's adid callback (no registry serves the SDK). */
public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
