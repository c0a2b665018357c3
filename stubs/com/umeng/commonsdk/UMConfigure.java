package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for Umeng's UMConfigure: the app key (set by pre-init and init), the log switch and the
 * policy grant.
 */
public class UMConfigure {
    public static String sAppkey;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean policyGranted;

    public static void preInit(Context context, String appKey, String channel) {
        sAppkey = appKey;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppkey = appKey;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }
}
