package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

/** Stand-in for SafeDK's start hook (not served by any registry): notes the app it was handed. */
public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
        Log.d("SafeDK", "app onCreate: " + application.getPackageName());
    }
}
