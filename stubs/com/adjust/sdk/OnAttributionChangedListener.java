package com.adjust.sdk;

/** Stand-in for Adjust's attribution callback (no registry serves the SDK). */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
