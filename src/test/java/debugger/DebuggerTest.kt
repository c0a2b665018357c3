/*
 * Robolectric tests of the debug panel: a RecyclerView fed by DebugAdapter with one group of
 * items, the registry that keeps items only while the debugger is enabled, and the panel activity
 * with the debugger off. The tests share the debugger_info preferences and the registry's state,
 * so each one sets the enabled flag it needs before anything else, and force-visible is turned
 * back off at the end of its test.
 */
package debugger

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.debugger.ui.DebugAdapter
import app.debugger.ui.DebuggerActivity
import com.ixtafen.debugger.R
import com.ixtafen.debugger.item.BoolItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.debugger.item.SimpleItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DebuggerTest {
    /**
     * Used only to read the debugger_info preferences that the items and the registry write to.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Measures and lays out the list at a fixed 480 by 1600 pixels so its rows are created and can
     * be counted; it is called again after each change to the data.
     */
    private fun layOut(recycler: RecyclerView) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 1600)
    }

    @Test
    fun panelShowsGroupsAndPersistsASwitch() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Rows are inflated inside an AppCompat theme that wraps the plain activity.
        val activity = ContextThemeWrapper(host, androidx.appcompat.R.style.Theme_AppCompat_Light)
        val group = GroupItem("Panel", true)
        group.addItem(BoolItem("sound", false, "sound_key"))
        group.addItem(SimpleItem("version", "1.0"))
        val adapter = DebugAdapter(listOf<GroupItem>(group))
        val recycler = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            // With no animator, rows removed by the collapse leave the layout at once instead of
            // staying as children while they animate out.
            itemAnimator = null
            this.adapter = adapter
        }
        host.setContentView(FrameLayout(activity).apply { addView(recycler) })
        adapter.notifyDataSetChanged()
        layOut(recycler)
        // Four rows are expected for a header and two items, so the adapter shows one row beyond
        // those three.
        assertEquals(4, recycler.childCount)
        assertEquals("Panel", recycler.getChildAt(0).findViewById<TextView>(R.id.content).text)
        assertEquals("1.0", recycler.getChildAt(2).findViewById<TextView>(R.id.value).text)

        // Clicking the switch row checks it and stores true under sound_key in debugger_info.
        recycler.getChildAt(1).performClick()
        assertTrue(recycler.getChildAt(1).findViewById<SwitchCompat>(R.id.value).isChecked)
        assertTrue(context.getSharedPreferences("debugger_info", Context.MODE_PRIVATE).getBoolean("sound_key", false))
        // A new BoolItem with the same key reads true, not its false default, so its value comes
        // from the stored preference.
        assertEquals(true, BoolItem("sound", false, "sound_key").value)

        // The group was created expanded, so this click on its header collapses it, and after a
        // fresh layout only the header remains.
        recycler.getChildAt(0).performClick()
        layOut(recycler)
        assertEquals(1, recycler.childCount)
    }

    @Test
    fun registryKeepsItemsOnlyWhileEnabledAndShowsThemWhenForced() {
        DebuggerRegistry.setDebuggerEnabled(false)
        // With the debugger off, registering keeps nothing, and the off state is stored as false
        // under debugger_enable.
        DebuggerRegistry.registerItem("off", GroupItem("Off"))
        assertNull(DebuggerRegistry.findItem("off"))
        assertFalse(context.getSharedPreferences("debugger_info", Context.MODE_PRIVATE).getBoolean("debugger_enable", true))

        DebuggerRegistry.setDebuggerEnabled(true)
        DebuggerRegistry.registerItem("on", GroupItem("On"))
        assertEquals("On", DebuggerRegistry.findItem("on")?.title)
        // Registered items stay hidden until force-visible is set.
        assertTrue(DebuggerRegistry.visibleItems.isEmpty())
        DebuggerRegistry.setForceVisible(true)
        assertTrue(DebuggerRegistry.visibleItems.any { it.title == "On" })
        // With force-visible on, a group titled 应用信息 comes first, ahead of the registered On
        // group.
        assertEquals("应用信息", DebuggerRegistry.visibleItems.first().title)
        // Turned back off so that later tests see the registry hidden.
        DebuggerRegistry.setForceVisible(false)
    }

    @Test
    fun thePanelShowsNothingWithTheDebuggerOff() {
        DebuggerRegistry.setDebuggerEnabled(false)
        val panel = Robolectric.buildActivity(DebuggerActivity::class.java).setup().get()
        // The activity's first content child is taken to be its RecyclerView.
        val recycler = panel.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        layOut(recycler)
        // With the debugger off, the panel's list lays out no rows at all.
        assertEquals(0, recycler.childCount)
    }
}
