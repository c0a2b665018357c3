package com.ixtafen.debugger.util

import com.ixtafen.debugger.item.GroupItem
import debugger.DebuggerRegistry

/**
 * The debugger panel's shared groups, registered on first use: the log switches and the library
 * information. Each is null while the debugger is off.
 */
object DebugInfoHolder {
    val logInfo: GroupItem? get() = group("logInfo", "日志开关")

    val libInfo: GroupItem? get() = group("libInfo", "库信息")

    private fun group(key: String, title: String): GroupItem? {
        if (!DebuggerRegistry.isDebuggerEnabled) return null
        return DebuggerRegistry.findItem(key) ?: GroupItem(title).also { DebuggerRegistry.registerItem(key, it) }
    }
}
