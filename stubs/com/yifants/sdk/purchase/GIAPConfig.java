package com.yifants.sdk.purchase;

/** Stand-in for Yifants purchase SDK's config (no registry serves the SDK). */
public class GIAPConfig {
    public static boolean debug;

    public static void setDebugAble(boolean debugAble) {
        debug = debugAble;
    }
}
