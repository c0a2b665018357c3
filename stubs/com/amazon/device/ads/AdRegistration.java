package com.amazon.device.ads;

import android.content.Context;

/** Stand-in for Amazon APS registration (no registry serves the SDK): keeps what is set. */
public class AdRegistration {
    public static String appKey;
    public static boolean testing, logging;
    public static DTBAdNetworkInfo networkInfo;
    public static String[] mraidVersions;
    public static MRAIDPolicy mraidPolicy;

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    /**
     * This returns nothing and only keeps the key, whereas the APS getInstance returns the
     * registration instance.
     */
    public static void getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        networkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
