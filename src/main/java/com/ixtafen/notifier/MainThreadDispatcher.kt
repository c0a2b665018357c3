/*
 * Runs a callback inline, or posts it to the main looper when the main thread is needed but the
 * caller is elsewhere.
 */
package com.ixtafen.notifier

import android.os.Handler
import android.os.Looper

object MainThreadDispatcher {
    private val mainHandler = Handler(Looper.getMainLooper())


    @JvmStatic
    fun runOnMainThread(needMainThread: Boolean, call: () -> Unit) {
        if (needMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(call)
        } else {
            call()
        }
    }
}
