// Stand-in for the renlarix ad SDK's exception handling (not served by any registry).
package com.renlarix.sdk.exception

import android.util.Log

/** What to do with an exception caught by [gracefullyHandleException]. */
enum class ExceptionHandlingStrategy { LogAndIgnore, Rethrow }

/** Runs [block]; an exception is logged and dropped, or rethrown, as [strategy] says. */
fun gracefullyHandleException(strategy: ExceptionHandlingStrategy, block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        if (strategy == ExceptionHandlingStrategy.Rethrow) throw e
        Log.w("renlarix", "ignored", e)
    }
}
