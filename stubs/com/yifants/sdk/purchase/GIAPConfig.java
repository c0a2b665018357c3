/* Stand-in for the Yifants purchase-verification SDK (com.yifants.sdk.purchase): only the members the app calls. */
package com.yifants.sdk.purchase;

/** Verification settings. */
public final class GIAPConfig {
    static boolean debugAble;
    static int maxVerifyTime;

    private GIAPConfig() {
    }

    public static void setDebugAble(boolean debugAble) {
        GIAPConfig.debugAble = debugAble;
    }

    /** How many times a purchase may be sent for verification. */
    public static void setMaxVerifyTime(int times) {
        maxVerifyTime = times;
    }
}
