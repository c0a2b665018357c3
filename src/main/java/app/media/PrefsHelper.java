/*
 * Reads and writes single boolean and int preferences. Each call opens the file named by the prefs
 * module's default name, in private mode.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences, kept in the default preferences file of {@code app.prefs.PrefsHelper}.
 */
public abstract class PrefsHelper {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(app.prefs.PrefsHelper.INSTANCE.getDefaultSpName(), Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    /**
     * apply() writes to disk in the background, so a read straight after sees the new value in
     * memory even while the disk write is still pending.
     */
    public static void putBooleanPref(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
