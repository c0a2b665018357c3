/*
 * Base class for rows in the debugger list. bind() tags the view with its item, adds a long-click
 * handler only when a listener exists, and then calls the subclass onBind. A recycled view can
 * keep an earlier item's long-click handler, so onLongClick acts only while the view's tag still
 * points at this item.
 */
package com.ixtafen.debugger.item

import android.view.View
import android.view.ViewGroup
import org.json.JSONObject

abstract class DebugItem(
    protected var listener: ((View) -> Unit)?
) : View.OnLongClickListener {
    var level: Int = 0
        set(value) {
            field = value
            // Changing a group's level cascades: its divider takes the same level and each child
            // goes one deeper, recursively through nested groups.
            if (this is GroupItem) {
                divider.level = value
                forEach {
                    it.level = value + 1
                }
            }
        }

    protected abstract fun onBind(view: View)

    fun bind(view: View) {
        view.tag = this
        if (listener != null) {
            view.setOnLongClickListener(this)
        }
        onBind(view)
    }

    abstract fun createView(parent: ViewGroup): View

    override fun onLongClick(view: View?): Boolean {
        if (view == null || view.tag != this) return false
        return if (listener != null) {
            listener!!(view)
            true
        } else {
            false
        }
    }

    abstract fun toJson(parent: JSONObject)
}
