package debug

import debugger.DebuggerRegistry

/** Whether the app runs with the in-app debugger on. */
object DebugMode {
    fun isOn(): Boolean = DebuggerRegistry.isDebuggerEnabled
}
