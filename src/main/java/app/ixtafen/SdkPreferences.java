/*
 * Stores key-value settings in a private SharedPreferences file named ixtafen-sdk, behind a
 * process-wide singleton with an in-memory map in front of it. The static put and get methods
 * forward to that singleton, so init must run first; until then instance is null and every static
 * call throws NullPointerException. Writes update the map at once and commit to the file later
 * through SdkThreads.dispatch. Reads return the map's value and fall back to the file only on a
 * miss, caching what the file returns.
 */
package app.ixtafen;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class SdkPreferences {
    /**
     * Set by the first init call; later init calls keep it.
     */
    private static SdkPreferences instance;
    final private static Map staticCache = new HashMap<>();
    /**
     * Values are held boxed by key (Integer, Long, Float, Boolean, String), and each read method
     * casts to its own type, so a key must be read with the type it was saved with or the cast
     * throws ClassCastException.
     */
    final private Map cache = new HashMap<>();
    final private SharedPreferences prefs;

    public SdkPreferences(@NonNull final SharedPreferences p) {
        prefs = p;
    }

    /**
     * A null value removes the key instead of storing it, so readString treats it as a miss and
     * asks the file again.
     */
    private void cacheValue(final String name, Object value) {
        if (value != null) {
            cache.put(name, value);
        } else {
            cache.remove(name);
        }
    }

    public static void putFloat(final String key, final float value) {
        instance.saveFloat(key, value);
    }

    public static void putInt(final String key, final int value) {
        instance.saveInt(key, value);
    }

    public static void putLong(final String key, final long value) {
        instance.saveLong(key, value);
    }

    public static void putString(final String key, final String value) {
        instance.saveString(key, value);
    }

    public static void putBoolean(final String key, final boolean value) {
        instance.saveBoolean(key, value);
    }

    /**
     * Asks the file only, not the map, so a key saved moments ago shows up here only once its
     * background commit has run.
     */
    public static boolean contains(final String key) {
        return instance.containsKey(key);
    }

    private Object getCached(final String key) {
        return cache.get(key);
    }

    public static float getFloat(final String key, float default_) {
        return instance.readFloat(key, default_);
    }

    public static int getInt(final String key, int default_) {
        return instance.readInt(key, default_);
    }

    public static long getLong(final String key, long default_) {
        return instance.readLong(key, default_);
    }

    @Nullable
    public static String getString(final String key, final String default_) {
        return instance.readString(key, default_);
    }

    public static boolean getBoolean(final String key, boolean default_) {
        return instance.readBoolean(key, default_);
    }

    /**
     * Only the first call opens the file; a Context passed on any later call is ignored.
     */
    public static void init(@NonNull final Context context) {
        if (instance == null) {
            final SharedPreferences prefs = context.getSharedPreferences("ixtafen-sdk", Context.MODE_PRIVATE);
            instance = new SdkPreferences(prefs);
        }
    }

    /**
     * commit writes to disk synchronously; these helpers are called only from the save methods,
     * inside runAsync.
     */
    private void commitString(final String name, final String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();
    }


    private void commitFloat(final String name, final float value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    private void commitLong(final String name, final long value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    private void commitBoolean(final String name, final boolean value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    private void commitInt(final String name, final int value) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * On a thread whose name starts with AcmeSdk the commit runs inline; on other threads it is
     * handed to the pool.
     */
    private static void runAsync(@NonNull final Runnable runnable) {
        SdkThreads.dispatch(runnable);
    }

    /**
     * Reads see the new value from the map at once, before the background commit has written it to
     * the file.
     */
    public void saveInt(final String name, final int value) {
        cacheValue(name, value);
        runAsync(() -> {
            commitInt(name, value);
        });
    }

    public void saveLong(final String name, final long value) {
        cacheValue(name, value);
        runAsync(() -> {
            commitLong(name, value);
        });
    }

    public void saveString(final String name, final String value) {
        cacheValue(name, value);
        runAsync(() -> {
            commitString(name, value);
        });
    }

    public void saveBoolean(final String name, final boolean value) {
        cacheValue(name, value);
        runAsync(() -> {
            commitBoolean(name, value);
        });
    }

    public boolean containsKey(final String key) {
        return prefs.contains(key);
    }


    /**
     * Example: with the key absent, readFloat(k, 1.5f) returns 1.5 and caches it, and a later
     * readFloat(k, 2f) still returns 1.5 from the map, so the first default given sticks until a
     * save replaces it.
     */
    public float readFloat(final String key, float default_) {
        Float value = (Float) getCached(key);
        if (value == null) {
            value = prefs.getFloat(key, default_);
            cacheValue(key, value);
        }
        return value;
    }

    public int readInt(final String key, int default_) {
        Integer value = (Integer) getCached(key);
        if (value == null) {
            value = prefs.getInt(key, default_);
            cacheValue(key, value);
        }
        return value;
    }

    public long readLong(final String key, long default_) {
        Long value = (Long) getCached(key);
        if (value == null) {
            value = prefs.getLong(key, default_);
            cacheValue(key, value);
        }
        return value;
    }

    @Nullable
    public String readString(final String key, final String default_) {
        // When the key is absent and the default is null, nothing is cached, so the next call asks
        // the file again.
        String value = (String) getCached(key);
        if (value == null) {
            value = prefs.getString(key, default_);
            cacheValue(key, value);
        }

        if (value != null) {
            return value;
        }

        return null;
    }

    public boolean readBoolean(final String key, boolean default_) {
        Boolean value = (Boolean) getCached(key);
        if (value == null) {
            value = prefs.getBoolean(key, default_);
            cacheValue(key, value);
        }
        return value;
    }

    public void saveFloat(final String name, final float value) {
        cacheValue(name, value);
        runAsync(() -> {
            commitFloat(name, value);
        });
    }
}
