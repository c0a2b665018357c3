/*
 * A debugger panel row that shows a key with an editable value, turns typed text into a T through
 * onInput, and can save that value under storageKey in DebuggerRegistry.stateFactory. On
 * construction, a stored value replaces the initial one when it exists and differs from it. Both
 * setters skip unchanged values, let onChange replace the proposed value, and then write the
 * result to storage. onEditorAction feeds the Done key into setValue and then rewrites the field
 * with whatever value came out.
 */
package com.ixtafen.debugger.item

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.ixtafen.debugger.R
import debugger.DebuggerRegistry
import org.json.JSONObject

abstract class ValueItem<T>(
    private val key: String,
    value: T,
    private val onInput: (String) -> T,
    private val storageKey: String? = null,
    listener: ((View) -> Unit)? = null,
    private val onChange: ((Context?, T, T?) -> T?)? = null) : LevelItem(listener), TextView.OnEditorActionListener {

    var value: T = value
        private set

    init {
        // Restore the stored value, read with the type of the initial value
        if (storageKey != null) {
            val pref = DebuggerRegistry.stateFactory.getState(storageKey, true)
            // Nothing is restored when storage is empty for this key or already holds the initial
            // value; otherwise the stored value is read with the getter that matches the initial
            // value's runtime type.
            if (pref.getValue() != null && pref.getValue() != value) {
                (when(value) {
                    is Boolean -> pref.getBoolean()
                    is Int -> pref.getInt()
                    is Long -> pref.getLong()
                    is Float -> pref.getFloat()
                    is Double -> pref.getDouble()
                    is String -> pref.getString()
                    else -> pref.getString()?.let { onInput(it) }
                } as? T)?.also {
                    // Going through setValueSilently runs onChange with a null context and writes
                    // the value back to storage.
                    setValueSilently(it)
                }
            }
        }
    }

    /**
     * Identity is the key alone, and a plain String equal to the key also counts as equal, so a
     * list can be searched by key text.
     */
    override fun equals(other: Any?): Boolean {
        if (other is String) {
            return other == key
        }
        if (other is ValueItem<*>) {
            return other.key == key
        }
        return false
    }

    override fun onBind(view: View) {
        // Left padding grows with nesting depth: with right padding 16 and level 2, the left
        // padding is 48.
        view.setPadding(view.paddingRight * (level + 1), 0, view.paddingRight, 0)
        view.findViewById<TextView>(R.id.content).text = "$key:"
        val valueEditText = view.findViewById<EditText>(R.id.value)
        valueEditText.setText(value.toString())
        valueEditText.setOnEditorActionListener(this)
    }

    override fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.debugger_item_value, parent, false)
    }

    override fun toJson(parent: JSONObject) {
        parent.put(key, value)
    }

    override fun getViewType(): Int = -4

    fun getKey(): String {
        return key
    }

    /**
     * A null result from onChange keeps the proposed value, and a non-null result replaces it.
     * onChange receives the new value and then the old one.
     */
    fun setValue(context: Context, v: T) {
        if (v == value) {
            return
        }
        var newValue = v
        if (onChange != null) {
            onChange.invoke(context, newValue, value)?.let { newValue = it }
        }
        value = newValue
        storageKey?.let {
            // The stored value must be non-null here, because a null value would throw.
            DebuggerRegistry.stateFactory.put(it, value!!)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action with a view is handled; returning true consumes it, and any other
        // action is left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE && v != null) {
            val input = v.text?.toString()
            if (input != null) {
                v.clearFocus()
                setValue(v.context, onInput(input))
                // The field is refreshed because onChange may have replaced the parsed input.
                v.setText(value.toString())
                return true
            }
        }
        return false
    }

    /**
     * Same flow as setValue but with a null context, so onChange handlers can skip UI work such as
     * toasts.
     */
    fun setValueSilently(v: T) {
        if (v == value) {
            return
        }
        var newValue = v
        if (onChange != null) {
            onChange.invoke(null, newValue, value)?.let { newValue = it }
        }
        value = newValue
        storageKey?.let {
            DebuggerRegistry.stateFactory.put(it, value!!)
        }
    }

}
