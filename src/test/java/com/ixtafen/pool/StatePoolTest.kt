/*
 * Checks the SDK's shared state store and its prefs-backed helpers, without the app's own start
 * chain. PrefsHelper writes and reads named prefs files, and without a name it reads the default
 * file, sp_ixtafen. StatePool holds keyed values with listeners, builds missing keys through
 * registered factories, and tracks the current activity. SpStateNotifier and SpFlagState each keep
 * one value in the default file, the first reporting changes and the second combining bits.
 */
package com.ixtafen.pool

import android.content.Context
import app.listener.PoolListener
import app.prefs.PrefsHelper
import com.ixtafen.notifier.NotifyListener
import com.ixtafen.sp_state_notifier.SpFlagState
import com.ixtafen.sp_state_notifier.SpStateNotifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import state.value.FunctionState
import state.value.LazyState

@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start chain.
@Config(application = android.app.Application::class)
class StatePoolTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Reads the files through the platform directly, so each check does not depend on
     * PrefsHelper's own reads.
     */
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun prefsValuesAreWrittenToAndReadFromTheirFile() {
        // The same key in two files keeps two values: 7 in user and 3 in the default file.
        PrefsHelper.put("coins", 7, "user")
        PrefsHelper.put("coins", 3, PrefsHelper.defaultSpName)
        assertEquals(7, prefs("user").getInt("coins", 0))
        assertEquals(3, prefs("sp_ixtafen").getInt("coins", 0))

        prefs("sp_ixtafen").edit().putLong("saved", 42L).commit()
        // The value is written straight to the file and then read by PrefsHelper with no file
        // name. A missing key gives back the passed default.
        assertEquals(42L, PrefsHelper.getLong("saved", 0L))
        assertEquals(5, PrefsHelper.getInt("missing", 5))
        assertEquals(7, PrefsHelper.getInt("coins", 0, "user"))
    }

    @Test
    fun listenersHearTheFirstLoadAndEachRealChange() {
        val events = ArrayList<String>()
        // The listener is added before the state has any value.
        StatePool.getState("level", false).addListener(object : PoolListener {
            override fun onBind(target: PoolReader, value: Any?) {
                events.add("bind $value")
            }

            override fun onUpdate(target: PoolReader, oldValue: Any?, newValue: Any?) {
                events.add("$oldValue->$newValue")
            }
        })
        // applyDefault supplies 1 as the first value, which fires onBind rather than onUpdate.
        StatePool.getState("level", false).applyDefault(1, 100, true)
        StatePool.put("level", 2)
        // Putting the same value again fires no update, so "1->2" appears once.
        StatePool.put("level", 2)
        StatePool.put("level", 3)
        assertEquals(listOf("bind 1", "1->2", "2->3"), events)
        // The Int 3 reads back through getLong as 3L.
        assertEquals(3L, StatePool.getLong("level"))
    }

    @Test
    fun stateNotifierTellsItsListenersOncePerChange() {
        val notifier = SpStateNotifier("shown", 0)
        val seen = ArrayList<Any>()
        notifier.addListener(object : NotifyListener {
            override fun onValueChanged(value: Any, source: Any) {
                seen.add(value)
            }
        })
        assertEquals(0, notifier.value)
        notifier.value = 4
        // Setting an equal value again is not a change, so the listener hears 4 once.
        notifier.value = 4
        assertEquals(listOf<Any>(4), seen)
        assertEquals(4, prefs("sp_ixtafen").getInt("shown", 0))
    }

    @Test
    fun flagStateAddsBitsOnlyWhenTheActionAgrees() {
        val flags = SpFlagState("adSpState")
        // The first call returns true even though its action declines, and the second returns true
        // too, so the declined call stored nothing. The third returns false because the agreed
        // call stored the bit. addFlag then ORs in 1: 2 | 1 = 3.
        assertTrue(flags.addFlagIfNotSet(2L) { false })
        assertTrue(flags.addFlagIfNotSet(2L) { true })
        assertFalse(flags.addFlagIfNotSet(2L) { true })
        flags.addFlag(1L)
        assertEquals(3L, prefs("sp_ixtafen").getLong("adSpState", 0L))
    }

    @Test
    fun factoriesLazyAndFunctionStatesGetTheContext() {
        var calls = 0
        // The factory is asked for keys the pool lacks. A null answer leaves the key without a
        // state.
        StatePool.registerStateFactory { key ->
            when (key) {
                "lazyName" -> LazyState<String> { it?.packageName.also { calls++ } }
                "clock" -> FunctionState<Int> { ++calls }
                else -> null
            }
        }
        // The LazyState block runs once with the context and its result is kept, so calls is 1
        // after two reads.
        assertEquals(context.packageName, StatePool["lazyName"])
        assertEquals(context.packageName, StatePool["lazyName"])
        assertEquals(1, calls)
        // The FunctionState block runs on every read: calls goes from 1, set by the lazy state, to
        // 2 and then 3.
        assertEquals(2, StatePool["clock"])
        assertEquals(3, StatePool["clock"])
        assertNull(StatePool["nobodyMadeThis"])
    }

    @Test
    fun thePoolFollowsTheCurrentActivity() {
        // The app uses the pool from its start on, before any activity.
        StatePool.getContext()
        val controller = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        // Setting up an activity makes the pool record it as curActivity, mark the app foreground
        // and store a positive resumeTime.
        assertTrue(StatePool["curActivity"] === controller.get())
        assertTrue(StatePool.getBoolean("foreground"))
        assertTrue(StatePool.getLong("resumeTime") > 0)
        controller.pause().stop()
        assertTrue(StatePool.getBoolean("activityPausing"))
        // The true default passed here shows that foreground is stored as false, not merely
        // missing.
        assertFalse(StatePool.getBoolean("foreground", true))
    }
}
