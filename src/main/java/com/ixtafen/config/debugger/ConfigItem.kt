/*
 * A debugger-panel row for one remote-config entry: it shows the key (or its described name), the
 * current value and a short tag for where the value came from. Tapping the row with the editing
 * switch on opens an edit dialog that stores the new text as an override in
 * DebuggerRegistry.stateFactory. The click handler shows full details and copies the value to the
 * clipboard. toJson exports the entry. Names and descriptions come from
 * RemoteConfigDebugger.paramDescs, and the editing switch is RemoteConfigDebugger.switchItem.
 */
package com.ixtafen.config.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.config.ConfigValue
import com.ixtafen.analytics.config.R
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.debugger.item.LevelItem
import debugger.DebuggerRegistry
import org.json.JSONObject

class ConfigItem(
    val key: String,
    var value: ConfigValue
) : LevelItem(null), View.OnClickListener {
    override fun getViewType(): Int = 1

    init {
        // Editing is only allowed while the "修改在线参数" switch is on
        listener = { view ->
            val context = view.context
            if (RemoteConfigDebugger.switchItem?.value == true) {
                // The dialog layout's root must be an EditText, or this cast throws.
                val edit = LayoutInflater.from(context).inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                edit.setText(value.getString())
                // The starting text is captured before the dialog opens, so the check below
                // compares against the value the user saw.
                val lastValue = value.getString()
                AlertDialog.Builder(context)
                    .setTitle("修改在线参数值-重启后生效")
                    .setView(edit)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("修改") { _, _ ->
                        val text = edit.text.toString().trim()
                        // Text that still matches after trimming stores nothing. The row's own
                        // value is not changed here either way.
                        if (text != lastValue) {
                            // Overrides are keyed as "config_" plus the key. For example, key "ab"
                            // is stored under "config_ab".
                            DebuggerRegistry.stateFactory.put("config_$key", text)
                        }
                    }.show()
            } else {
                // With the switch off or not built, only this notice appears and nothing can be
                // edited.
                AlertDialog.Builder(context)
                    .setMessage("需先开启\"修改在线参数\"方可修改")
                    .show()
            }
        }
    }

    /**
     * Matches another ConfigItem with the same key, or a plain String equal to the key.
     * RemoteConfigDebugger.setValue depends on the String case to find an existing row.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is String) {
            key == other
        } else {
            other is ConfigItem && key == other.key
        }
    }

    override fun onBind(rootView: View) {
        // Left padding grows with depth. For example, a right padding of 10 at level 2 gives a
        // left padding of 30.
        rootView.setPadding(rootView.paddingRight * (1 + level), 0, rootView.paddingRight, 0)
        rootView.setOnClickListener(this)
        rootView.setOnLongClickListener(this)
        val content = rootView.findViewById<TextView>(R.id.content)
        // Uses the described name when one is registered, otherwise the key in quotes.
        content.text = "${RemoteConfigDebugger.paramDescs[key]?.name ?: "\"$key\""}:"
        // Only four sources get their own tag, and every other source falls into the last tag.
        val from = when(value.getSource()) {
            EwConfigSDK.ValueSource.STATIC -> "(默认值)"
            EwConfigSDK.ValueSource.LOCAL_CONFIG -> "(本地配置)"
            EwConfigSDK.ValueSource.LOCAL_SAVED -> "(上次值)"
            EwConfigSDK.ValueSource.REMOTE -> "(服务端值)"
            else -> "(限定值)"
        }
        // This local hides the value property, so the next line must use this.value.
        val value = rootView.findViewById<TextView>(R.id.value)
        value.text = this.value.getString() + from
    }

    override fun createView(parent: ViewGroup): View {
        // The view is inflated against the parent for its layout params but is not attached,
        // leaving that to the caller.
        return LayoutInflater.from(parent.context)
            .inflate(R.layout.debugger_item_config, parent, false)
    }

    override fun onClick(v: View?) {
        // Does nothing unless the view's tag is this very item.
        if (v?.tag != this) return
        AlertDialog.Builder(v.context).apply {
            val builder = StringBuilder()
                .append("key：\t").append(key).append('\n')
                .append("值：\t").append(value.getString()).append('\n')
                .append("值来源：\t").append(when(value.getSource()) {
                    EwConfigSDK.ValueSource.STATIC -> "应用内默认值"
                    EwConfigSDK.ValueSource.LOCAL_CONFIG -> "本地配置值"
                    EwConfigSDK.ValueSource.LOCAL_SAVED -> "上次使用值"
                    EwConfigSDK.ValueSource.REMOTE -> "服务器返回值"
                    EwConfigSDK.ValueSource.STATIC_FOR_USE -> "应用内默认使用值"
                    EwConfigSDK.ValueSource.CONDITION -> "服务器条件匹配"
                    EwConfigSDK.ValueSource.FORCE_APP -> "应用内限定值"
                    EwConfigSDK.ValueSource.FORCE_REMOTE -> "服务器限定值"
                    EwConfigSDK.ValueSource.FORCE_ADB -> "ADB限定值"
                    EwConfigSDK.ValueSource.FORCE_DEBUG -> "调试限定值"
                }).append('\n')
            // A registered description sets the dialog title, and adds a line of text when desc is
            // non-null.
            RemoteConfigDebugger.paramDescs[key]?.also {
                setTitle(it.name)
                if (it.desc != null) {
                    builder.append("说明：\t").append(it.desc).append('\n')
                }
            }
            builder.append("(值已复制到粘贴板)")
            setMessage(builder.toString())
        }.show()
        // The copy happens right after the dialog is shown, matching the last line of the message.
        val service = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(null, value.toString())
        service.setPrimaryClip(clip)
    }

    /**
     * With a description, the key maps to an object of name, value and desc. Without one, it maps
     * straight to the value string. A null desc leaves no desc entry under org.json put rules.
     */
    override fun toJson(parent: JSONObject) {
        val desc = RemoteConfigDebugger.paramDescs[key]
        if (desc != null) {
            val json = JSONObject()
            json.put("name", desc.name)
            json.put("value", value.getString())
            json.put("desc", desc.desc)
            parent.put(key, json)
        } else {
            parent.put(key, value.getString())
        }
    }
}
