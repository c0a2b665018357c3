/* Stand-in for the Fineboost utils library (com.fineboost.utils): only the members the app calls. */
package com.fineboost.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's key-value cache, kept in the app's private preferences file "fineboost_cache". */
public final class CacheUtils {
    private final SharedPreferences prefs;

    private CacheUtils(Context context) {
        prefs = context.getSharedPreferences("fineboost_cache", Context.MODE_PRIVATE);
    }

    public static CacheUtils get(Context context) {
        return new CacheUtils(context);
    }

    /** The cached text, or null. */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
