package com.adjust.sdk.oaid;

/** Stand-in for Adjust's OAID plugin (no registry serves the SDK): reads nothing. */
public class AdjustOaid {
    public static void readOaid() {
    }
}
