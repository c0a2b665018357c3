/*
 * Writes each message at debug level to Logcat under the caller's tag.
 */
package app.billing;

import android.util.Log;

/**
 * 计费日志
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
