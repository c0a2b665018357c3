/*
 * A tagged logger that writes to Logcat only when the debugger is enabled and this logger's own
 * switch is on. Its initial state comes from a process-wide flag, read once in the companion. When
 * the debugger is enabled, a BoolItem toggle is built and added to the log info panel, and its
 * onChange keeps the enabled field in step. info and error go through getActivePrinter, which
 * returns null whenever either gate is off, so the calls become no-ops.
 */
package com.ixtafen.debugger.util

import android.util.Log
import android.widget.Toast
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.pool.StatePool
import debugger.DebuggerRegistry

class DebugLogger(tag: String, cnTag: String) {

    companion object {
        /**
         * Read once when the companion initialises; a missing or non-boolean state gives false.
         */
        private val debugEnabled: Boolean = StatePool.getState("debug.ixtafen.log").getBoolean() ?: false
    }

    private val printer: TagLogger? = if (DebuggerRegistry.isDebuggerEnabled) TagLogger(tag, cnTag) else null
    private var enabled = debugEnabled
    private val panelItem = if (DebuggerRegistry.isDebuggerEnabled) {
        // onChange copies the toggle into enabled and returns it unchanged. The toast appears only
        // when the toggle is turned on with a context, so a change made without a UI updates
        // silently.
        BoolItem("[$cnTag]日志", enabled, tag, onChange = { context, enabled, _ ->
            if (enabled && context != null) {
                Toast.makeText(context, "重启后生效", Toast.LENGTH_SHORT).show()
            }
            this@DebugLogger.enabled = enabled
            return@BoolItem enabled
        }).also { item ->
            DebugInfoHolder.logInfo?.addItem(item)
        }
    } else {
        null
    }

    fun getPanelItem(): BoolItem? = panelItem

    fun getActivePrinter(): TagLogger? = if (enabled) printer else null

    fun info(msg: String, vararg outs: Any?) {
        getActivePrinter()?.info(msg, *outs)
    }

    fun error(msg: String, vararg outs: Any?) {
        getActivePrinter()?.error(msg, *outs)
    }

    class TagLogger(
        private val tag: String,
        private val cnTag: String
    ) {
        /**
         * Example: msg "load" with outs (1, null) gives "load:" followed by tab-separated "1" and
         * "null", then a tab and the cnTag in brackets.
         */
        private fun formatMsg(msg: String, outs: Array<out Any?>): String {
            val builder = StringBuffer(msg)
            builder.append(": ")
            outs.forEach {
                builder.append("\t")
                    .append(it?.toString())
            }
            builder.append('\t')
            builder.append("[").append(cnTag).append("]")
            return builder.toString()
        }

        fun info(msg: String, vararg outs: Any?) {
            Log.i(tag, formatMsg(msg, outs))
        }

        fun error(msg: String, vararg outs: Any?) {
            Log.e(tag, formatMsg(msg, outs))
        }
    }
}
