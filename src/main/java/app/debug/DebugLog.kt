/*
 * Sends log messages to a shared, optional logger and does nothing while none is set.
 */
package app.debug

import com.ixtafen.debugger.util.DebugLogger

object DebugLog {
    var logger: DebugLogger? = null
    
    /**
     * Gives null when there is no logger or no active printer, so callers can chain with ?.
     */
    fun whenEnabled(): DebugLog? = when (logger?.getActivePrinter()) {
        null -> null
        else -> this
    }
    fun log(msg: String, vararg outs: Any?) {
        logger?.info(msg, *outs)
    }
}
