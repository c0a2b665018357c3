package com.ixtafen.lib.console

import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.lib.console.imp.SwitchCallback
import debugger.DebuggerRegistry

/**
 * Switches of the in-house libraries, shown as one group in the debugger panel; each switch keeps
 * its state in the panel's storage and tells its callback when it changes.
 */
object IxtafenConsole {
    private var group: GroupItem? = null

    @JvmStatic
    fun registerSwitch(title: String, callback: SwitchCallback) {
        val switches = group ?: GroupItem("IxtafenConsole").also {
            group = it
            DebuggerRegistry.registerItem("ixtafen_console", it)
        }
        if (switches.containsTitle(title)) return
        switches.addItem(BoolItem(title, false, "ixtafen_console_$title", null) { _, on, _ ->
            callback.onSwitch(on)
            null
        })
    }
}
