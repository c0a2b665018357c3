package debug

import com.ixtafen.debugger.util.DebugLogger

/**
 * Debug log of the ad platform; [logger] is null unless the debugger's log switch is on.
 */
object DebugHolder {
    val debugger = AdDebugger()
    val logger get() = debugger.logger

    class AdDebugger {
        private val log = DebugLogger("AdPlatform", "广告平台")
        val logger get() = log.getActivePrinter()
        val panelItem get() = log.getPanelItem()
    }
}
