package console;

import debugger.DebuggerRegistry;

/**
 * Whether the debugger panel that shows the console switches is on.
 */
public abstract class ConsoleSupport {
    public static boolean isSupported() {
        return DebuggerRegistry.INSTANCE.isDebuggerEnabled();
    }
}
