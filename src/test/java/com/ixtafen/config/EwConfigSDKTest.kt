/*
 * Robolectric tests for EwConfigSDK that check where a config value comes from: raw defaults,
 * saved values, server values, params_config flags and filters, static labels and the chosen
 * remote source. start() fills the Firebase remote values, starts the SDK on the Firebase source
 * and runs the main looper. It then polls for up to five seconds until the defaults file has
 * loaded. saved() parses the JSON the SDK keeps in the ew_analytics preferences, and @After clears
 * the remote values so no test sees another's server data.
 */
package com.ixtafen.config

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.debugger.ui.DebugAdapter
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.analytics.config.R
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.core.DefaultConfigLoader
import com.ixtafen.config.debugger.ConfigItem
import com.ixtafen.debugger.item.GroupItem
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import listeners.ParamLoadedListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start chain.
@Config(application = android.app.Application::class)
class EwConfigSDKTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun clearServer() {
        FirebaseRemoteConfig.remoteValues.clear()
    }

    /** Starts the SDK on Firebase with [remote] as what the server sent. */
    private fun start(vararg remote: Pair<String, String>) {
        // Put in before init so they are present when the SDK loads.
        FirebaseRemoteConfig.remoteValues.putAll(remote)
        EwConfigSDK.init(app, EwConfigSDK.firebaseSource)
        shadowOf(Looper.getMainLooper()).idle()
        // raw/ew_default_config is read on a thread of its own; switch_video_ad is its last key.
        val end = System.currentTimeMillis() + 5000
        // Polls every 10 ms and stops at the 5 s deadline even if the key never arrives.
        while (!DefaultConfigLoader.getDefaults().containsKey("switch_video_ad") && System.currentTimeMillis() < end) {
            Thread.sleep(10)
        }
    }

    /**
     * Parses a stored map of values, or {} if nothing is saved; firebase_config_data belongs to
     * the Firebase source and umeng_config_data to the Umeng one.
     */
    private fun saved(name: String = "firebase_config_data") =
        JSONObject(app.getSharedPreferences("ew_analytics", 0).getString(name, "{}")!!)

    @Test
    fun startKeepsTheSourceAndVersionsAndAValueResolvesFromRawDefaultsThenFromTheSavedValue() {
        start()
        // The Firebase source is stored as 1 (Umeng is 2, below), next to a library version.
        assertEquals(1, app.getSharedPreferences("ew_analytics_config", 0).getInt("remote_source", 0))
        assertEquals(69, app.getSharedPreferences("ew_analytics_config", 0).getInt("libCurrentVersion", 0))
        // There is no server value, so switch_video_ad comes from the raw defaults as 1 and is
        // saved.
        val value = EwConfigSDK.getConfig("switch_video_ad")
        assertEquals(ValueSource.LOCAL_CONFIG, value.getSource())
        assertEquals(1, value.getInt())
        assertEquals("1", saved().getString("switch_video_ad"))
        // The Umeng source returns 2 here rather than the passed default of 1.
        assertEquals(2, EwConfigSDK.umengSource.getIntValue("ew_policy_disagree_state", 1))

        // A second start finds the value the first saved, and that value now outranks the raw
        // default.
        start()
        assertEquals(ValueSource.LOCAL_SAVED, EwConfigSDK.getConfig("switch_video_ad").getSource())
    }

    @Test
    fun aRemoteValueWinsOverRawDefaultsAndIsSaved() {
        // The server's 0 beats the raw 1 and is saved, and the Firebase source's loadState reads
        // 2.
        start("switch_video_ad" to "0")
        val value = EwConfigSDK.getConfig("switch_video_ad")
        assertEquals(ValueSource.REMOTE, value.getSource())
        assertEquals(0, EwConfigSDK.getIntValue2("switch_video_ad", 1))
        assertEquals("0", saved().getString("switch_video_ad"))
        assertEquals(2, EwConfigSDK.firebaseSource.loadState())
    }

    @Test
    fun aRemoteValueThatDiffersFromTheSavedOneFollowsItsTestsFlag() {
        // The saved values of all three keys differ from what the server sends below.
        app.getSharedPreferences("ew_analytics", 0).edit()
            .putString("firebase_config_data", """{"keep":"old","take":"old","free":"old"}""").commit()
        // params_config gives keep a false booleanValue flag and take a true one; free has no
        // entry.
        start(
            "params_config" to """{"keep":{"booleanValue":false},"take":{"booleanValue":true}}""",
            "keep" to "new", "take" to "new", "free" to "new"
        )
        // A false flag keeps the saved old value and a true flag takes the new one, both reported
        // as FORCE_REMOTE, while free is a plain REMOTE value.
        val keep = EwConfigSDK.getConfig("keep")
        assertEquals("old" to ValueSource.FORCE_REMOTE, keep.getString() to keep.getSource())
        val take = EwConfigSDK.getConfig("take")
        assertEquals("new" to ValueSource.FORCE_REMOTE, take.getString() to take.getSource())
        val free = EwConfigSDK.getConfig("free")
        assertEquals("new" to ValueSource.REMOTE, free.getString() to free.getSource())
        // What is saved matches what was returned, so keep stays old.
        assertEquals(listOf("old", "new", "new"), listOf("keep", "take", "free").map { saved().getString(it) })
    }

    @Test
    fun typedGettersFallBackToTheCallersDefault() {
        // bad_int holds a string that is not a number.
        start("bad_int" to "abc")
        // Typed getters return the caller's default for a missing key (0.1) or an unparsable one
        // (5), but getInt on the value object throws.
        assertEquals(0.1f, EwConfigSDK.firebaseSource.getFloatValue("no_float", 0.1f))
        assertEquals(5, EwConfigSDK.getIntValue2("bad_int", 5))
        assertThrows(IllegalArgumentException::class.java) { EwConfigSDK.getConfig("bad_int").getInt() }
        // An unknown key gives a STATIC value that reads as 0 and false, and nothing is saved for
        // it.
        val empty = EwConfigSDK.getConfig("no_such_key")
        assertEquals(ValueSource.STATIC, empty.getSource())
        assertEquals(0 to false, empty.getInt() to empty.getBoolean())
        assertFalse(saved().has("no_such_key"))
    }

    @Test
    fun abTestsSetTheirTargetPropertyAndFiltersPickConditionValues() {
        // color names ab_color as its target key with userProperty on; price has filters keyed by
        // condition name.
        start(
            "params_config" to """{"color":{"targetKey":"ab_color","userProperty":true},
                "price":{"filters":{"country_ZZ":"9","vip":"5","new":"1"}}}""",
            "color" to "red", "ab_color" to "B", "price" to "3"
        )
        assertEquals("red", EwConfigSDK.getStringValue2("color"))
        // The A/B target ab_color is set as a user property to the server's B.
        assertEquals("B", EwEventSDK.getUserProperty("ab_color"))

        // No filter matches yet, so price is the server's 3.
        assertEquals("3", EwConfigSDK.getStringValue2("price"))
        // A filter name is checked under $ft_ plus the name; with new and vip both true the result
        // is vip's 5, and country_ZZ's 9 is not picked.
        StatePool.put("\$ft_new", true)
        StatePool.put("\$ft_vip", true)
        val price = EwConfigSDK.getConfig("price")
        assertEquals("5" to ValueSource.CONDITION, price.getString() to price.getSource())
    }

    @Test
    fun switchingSourceIsKeptAndListenersHearWhenParamsLoad() {
        var loaded = 0
        val listener = object : ParamLoadedListener {
            override fun onParamsLoaded() {
                loaded++
            }
        }
        // Added before start and removed after it, so loaded counts the one load notice from init.
        EwConfigSDK.firebaseSource.addOnParamsLoadedListener(listener)
        start()
        EwConfigSDK.firebaseSource.removeOnParamsLoadedListener(listener)
        assertEquals(1, loaded)

        // Switching stores 2 for Umeng; values then come from Umeng and are saved under
        // umeng_config_data.
        EwConfigSDK.setRemoteSource(EwConfigSDK.umengSource)
        assertEquals(2, app.getSharedPreferences("ew_analytics_config", 0).getInt("remote_source", 0))
        assertTrue(EwConfigSDK.umengSource.isSupport())
        assertEquals(2, EwConfigSDK.getIntValue2("ew_policy_disagree_action", 1))
        assertTrue(saved("umeng_config_data").has("ew_policy_disagree_action"))
        // Puts back the Firebase source this test switched away from.
        EwConfigSDK.setRemoteSource(EwConfigSDK.firebaseSource)
    }

    @Test
    fun aConfigRowShowsItsLabelAndWhereItsValueCameFrom() {
        start()
        // Gives the key a label, which the row shows followed by a colon.
        EwConfigSDK.putStaticConfig("switch_video_ad", "video switch")
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val host = controller.get()
        // The row layouts are inflated under an AppCompat theme.
        val context = ContextThemeWrapper(host, androidx.appcompat.R.style.Theme_AppCompat_Light)
        val group = GroupItem("config", true)
        group.addItem(ConfigItem("switch_video_ad", EwConfigSDK.getConfig("switch_video_ad")))
        val adapter = DebugAdapter(listOf(group))
        val recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        host.setContentView(FrameLayout(context).apply { addView(recycler) })
        adapter.notifyDataSetChanged()
        // Measuring and laying out by hand at 480x800 makes the RecyclerView create and bind its
        // rows inside the test.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        // Child 0 is the group header and child 1 is the config row.
        val row = recycler.getChildAt(1)
        assertEquals("video switch:", row.findViewById<TextView>(R.id.content).text)
        // The value is followed by the label of its source in brackets.
        assertEquals("1(本地配置)", row.findViewById<TextView>(R.id.value).text)
        // Takes the activity through to destroy so it does not outlive the test.
        controller.pause().stop().destroy()
    }
}
