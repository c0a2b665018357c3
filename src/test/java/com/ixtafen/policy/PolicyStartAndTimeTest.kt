/*
 * Covers the policy SDK's startup and time rules against a local server. This includes init
 * syncing the clock, refreshing holidays and filling the state pool, and time sync with retries.
 * It also covers monthly holiday caching as a day bitmask in preferences, the play-time check for
 * minors, the timed notice, the dialogs and a debug panel row. Server time is set by saving a UTC
 * instant through ServerClock, and a minor is created by storing a parsed birthday. This lets each
 * test place the user at a chosen moment and age.
 */
package com.ixtafen.policy

import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.TextView
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.util.HolidayChecker
import com.ixtafen.policy.util.IdCardValidator
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.ServerClock
import com.ixtafen.pool.StatePool
import debugger.DebuggerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ui.callback.ExitCallback
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class PolicyStartAndTimeTest : PolicyTestBase() {
    /**
     * Holidays are cached under the current month as yyyyMM, and the tests use the same key.
     */
    private val month = SimpleDateFormat("yyyyMM", Locale.getDefault()).format(Date())

    private fun serverTimeIs(utc: String) = ServerClock.save(app, Instant.parse(utc).toEpochMilli())

    /** A ten-year-old user, and no holidays this month. */
    private fun minorWithoutHolidays() {
        prefs.edit().putLong("user_birthday", IdCardValidator.parseBirthday("110105201601011244")!!)
            .putLong(month, 0L).commit()
        HolidayChecker.refreshHolidays(app)
    }

    @Test
    fun initFromTheAppStartAttachesStateSyncsTheClockAndOffersPoolKeys() {
        startServer { _, _ -> listOf(1) }
        prefs.edit().putLong("policy_state", 1L).commit()
        // Storing policy state 1 beforehand makes isAgreed true straight after init.
        EwPolicySDK.Builder(app).enableHolidayCheck().init()
        EwPolicySDK.setDisagreeAction(2)
        assertTrue(EwPolicySDK.isAgreed(app))
        // The holiday refresh is the last step of the start thread.
        waitUntil { prefs.contains(month) }
        assertTrue(prefs.contains("server_time_offset") && NetworkErrorDialog.isEnabled)
        assertEquals(EwPolicySDK.getAge(app), StatePool["ageValue"])
        // The pool holds the age and a true isGameTime after start, while gender stays unset.
        assertEquals(true, StatePool["isGameTime"])
        assertNull(StatePool["gender"])
    }

    @Test
    fun syncTimeSavesTheServersDateOrRetriesTwiceThenGivesUp() {
        startServer()
        // Three tries are allowed, and a successful sync leaves server time within 5 seconds of
        // the device clock.
        assertTrue(PolicyHttpUtil.syncTime("https://www.apple.com", 3, app))
        assertTrue(NetworkErrorDialog.isEnabled)
        assertEquals(Date().time.toDouble(), EwPolicySDK.getServerTime().toDouble(), 5000.0)

        // With the server pointed at port 1 every try fails, and the call uses exactly 30 seconds
        // of virtual uptime before returning false.
        System.setProperty("ewpolicy.server", "http://127.0.0.1:1")
        val start = SystemClock.uptimeMillis()
        assertFalse(PolicyHttpUtil.syncTime("https://www.apple.com", 3, app))
        assertEquals(30_000L, SystemClock.uptimeMillis() - start)
        // A failed sync turns the network error dialog flag off.
        assertFalse(NetworkErrorDialog.isEnabled)
    }

    @Test
    fun holidaysComeFromOneFetchPerMonthOrTheCache() {
        fun day(d: Int) = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, d) }
        System.setProperty("ewpolicy.server", "http://127.0.0.1:1")
        HolidayChecker.refreshHolidays(app)
        // An unreachable server stores nothing for the month, so a later refresh can still fetch.
        assertFalse(prefs.contains(month))

        startServer { _, _ -> listOf(3, 17) }
        HolidayChecker.refreshHolidays(app)
        // Days are bits of a Long: days 3 and 17 give (1 shl 3) or (1 shl 17) = 8 + 131072 =
        // 131080.
        assertEquals((1L shl 3) or (1L shl 17), prefs.getLong(month, 0))
        assertTrue(HolidayChecker.isHoliday(day(17)))
        assertFalse(HolidayChecker.isHoliday(day(4)))

        prefs.edit().putLong(month, 1L shl 5).commit()
        // Once the month entry exists the refresh keeps it, so day 5 is a holiday and day 3 no
        // longer is.
        HolidayChecker.refreshHolidays(app)
        assertTrue(HolidayChecker.isHoliday(day(5)))
        assertFalse(HolidayChecker.isHoliday(day(3)))
    }

    @Test
    fun minorsPlayOnlyFridayOrHolidayEveningsAndOthersAlways() {
        serverTimeIs("2024-03-09T12:30:00Z") // Saturday 20:30 in GMT+8
        // Without a stored birthday this returns true. For the minor it is false on Saturday at
        // 20:30 and on Friday at 19:00, and true only on Friday at 20:30, so true here marks time
        // when play is allowed.
        assertTrue(EwPolicySDK.isGameTimeLimited(app))
        minorWithoutHolidays()
        assertFalse(EwPolicySDK.isGameTimeLimited(app))
        serverTimeIs("2024-03-08T11:00:00Z") // Friday 19:00
        assertFalse(EwPolicySDK.isGameTimeLimited(app))
        serverTimeIs("2024-03-08T12:30:00Z") // Friday 20:30
        assertTrue(EwPolicySDK.isGameTimeLimited(app))
    }

    @Test
    fun healthTipsShowForAMinorOutsidePlayTimeAndExitOnIKnow() {
        var exits = 0
        val listener = ExitCallback { exits++ }
        serverTimeIs("2024-03-09T12:30:00Z")
        // With no birthday stored no dialog is shown. For the minor on a Saturday evening the
        // health tips appear, and the I-know button calls the exit callback once and closes the
        // dialog.
        assertFalse(EwPolicySDK.showPolicyFragmentDialog(activity, listener))
        minorWithoutHolidays()
        assertTrue(EwPolicySDK.showPolicyFragmentDialog(activity, listener))
        idle()
        val dialog = latestDialog()
        dialog.click(R.id.ew_policy_i_know)
        assertEquals(1, exits)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aMinorsFridayTimerFiresOnceWhenPlayTimeStarts() {
        val results = ArrayList<Boolean>()
        EwPolicySDK.addListener { results += it }
        minorWithoutHolidays()
        serverTimeIs("2024-03-08T10:15:00Z") // Friday 18:15
        // Scheduling twice still yields a single notice. From 18:15, 100 minutes reach 19:55 with
        // no call, and 6 more reach 20:01, when true is reported once.
        EwPolicySDK.scheduleGameTimeNotice(app)
        EwPolicySDK.scheduleGameTimeNotice(app)
        ShadowLooper.idleMainLooper(100, TimeUnit.MINUTES)
        assertTrue(results.isEmpty())
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES)
        assertEquals(listOf(true), results)
    }

    @Test
    fun noticeDialogsAndTheDebugPanelWork() {
        EwPolicySDK.newAuthDialogBuilder(activity).show2()
        idle()
        // The auth dialog's settings button must start the system settings screen.
        latestDialog().click(R.id.ew_policy_goto_setting)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        SchoolAgeDialog.SchoolAgeBuilder(activity)
            .withArguments(Bundle().apply { putInt("Age", 12); putBoolean("IAP", true) }).show2()
        idle()
        val message = latestDialog().findViewById<TextView>(R.id.ew_policy_school_age_msg).text.toString()
        // The message must include the age from the bundle and the payment wording, because IAP is
        // true.
        assertTrue(message.contains("12岁") && message.contains("付费"))

        EwPolicySDK.isMinor(app)
        // After an isMinor call, the debugger item "app_policy" is read. Its first row is bound to
        // a new view and must show the privacy label and the not-yet-agreed value.
        val privacyRow = DebuggerRegistry.findItem("app_policy")!![0]
        val view = privacyRow.createView(FrameLayout(activity))
        privacyRow.bind(view)
        assertEquals("隐私条款", view.findViewById<TextView>(R.id.content).text.toString())
        assertEquals("暂未同意", view.findViewById<TextView>(R.id.value).text.toString())
    }
}
