package com.ixtafen.debugger.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ixtafen.debugger.R

/**
 * Debugger row showing a switch; the value parser turns stored text back into a Boolean.
 */
class BoolItem(content: String, value: Boolean,
               key: String? = null, onHelp: ((View) -> Unit)? = null, onChange: ((context: Context?, newValue: Boolean, oldValue: Boolean?) -> Boolean?)? = null) :
    ValueItem<Boolean>(content, value, { it.toBoolean() }, key, onHelp, onChange), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    override fun getViewType(): Int {
        return -5
    }

    override fun onBind(view: View) {
        // Indents by the right padding once per nesting level, e.g. level 2 with 8px right padding
        // gives 24px on the left.
        view.setPadding(view.paddingRight * (level + 1), 0, view.paddingRight, 0)
        view.findViewById<TextView>(R.id.content).text = "${getKey()}:"
        view.setOnClickListener(this)
        view.findViewById<SwitchCompat>(R.id.value).apply {
            // The old listener is cleared and isChecked is set before the listener is attached, so
            // binding a recycled view does not fire onCheckedChanged for the old item.
            setOnCheckedChangeListener(null)
            isChecked = value
            setOnCheckedChangeListener(this@BoolItem)
        }
    }

    override fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_bool, parent, false)
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Ignores callbacks that carry no change, including the one caused by reverting the switch
        // below.
        if (isChecked == value) return
        button?.apply {
            setValue(context ?: return, isChecked)
            // Put the switch back if the new value was not taken
            if (value != isChecked) {
                this.isChecked = value
            }
        }
    }

    override fun onClick(view: View?) {
        // The tag check skips clicks on a recycled view now bound to another item.
        if (view == null || view.tag != this) return
        view.findViewById<SwitchCompat>(R.id.value).apply {
            // Toggling the switch routes through onCheckedChanged, so row clicks and switch taps
            // share one path.
            isChecked = !value
        }
    }
}
