/*
 * Lazily builds the remote-config debugger group on first access, but only in debug builds with
 * the debugger enabled. Otherwise every field stays null and the public methods return early. The
 * group holds a log panel, the editing switch, a single-key lookup and, under "appInfo", a batch
 * JSON override entry. setValue adds or updates one ConfigItem per key under the group. ConfigItem
 * reads paramDescs and switchItem. Overrides from both ConfigItem and the batch entry go to
 * DebuggerRegistry.stateFactory under "config_" plus the key.
 */
package com.ixtafen.config.debugger

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.config.ConfigValue
import app.debug.DebugLog
import version.AppVersion
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.SimpleItem
import com.ixtafen.debugger.util.DebugInfoHolder
import com.ixtafen.debugger.util.DebugLogger
import com.fineboost.sdk.cconfig.YFRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.umeng.cconfig.UMRemoteConfig
import debugger.DebuggerRegistry
import debugger.DebuggerUtils
import org.json.JSONException
import org.json.JSONObject

internal object RemoteConfigDebugger {
    /**
     * Read by ConfigItem for labels, titles and JSON export. Nothing in this object fills it.
     */
    val paramDescs = HashMap<String, ParamDesc>()
    /**
     * Stays null when the panel is not built, which blocks editing in ConfigItem.
     */
    var switchItem:BoolItem? = null
        private set
    /**
     * Parent for ConfigItem rows, and set only at the end of a successful init.
     */
    private var rootGroup: GroupItem? = null

    init {
        // Both checks must pass. Otherwise nothing is registered and setValue has no group to add
        // to.
        if (AppVersion.isDebug() && DebuggerRegistry.isDebuggerEnabled) {
            DebugLog.logger = DebugLogger("EwAnalyticsLog-Config", "在线参数")
            val group = GroupItem("在线参数")
            DebuggerRegistry.registerItem("app_config", group)
            // The log panel row is added only when the logger supplies one.
            DebugLog.logger?.getPanelItem()?.also {
                group.addItem(it)
            }
            // The editing switch starts off.
            val switch = BoolItem("修改在线参数", false, "config_switch")
            group.addItem(switch)
            // The lookup dialog offers two reads of the same key: directly from Firebase Remote
            // Config, or through EwConfigSDK with its own source labels.
            group.addItem(SimpleItem("获取指定参数", clickAction = { context ->
                val edit = DebuggerUtils.createEditText(context)
                fun fetchFirebaseValue(dialog: DialogInterface, which: Int) {
                    val key = edit.text.toString().trim()
                    // Blank input only shows a toast, and no lookup runs.
                    if (key.isNotBlank()) {
                        val value = FirebaseRemoteConfig.getInstance().getValue(key)
                        // The three Firebase source constants get labels, and any other value is
                        // shown as unknown.
                        val source = when(value.source) {
                            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> "系统默认值"
                            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> "应用内默认值"
                            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> "服务器返回值"
                            else -> "未知"
                        }
                        Toast.makeText(context, "$source --> ${value.asString()}", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "无效key", Toast.LENGTH_SHORT).show()
                    }
                }

                fun fetchSdkValue(dialog: DialogInterface, which: Int) {
                    val key = edit.text.toString().trim()
                    if (key.isNotBlank()) {
                        val value = EwConfigSDK.getConfig(key)
                        // Covers all ten EwConfigSDK sources, matching ConfigItem's detail dialog.
                        val source = when(value.getSource()) {
                            EwConfigSDK.ValueSource.STATIC -> "应用内默认值"
                            EwConfigSDK.ValueSource.STATIC_FOR_USE -> "应用内默认使用值"
                            EwConfigSDK.ValueSource.LOCAL_CONFIG -> "本地配置值"
                            EwConfigSDK.ValueSource.LOCAL_SAVED -> "上次使用值"
                            EwConfigSDK.ValueSource.REMOTE -> "服务器返回值"
                            EwConfigSDK.ValueSource.CONDITION -> "服务器条件匹配"
                            EwConfigSDK.ValueSource.FORCE_APP -> "应用内限定值"
                            EwConfigSDK.ValueSource.FORCE_REMOTE -> "服务器限定值"
                            EwConfigSDK.ValueSource.FORCE_ADB -> "ADB限定值"
                            EwConfigSDK.ValueSource.FORCE_DEBUG -> "调试限定值"
                        }
                        Toast.makeText(context, "$source --> ${value.getString()}", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "无效key", Toast.LENGTH_SHORT).show()
                    }
                }

                AlertDialog.Builder(context)
                    .setTitle("输入需要获取的参数key")
                    .setView(edit)
                    .setNegativeButton("firebase直取", ::fetchFirebaseValue)
                    .setPositiveButton("获取", ::fetchSdkValue)
                    .show()
            }))
            // Stored only after the group is fully built and registered.
            this.rootGroup = group
            this.switchItem = switch
            // The batch override entry is added only if an "appInfo" item already exists.
            DebuggerRegistry.findItem("appInfo")?.also {
                it.addItem(SimpleItem("批量修改在线参数(ABTest)", clickAction = { context ->
                    val editText = DebuggerUtils.createEditText(context)
                    AlertDialog.Builder(context)
                        .setTitle("输入配置的json")
                        .setView(editText)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("配置") { _, _ ->
                            val json = editText.text.toString().trim()
                            // Blank input closes the dialog without storing anything.
                            if (json.isBlank()) return@setPositiveButton
                            // Malformed or non-object JSON is reported and nothing is
                            // stored.
                            val jsonObj = try {
                                JSONObject(json)
                            } catch (e: JSONException) {
                                Toast.makeText(context, "无效json", Toast.LENGTH_SHORT).show()
                                return@setPositiveButton
                            }
                            // Each top-level key is stored as text. For example,
                            // {"a":1,"b":{"c":2}} stores config_a="1" and config_b="{\"c\":2}". An
                            // empty object stores nothing and leaves the switch as it was.
                            jsonObj.keys().forEach {
                                val any = jsonObj.opt(it) ?: return@forEach
                                DebuggerRegistry.stateFactory.put("config_$it", any.toString())
                                // Any stored key turns the editing switch on through
                                // setValueSilently, so later isSwitchEnabled calls return true.
                                switch.setValueSilently(true)
                            }
                        }.show()
                }))
            }
        }
    }

    fun setValue(key: String, value: ConfigValue) {
        // Returns in release builds or when init did not build the group.
        if (!AppVersion.isDebug()) return
        val manager = rootGroup ?: return
        // ConfigItem compares itself with the plain key
        val found = manager.firstOrNull { it.equals(key) }
        // An existing row gets the new value, otherwise a new row is appended, so each key has at
        // most one row.
        if (found is ConfigItem) {
            found.value = value
        } else {
            manager.addItem(ConfigItem(key, value))
        }
    }

    fun addUmengVersion() {
        if (!AppVersion.isDebug() || !DebuggerRegistry.isDebuggerEnabled) return
        // Adds a version line only when the library-info holder exists.
        DebugInfoHolder.libInfo?.addItem(SimpleItem("友盟在线参数(abtest)--${UMRemoteConfig.getVersion()}"))
    }

    fun addYfVersion() {
        if (!AppVersion.isDebug() || !DebuggerRegistry.isDebuggerEnabled) return
        DebugInfoHolder.libInfo?.addItem(SimpleItem("一帆在线参数--${YFRemoteConfig.getVersion()}"))
    }

    fun isSwitchEnabled(): Boolean {
        // Returns true only in a debug build with the switch built and on. A null switch counts as
        // off.
        if (AppVersion.isDebug() && switchItem?.value == true) {
            return true
        } else {
            return false
        }
    }
}
