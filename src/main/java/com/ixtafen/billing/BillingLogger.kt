package com.ixtafen.billing

import android.util.Log

/**
 * Logging is gated by enabled; callers check logger first, so no log line is built while it is
 * off.
 */
object BillingLogger {

    var enabled = false

    @JvmStatic
    val logger: BillingLogger?
        get() = if (enabled) {
            BillingLogger
        } else {
            null
        }

    /**
     * Produces "msg: " followed by a tab before each argument (null prints as "null") and a
     * trailing tab plus the in-app purchase tag.
     */
    private fun format(s: String, os: Array<out Any?>): String {
        val buffer = StringBuffer("$s: ")
        os.forEach {
            buffer.append("\t").append(it?.toString())
        }
        buffer.append("\t").append("[内购]")
        return buffer.toString()
    }

    @JvmStatic
    fun e(tag: String, msg: String, vararg outs: Any?) {
        Log.e(tag, format(msg, outs))
    }

    @JvmStatic
    fun d(tag: String, msg: String, vararg outs: Any?) {
        Log.i(tag, format(msg, outs))
    }
}
