/*
 * Singleton that reports whether the tagged logger, created once at class load, exists.
 */
package app.util;

public final class DebugLogger {

    public static final DebugLogger INSTANCE = new DebugLogger();
    private static com.ixtafen.debugger.util.DebugLogger.TagLogger logger =
            (new com.ixtafen.debugger.util.DebugLogger("appLog", "应用"))
                    .getActivePrinter();

    private DebugLogger() {
    }

    public final boolean hasLogger() {
        return logger != null;
    }
}
