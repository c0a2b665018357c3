/*
 * Opens the debugger activity over the running app and reads its rows from the RecyclerView that
 * is the content view's first child. The list binds only rows inside its bounds, so open and
 * expand lay it out at 480 by 8000 after each change. expand clicks rows in the given order, so a
 * group is open before its children are looked up. row finds a bound child by its content text and
 * throws if none matches.
 */
package com.ixtafen.learn_to_draw.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.debugger.ui.DebuggerActivity
import app.media.Analytics
import com.ixtafen.debugger.R
import debugger.DebuggerRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowSystemProperties

/**
 * The debugger panel over a running app whose debugger was turned on before its start. The
 * registry reads the property once per process, so this class runs in a sandbox of its own (the
 * `instrumentedPackages` entry only sets its configuration apart) and creates the application
 * after setting the properties.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = ["debugger"])
class DebuggerPanelTest {

    private fun open(): RecyclerView {
        val panel = Robolectric.buildActivity(DebuggerActivity::class.java).setup().get()
        // Laying the list out at once creates the row views that the lookups read.
        return (panel.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView).also { layOut(it) }
    }

    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        // The tall fixed height keeps every expanded row inside the layout, since rows outside it
        // are not bound and could not be found.
        list.layout(0, 0, 480, 8000)
    }

    private fun View.text(id: Int) = findViewById<TextView?>(id)?.text?.toString()

    private fun RecyclerView.row(content: String) =
        (0 until childCount).map { getChildAt(it) }.first { it.text(R.id.content) == content }

    private fun RecyclerView.expand(vararg titles: String) = titles.forEach { row(it).performClick(); layOut(this) }

    @Test
    fun thePanelListsTheRunningAppsGroupsAndKeepsASwitch() {
        // The application is requested only after these overrides, and the event is logged before
        // the panel opens so its row can be found under the expanded event groups.
        ShadowSystemProperties.override("debug.ixtafen.debugger", "true")
        ShadowSystemProperties.override("debug.gproperty.debugger.track_event", "true")
        val app = RuntimeEnvironment.getApplication()
        Analytics.logEvent("ad_call", mapOf("ad_type" to "interstitial"))

        var list = open()
        // Top-level rows in order; the second row has no content text, hence its null.
        assertEquals(listOf("应用信息", null, "日志开关", "埋点监控", "库信息", "GP内购:7.0.1", "SdkX", "内部参数状态"),
            (0 until list.childCount).map { list.getChildAt(it).text(R.id.content) })
        // Each title is clicked and relaid before the next is looked up, so nested rows such as
        // the purchase state become visible.
        list.expand("GP内购:7.0.1", "vip--未拥有", "SdkX", "埋点监控", "事件监控")
        assertEquals("未拥有", list.row("内购状态:").text(R.id.value))
        assertEquals(app.getString(com.teldarix.learn_to_draw.res.R.string.max_banner_unit_id), list.row("BannerID:").text(R.id.value))
        // row throws if the event row with count 1 is missing, so this lookup is itself the check.
        list.row("ad_call--1")
        // The inner values item serialises all its counters as 0, since no ad has been shown.
        assertEquals("{\"内部参数状态\":{\"banner展示数\":0,\"插屏展示数\":0,\"开屏展示数\":0,\"原生展示数\":0,\"激励展示数\":0}}",
            JSONObject().also { DebuggerRegistry.findItem("inner_value")!!.toJson(it) }.toString())

        // Clicking the switch row saves its state; a newly opened panel shows it checked, and the
        // debugger_info preferences hold true.
        list.row("[埋点]日志:").performClick()
        list = open()
        assertTrue(list.row("[埋点]日志:").findViewById<SwitchCompat>(R.id.value).isChecked)
        assertTrue(app.getSharedPreferences("debugger_info", Context.MODE_PRIVATE).getBoolean("EwAnalyticsLog-Event", false))
    }
}
