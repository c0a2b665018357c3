package com.umeng.commonsdk;

/** Stand-in for Umeng's UMConfigure: the app key (none set here) and the log switch. */
public class UMConfigure {
    public static String sAppkey;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
