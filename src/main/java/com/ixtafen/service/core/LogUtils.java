/*
 * Passes a tag and message to IxtafenLog's library info log.
 */
package com.ixtafen.service.core;

import com.ixtafen.lib.log.IxtafenLog;

public abstract class LogUtils {
    public static void log(String tag, String msg) {
        IxtafenLog.logLibInfo(tag, msg);
    }
}
