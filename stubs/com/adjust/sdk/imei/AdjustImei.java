package com.adjust.sdk.imei;

/** Stand-in for Adjust's IMEI plugin (no registry serves the SDK): reads nothing. */
public class AdjustImei {
    public static void readImei() {
    }
}
