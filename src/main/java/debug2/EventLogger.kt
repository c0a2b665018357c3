/*
 * Forwards log messages to an optional shared logger's error level.
 */
package debug2

import com.ixtafen.debugger.util.DebugLogger

object EventLogger {
    var logger: DebugLogger? = null

    fun log(msg: String, vararg outs: Any?) {
        logger?.error(msg, *outs)
    }

}
