/*
 * A text row that shows content and an optional value, indented by its level. A tap runs
 * clickAction if one is given; otherwise a non-null value is shown in a dialog and, when copyable,
 * also copied. Long-click goes to the listener through DebugItem.
 */
package com.ixtafen.debugger.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import debugger.DebuggerUtils
import com.ixtafen.debugger.R
import org.json.JSONObject

open class SimpleItem constructor(
    val content: String,
    var value: String? = null,
    private val copyable: Boolean = false,
    listener: ((View) -> Unit)? = null,
    private val clickAction: ((context: Context) -> Unit)? = null
) :
    LevelItem(listener), View.OnClickListener {

    override fun getViewType(): Int {
        return -3
    }

    override fun onBind(view: View) {
        view.apply {
            // Left padding scales with depth and uses the layout's right padding as the unit: a
            // right padding of 12px at level 1 gives 24px on the left.
            setPadding(paddingRight * (level + 1), 0, paddingRight, 0)
            setOnClickListener(this@SimpleItem)
            // A local copy of the mutable property lets the null check smart-cast it to a non-null
            // String.
            val value = value
            // With no value, the content is shown without a trailing colon and the value text is
            // cleared, so a recycled view does not keep old text.
            if (value == null) {
                findViewById<TextView>(R.id.content).text = content
                findViewById<TextView>(R.id.value).text = ""
            } else {
                findViewById<TextView>(R.id.content).text = "$content:"
                findViewById<TextView>(R.id.value).text = value
            }
        }
    }

    override fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_simple, parent, false)
    }

    /**
     * Matching by content means list lookups treat two items with the same content as the same
     * item, whatever their values.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is String) {
            other == content
        } else {
            other is SimpleItem && content == other.content
        }
    }

    override fun onClick(view: View?) {
        if (view == null || view.tag != this) return
        // When clickAction is set, it replaces the built-in dialog completely, copying included.
        clickAction?.let {
            it(view.context)
            return
        }

        val value = value ?: return
        StringBuilder().apply {
            append(value)
            if (copyable) {
                append('\n')
                append("(值已复制)")
                DebuggerUtils.copyToClipboard(view.context, value)
            }
        }.let {
            AlertDialog.Builder(view.context)
                .setTitle(content)
                .setMessage(it.toString())
                .show()
        }
    }

    override fun toJson(parent: JSONObject) {
        // Android's JSONObject.put removes the key when given null, so an item with no value
        // leaves no entry.
        parent.put(content, value)
    }
}
