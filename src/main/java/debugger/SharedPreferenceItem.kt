/*
 * Shows one stored preference as a debugger list row, with a label taken from its group or key and
 * an editable value field. Binding fills the field with the current value, or leaves it empty with
 * a hint showing the default when the store's level is 0. Tapping the row shows the value in a
 * toast and copies it to the clipboard. Pressing Done parses the text to the default value's type
 * and writes it back. The companion adds the item once to a shared "inner_value" group, creating
 * and registering that group if it is absent.
 */
package debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.ixtafen.debugger.R
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.LevelItem
import com.ixtafen.shared_preferences.PrefValue
import org.json.JSONObject

class SharedPreferenceItem(private val preference: PrefValue) : LevelItem(null),
    TextView.OnEditorActionListener,
    View.OnClickListener {

  override fun onBind(view: View) {
    view.setOnClickListener(this)
    view.findViewById<TextView>(R.id.content).text = preference.group ?: preference.key
    val valueView = view.findViewById<EditText>(R.id.value)
    if (preference.store.getLevel() == 0) {
      valueView.setText(null)
      valueView.hint = "未初始化(默认:${preference.defaultValue})"
    } else {
      valueView.setText(preference.getValue()?.toString())
    }
    valueView.setOnEditorActionListener(this)
  }

  override fun createView(parent: ViewGroup): View =
    LayoutInflater.from(parent.context)
        .inflate(com.ixtafen.glibrary.common.R.layout.debugger_item_sp_value, parent, false)

  override fun toJson(parent: JSONObject) {
    parent.put(preference.group ?: preference.key, preference.getValue())
  }

  override fun getViewType(): Int = com.ixtafen.glibrary.common.R.layout.debugger_item_sp_value

  override fun onClick(view: View?): Unit {
    // Only clicks on a view tagged with this item are handled; rows tagged with other objects are
    // ignored.
    if (view == null || view.tag != this) return
    val value = view.findViewById<EditText>(R.id.value).text.toString()
    Toast.makeText(view.context, value, Toast.LENGTH_LONG).show()
    val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(null, value)
    clipboard.setPrimaryClip(clip)
  }

  override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
    if (actionId != EditorInfo.IME_ACTION_DONE) return false
    view ?: return false
    val text = view.text?.toString() ?: return false
    // toBoolean never throws, so any text other than "true" in any letter case stores false.
    try {
      // Parse the input to the type of the preference's default value.
      preference.setValue(
          when (preference.defaultValue) {
            is String -> text
            is Int -> text.toInt()
            is Long -> text.toLong()
            is Float -> text.toFloat()
            is Boolean -> text.toBoolean()
            else -> return false
          })
    } catch (e: Exception) {
      // Unparsable input, such as "abc" for an Int default, ends up here and leaves the stored
      // value unchanged.
      return false
    }
    // Clearing focus and returning true consumes the Done action only after a successful write.
    view.clearFocus()
    return true
  }

  companion object {
    fun registerInner(data: SharedPreferenceItem) {
      if (!DebuggerRegistry.isDebuggerEnabled) return
      val item = DebuggerRegistry.findItem("inner_value") ?: GroupItem("内部参数状态").also { DebuggerRegistry.registerItem("inner_value", it) }
      // The contains check stops repeated registration of the same item from adding it twice.
      if(item.contains(data)) return
      item.addItem(data)
    }
  }
}
