/*
 * A SimpleItem whose long-click shows a toast and copies the value to the clipboard. A tap opens a
 * dialog showing dialogMessage, or the value if dialogMessage is null.
 */
package com.ixtafen.debugger.item

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import debugger.DebuggerUtils
import org.json.JSONObject

class MessageItem(content: String, value: String? = null,
                  private val toastTip: String? = null,
                  private val dialogMessage: String? = null) :
    SimpleItem(content, value, false, { view ->
        Toast.makeText(view.context, toastTip ?: "值已复制", Toast.LENGTH_SHORT).show()
        /**
         * This value is the constructor argument captured by the lambda, so later changes to the
         * value property do not change what is copied or shown.
         */
        DebuggerUtils.copyToClipboard(view.context, value)
    }, { context ->
        (dialogMessage ?: value)?.let {
            // If both dialogMessage and value are null, a tap does nothing.
            AlertDialog.Builder(context)
                .setTitle(content)
                .setMessage(it)
                .show()
        }
    }) {

    override fun toJson(parent: JSONObject) {
        // With neither extra set, this writes the same flat content-to-value pair as SimpleItem;
        // otherwise it writes a nested object holding only the non-null fields.
        if (toastTip == null && dialogMessage == null) {
            super.toJson(parent)
        } else {
            JSONObject().apply {
                value?.let {
                    put("value", it)
                }
                toastTip?.let {
                    put("toastTip", it)
                }
                dialogMessage?.let {
                    put("dialogMessage", it)
                }
                parent.put(content, this)
            }
        }
    }
}
