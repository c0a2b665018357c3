package com.ixtafen.lib.log;

import android.util.Log;

/**
 * Log output of the in-house libraries: plain messages under one tag, library messages under the
 * library's own tag.
 */
public abstract class IxtafenLog {
    private static final String TAG = "IxtafenLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void logLibInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logLibError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logLibError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
