/*
 * A divider row with no listener that indents itself by its level and writes nothing to JSON.
 */
package com.ixtafen.debugger.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtafen.debugger.R
import org.json.JSONObject

class DividerItem : LevelItem(null) {

    override fun onBind(view: View) {
        view.apply {
            // The indent is 16dp per level, converted to pixels; level 2 at density 3.0 gives 96px
            // of left padding.
            setPadding((level * 16 * resources.displayMetrics.density).toInt(), 0, 0, 0)
        }
    }

    override fun getViewType(): Int {
        return -2
    }

    override fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_divider_line, parent, false)
    }

    override fun toJson(parent: JSONObject) {}
}
