package com.adjust.sdk;

/** Stand-in for Adjust's attribution (no registry serves the SDK). */
public class AdjustAttribution {
    public String trackerName;
}
