/*
 * Builds a debug-panel group for analytics calls and records each event or property update in it,
 * but only while the debugger registry is enabled. First access to the object creates the root
 * group, which holds a logger panel item, a switch that turns recording on, and an item for adding
 * names to watch. trackEvent and trackProperty check that switch and the watch set on every call,
 * create their subgroups lazily, and add entries while holding the object's lock. addUmengInfo and
 * addYiFanInfo attach SDK info groups and log switches to the shared DebugInfoHolder sections.
 */
package com.ixtafen.event.debugger

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ixtafen.analytics.event.R
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.SimpleItem
import com.ixtafen.debugger.util.DebugInfoHolder
import com.ixtafen.debugger.util.DebugLogger
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.commonsdk.UMConfigure
import debug.PlatformLogger
import debugger.DebuggerRegistry
import debugger.DebuggerUtils
import java.text.SimpleDateFormat
import java.util.Date

object EventDebugger {

    /**
     * Constant gate checked first by the init block and by each public method.
     */
    private val enabled = true
    /**
     * Stays null when the registry is disabled, so later rootGroup?.addItem calls silently drop
     * the lazily made subgroups.
     */
    private var rootGroup: GroupItem? = null
    private var eventGroup: GroupItem? = null
    private var propertyGroup: GroupItem? = null
    /**
     * Maps an event name to its subgroup, so repeated calls with the same event add entries under
     * one group instead of making new groups.
     */
    private val eventItems = HashMap<String, GroupItem>()
    private val propertyItems = HashMap<String, GroupItem>()
    private var trackSwitchItem: BoolItem? = null
    /**
     * Names entered in the dialog; both event names and property keys are matched against this
     * set.
     */
    private val trackedEvents = HashSet<String>()
    /**
     * Set to true on the first non-blank entry and never reset to false in this object.
     */
    private var trackingEnabled = false
    /**
     * SimpleDateFormat is not thread-safe, so both tracking methods call format only inside
     * synchronized(this).
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss")


    /**
     * Runs once, on first access to the object, so the panel exists only after some code touches
     * EventDebugger.
     */
    init {
        if (enabled && DebuggerRegistry.isDebuggerEnabled) {
            PlatformLogger.logger = DebugLogger("EwAnalyticsLog-Event", "埋点")
            GroupItem("埋点监控").apply {
                rootGroup = this
                DebuggerRegistry.registerItem("app_event", this)
                PlatformLogger.logger?.getPanelItem()?.let { addItem(it) }
                // The initial switch value is true only when the system property reads exactly
                // "true". A null read, from failed reflection, starts the switch off. Clicking the
                // item shows the adb command and copies it to the clipboard.
                BoolItem("监控所有埋点", "true" == getSystemProperty("debug.gproperty.debugger.track_event"), "event_switch", {
                    AlertDialog.Builder(it.context).setMessage("可以通过运行\"adb shell setprop debug.gproperty.debugger.track_event true\"开启默认追踪\n(已复制)").show()
                    val cm = it.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText(null, "adb shell setprop debug.gproperty.debugger.track_event true"))
                }).apply { trackSwitchItem = this }.let { addItem(it) }
                SimpleItem("跟踪埋点", null, false, {
                    AlertDialog.Builder(it.context).setMessage("点击输入参数，即可在触发时弹出提醒").show()
                }) {
                    // The cast requires the inflated layout's root view to be an EditText. Any
                    // other root throws ClassCastException.
                    val editText = LayoutInflater.from(it).inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
                    AlertDialog.Builder(it).setTitle("输入需要追踪的参数").setView(editText).setNegativeButton("取消", null).setPositiveButton("追踪") { _, _ ->
                        editText.text.toString().trim().apply {
                            // Input is trimmed first, so a whitespace-only entry is ignored.
                            // Duplicate names collapse in the HashSet.
                            if (!this.isNullOrBlank()) {
                                trackedEvents += this
                                EventDebugger.trackingEnabled = true
                            }
                        }
                    }.show()
                }.let { addItem(it) }
            }
        }
    }

    fun addUmengInfo() {
        if (enabled && DebuggerRegistry.isDebuggerEnabled) {
            GroupItem("友盟").apply {
                SimpleItem("appKey", UMConfigure.sAppkey, true).let { addItem(it) }
                DebugInfoHolder.libInfo?.addItem(this)
                BoolItem("友盟日志", false, "umengLog", onChange = { _, it: Boolean, _ ->
                    UMConfigure.setLogEnabled(it)
                    it
                }).apply {
                    addItem(this)
                    DebugInfoHolder.logInfo?.addItem(this)
                }
            }
        }
    }

    fun addYiFanInfo(context: Context) {
        if (!enabled || !DebuggerRegistry.isDebuggerEnabled) {
            return
        }
        // Returns without adding anything if the manifest meta-data is missing or sharedInstance
        // yields null.
        val appId = DebuggerUtils.getMetaData(context, "EAS_APP_ID") ?: return
        val sdk = YFDataAgent.sharedInstance(appId) ?: return
        GroupItem("一帆--${sdk.version}").apply {
            SimpleItem("appID", appId, true).let { addItem(it) }
            DebugInfoHolder.libInfo?.addItem(this)
            BoolItem("一帆日志", false, "yiFanLog", onChange = { _, it: Boolean, _ ->
                YFDataAgent.setLogSwitch(it)
                it
            }).apply { addItem(this) }.apply { DebugInfoHolder.logInfo?.addItem(this) }
        }
    }

    fun trackEvent(context: Context, event: String, map: Map<String, Any?>?) {
        if (!enabled) {
            return
        }
        // The toast is posted to the main looper because this method may be called from any
        // thread. It fires even when the recording switch is off.
        val tracked = if (trackingEnabled && trackedEvents.contains(event)) {
            Handler(Looper.getMainLooper()).post { toastEvent(context, event) }
            true
        } else {
            false
        }
        // A null switch, which happens when init skipped the panel, counts as off, so nothing is
        // recorded.
        if (trackSwitchItem?.value == true) synchronized(this) {
            val group = eventGroup ?: GroupItem("事件监控").also {
                eventGroup = it
                rootGroup?.addItem(it)
            }
            // An existing group is retitled to event--(size+1) before the new entry is added. A
            // first call creates event--1 and stores it in eventItems.
            val item = eventItems[event]?.apply {
                title = "$event--${size + 1}"
            } ?: GroupItem("$event--1").also {
                group.addItem(it)
                eventItems[event] = it
            }
            val tag = if (tracked) "(追踪)" else ""
            val currentTime = timeFormat.format(Date())
            // The entry captures this call's time string and map. Clicking it opens a dialog built
            // from them.
            item.addItem(SimpleItem("$currentTime$tag", null, false, null, showDetail@ {
                AlertDialog.Builder(it).apply {
                    val msg = StringBuilder()
                        .append("时间--$currentTime").append('\n')
                        .append('\n')
                    // A null map leaves only the time line in the message.
                    if (map != null) {
                        for ((k, v) in map) {
                            msg.append(k).append(":").append(v).append('\n')
                        }
                        msg.append("(参数已复制)")
                    }
                    setTitle("$event${tag}")
                    setMessage(msg.toString())
                    show()
                }
            }))
        }
    }

    fun trackProperty(context: Context, key: String, value: String) {
        if (!enabled) {
            return
        }
        val tracked = if (trackingEnabled && trackedEvents.contains(key)) {
            Handler(Looper.getMainLooper()).post { toastProperty(context, key, value) }
            true
        } else {
            false
        }
        // Same gating as trackEvent: the watch toast does not depend on the switch, but recording
        // does.
        if (trackSwitchItem?.value == true) synchronized(this) {
            val group = propertyGroup ?: GroupItem("属性监控").also {
                propertyGroup = it
                rootGroup?.addItem(it)
            }
            val currentTime = timeFormat.format(Date())
            val tag = if (tracked) "(追踪)" else ""
            // Property entries are not grouped by key. Each call appends a separate item, titled
            // with the key and any watch tag, that shows the value.
            group.addItem(SimpleItem("$key${tag}", value, false, null, {
                AlertDialog.Builder(it).setTitle(key).setMessage("时间--$currentTime\n值--$value").show()
            }))
        }
    }

    private fun toastEvent(context: Context, event: String) {
        Toast.makeText(context, "触发事件:" + event, Toast.LENGTH_LONG).show()
    }

    private fun toastProperty(context: Context, key: String, value: String) {
        Toast.makeText(context, "触发属性:" + key + "--" + value, Toast.LENGTH_LONG).show()
    }

    // Reads an Android system property through the hidden SystemProperties class
    @SuppressLint("PrivateApi")
    private fun getSystemProperty(key: String): String? {
        // Any reflection or invocation failure is caught and turns into a null result.
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            get?.isAccessible = true
            return get?.invoke(null, key)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
