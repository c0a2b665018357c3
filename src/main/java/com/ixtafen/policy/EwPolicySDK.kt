/*
 * Keeps the process-wide state for consent and minor play-time checks: saved agreement and auth
 * mode, the user's birth date and sex, and a single timer that tells listeners when the evening
 * play hour starts and ends. Builder.init() loads the saved state, marks the object initialized,
 * starts the server clock, and starts a background thread that registers lazy state values and
 * syncs time and holidays. When the Builder has a listener, the timer's callback shows the policy
 * dialog on the last resumed tracked activity, or holds it until the next resume. Getters called
 * before init() read saved storage themselves.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.util.AuthStateManager
import com.ixtafen.policy.util.HolidayChecker
import com.ixtafen.policy.util.IdCardValidator
import com.ixtafen.policy.util.ListenerRegistry
import com.ixtafen.policy.util.PolicyDebugConfig
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.PolicyPrefs
import com.ixtafen.policy.util.ServerClock
import com.ixtafen.pool.StatePool
import policy.PolicyBuilder
import prefs.PolicyStateRecord
import state.value.FunctionState
import state.value.LazyState
import ui.callback.BooleanCallback
import ui.callback.ExitCallback
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Process-wide state. `initialized` becomes true only in Builder.init(), and several getters
 * load persisted state themselves until then.
 */
object EwPolicySDK {

    /**
     * Receives true when the timer reaches hour 20 and false when it reaches hour 21; see
     * scheduleGameTimeNotice.
     */
    private val listeners =  ListenerRegistry<BooleanCallback>()

    /**
     * Defaults to 2. Both setDisagreeAction and Builder.enableHolidayCheck (which writes 1)
     * overwrite it, so the last call wins.
     */
    private var disagreeAction = 2

    /**
     * Current time in milliseconds from ServerClock; every date check in this object uses it
     * instead of the device clock.
     */
    @JvmStatic
    fun getServerTime() = ServerClock.currentTime()

    @JvmStatic
    fun getAge(context: Context): Int {
        // A debug birth time, when set, overrides the stored birthday; with neither, 0 is passed
        // on to IdCardValidator.
        val birth = PolicyDebugConfig.birthTimeMillis
            ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
        return IdCardValidator.getAge(birth)
    }

    @get:JvmName("getVersion")
    @JvmStatic
    val version: String
        get() = "1.7.53"

    @JvmStatic
    fun isAgreed(context: Context): Boolean {
        // Before init() runs, the persisted store is attached here so the flag check below reads
        // saved state instead of an empty holder.
        if (!initialized) {
            val stateStore = PolicyStateRecord(context, "policy_state")
            AuthStateManager.stateHolder().copyFrom(stateStore)
        }
        // True only when the holder's test passes for 1L; the holder holds whatever init() or the
        // load above copied into it.
        return AuthStateManager.stateHolder().test(1L)
    }

    @JvmStatic
    fun isGameTimeLimited(context: Context): Boolean {
        // Non-minors, judged from the same birth source as getAge, always get true; for minors the
        // result depends on the day and hour below.
        val birth = PolicyDebugConfig.birthTimeMillis
            ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
        if (!IdCardValidator.isMinor(birth)) {
            return true
        }

        // Day and hour are taken in GMT+8 from server time. Example: Friday 20:30 gives true,
        // Friday 19:59 gives false, and Tuesday 20:30 gives false unless HolidayChecker marks that
        // Tuesday as a holiday.
        val now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
        now.time = Date(getServerTime())
        if (now.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
            if (!HolidayChecker.isHoliday(now)) {
                return false
            }
        }
        return now.get(Calendar.HOUR_OF_DAY) == 20
    }

    @JvmStatic
    fun getUserSex(context: Context): Boolean? {
        // Returns null until the holder passes test(4L); after that it returns the stored flag, or
        // false when none is stored. The state factory in init() maps true to "girl".
        if (!AuthStateManager.stateHolder().test(4L)) return null
        return PolicyPrefs.getBoolean(context, "user_sex", false)
    }

    @JvmStatic
    fun isMinor(context: Context): Boolean {
        val birth = PolicyDebugConfig.birthTimeMillis
            ?: PolicyPrefs.getLong(context, "user_birthday", 0L)
        return IdCardValidator.isMinor(birth)
    }

    @JvmStatic
    fun showPolicyFragmentDialog(activity: FragmentActivity, listener: ExitCallback): Boolean {
        // Shows the dialog only when HealthTipsDialog.isEnabled is false and isGameTimeLimited is
        // false; the return value says whether show2() was called.
        if (!HealthTipsDialog.isEnabled &&
            !EwPolicySDK.isGameTimeLimited(activity)
        ) {
            newFragmentAgreementDialogBuilder(activity, listener).show2()
            return true
        }
        return false
    }

    @JvmStatic
    fun showPolicyDialog(context: Context, listener: ExitCallback): Boolean {
        // Same gate as showPolicyFragmentDialog, but with the Context-based builder.
        if (!HealthTipsDialog.isEnabled && !isGameTimeLimited(context)) {
            newAgreementDialogBuilder(context, listener).show2()
            return true
        }
        return false
    }
    @JvmStatic
    fun newFragmentAgreementDialogBuilder(activity: FragmentActivity, listener: ExitCallback):
            HealthTipsDialog.HealthTipsBuilder {
        return HealthTipsDialog.HealthTipsBuilder(activity).setExitListener(listener)
    }

    @JvmStatic
    fun newAgreementDialogBuilder(context: Context, listener: ExitCallback):
            HealthTipsDialog.HealthTipsBuilder {
        return HealthTipsDialog.HealthTipsBuilder(context).setExitListener(listener)
    }

    @JvmStatic
    fun newRealNameAuthBuilder(context: Context): RealNameAuthDialog.Builder =
        RealNameAuthDialog.Builder(context)

    @JvmStatic
    fun newAuthDialogBuilder(context: Context): NetworkErrorDialog.NetworkErrorBuilder =
        NetworkErrorDialog.NetworkErrorBuilder(context)

    @JvmStatic
    fun newFragmentPrivacyBuilder(activity: FragmentActivity):PolicyDialog.PolicyDialogBuilder =
        PolicyDialog.PolicyDialogBuilder(activity)

    @JvmStatic
    fun newPrivacyBuilder(context: Context): PolicyBuilder {
        return PolicyBuilder(context)
    }

    @JvmStatic
    fun getAuthMode(context: Context): AuthMode {
        // Before init() runs, the mode is loaded from prefs on every call, defaulting to UnAuth.
        if (!initialized) {
            // The int stored under auth_state defaults to UnAuth's -1 and is matched against
            // AuthMode._value; if nothing matches, AuthStateManager keeps the mode it already had.
            val mode = PolicyPrefs.getInt(
                context,
                "auth_state",
                AuthMode.UnAuth._value
            )

            for (value in AuthMode.values()) {
                if (value._value == mode) {
                    AuthStateManager.setMode(value)
                    break
                }
            }
        }
        return AuthStateManager.currentMode()
    }

    @JvmStatic
    fun addListener(listener: BooleanCallback) = listeners.addListener(listener)

    @JvmStatic
    fun removeListener(listener: BooleanCallback) = listeners.removeListener(listener)

    /**
     * Set when a timer is posted and cleared only after that timer's callback runs, so repeated
     * calls don't stack timers.
     */
    private var reminderScheduled = false

    /**
     * Posts one main-looper callback for a minor on a Friday or holiday before 21:00 GMT+8, and
     * returns without posting for non-minors, other days, or hour 21 and later. Before hour 20 it
     * fires at 20:00 with true; during hour 20 it fires at 21:00 with false.
     */
    fun scheduleGameTimeNotice(context: Context) {
        if (reminderScheduled) {
            return
        }
        if (isMinor(context)) {
            val now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
            now.time = Date(getServerTime())
            val hour = now.get(Calendar.HOUR_OF_DAY)
            if (now.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                if (!HolidayChecker.isHoliday(now)) {
                    return
                }
            }
            if (hour < 21) {
                reminderScheduled = true
                if (hour == 20) {
                    // Delay to the next full hour: server time modulo one hour is the time already
                    // passed in the current hour, and GMT+8 is a whole-hour offset, so UTC and
                    // local minutes agree. At 20:40 the delay is 3600000 - 2400000 = 1200000 ms,
                    // firing at 21:00.
                    Handler(Looper.getMainLooper()).postDelayed({
                        notifyDenied()
                    }, 3600000L - getServerTime() % 3600000L)
                } else {
                    // Delay to 20:00. Example at 18:25: (20 - 18) * 3600000 - 1500000 = 5700000
                    // ms, which is 1 h 35 min.
                    Handler(Looper.getMainLooper()).postDelayed({
                        notifyGranted()
                    }, (20 - hour) * 3600000L - getServerTime() % 3600000L)
                }
            }
        }
    }

    /**
     * Clearing the flag after notifying lets a later scheduleGameTimeNotice call post a new timer;
     * neither notify method reschedules by itself.
     */
    private fun notifyGranted() {
        listeners.notifyListeners { onResult(true) }
        reminderScheduled = false
    }

    private fun notifyDenied() {
        listeners.notifyListeners { onResult(false) }
        reminderScheduled = false
    }

    fun getDisagreeAction(): Int {
        return disagreeAction
    }

    fun setDisagreeAction(action: Int) {
        disagreeAction = action
    }

    /**
     * Collects options and applies them in init(); each call to init() registers another result
     * listener and another set of lifecycle callbacks.
     */
    class Builder(
        private val application: Application
    ) {
        private var listener: ExitCallback? = null
        private var notifyOnStart = false
        private var holidayRefresh = false

        /**
         * Setting a listener is what turns on the timer, the result listener and activity tracking
         * in init().
         */
        fun setListener(listener: ExitCallback): Builder {
            this.listener = listener
            this.notifyOnStart = true
            return this@Builder
        }

        fun setDisagreeAction(action: Int): Builder {
            EwPolicySDK.setDisagreeAction(action)
            return this
        }

        fun enableHolidayCheck(): Builder {
            // Also makes init() load the auth mode from prefs and refresh holidays after the time
            // sync.
            EwPolicySDK.setDisagreeAction(1)
            this.holidayRefresh = true
            return this
        }

        fun init() {
            // The saved store is copied into the holder before initialized is set, so getters that
            // stop loading once initialized still see saved state.
            val stateStore = PolicyStateRecord(application, "policy_state")
            AuthStateManager.stateHolder().copyFrom(stateStore)
            initialized = true

            if (holidayRefresh) {
                // Only with holiday checks on does init() preload the auth mode; otherwise
                // getAuthMode returns AuthStateManager's current mode without loading, since
                // initialized is now true.
                val mode = PolicyPrefs.getInt(
                    application,
                    "auth_state",
                    AuthMode.UnAuth._value
                )

                for (value in AuthMode.values()) {
                    if (value._value == mode) {
                        AuthStateManager.setMode(value)
                        break
                    }
                }
            }

            ServerClock.start(application)
            // Runs off the main thread: it registers the state factory first, then does the
            // network-dependent time sync and holiday refresh.
            Thread {
                // Supplies values for three keys and returns null for any other key; each lambda
                // returns null when given a null context.
                StatePool.registerStateFactory { key ->
                    when (key) {
                        "gender" -> LazyState<String> { context ->
                            context?.let {
                                val isGirl = getUserSex(it)
                                isGirl?.let { girl -> if (girl) "girl" else "boy" }
                            }
                        }
                        "ageValue" -> LazyState<Int>{
                                context -> context ?.let { return@LazyState getAge(it) }
                        }
                        "isGameTime" -> FunctionState<Boolean?>{
                            context -> context ?.let{ return@FunctionState isGameTimeLimited(context)}
                        }
                        else -> null
                    }
                }
                // Without a network connection the thread ends here, so neither the time sync nor
                // the holiday refresh runs; the state factory is already registered by then.
                if (!PolicyHttpUtil.isNetworkAvailable(application)) {
                    return@Thread
                }
                PolicyHttpUtil.syncTime("https://www.apple.com", 3, application)
                if (holidayRefresh) {
                    HolidayChecker.refreshHolidays(application)
                }
            }.start()


            if (notifyOnStart) {
                EwPolicySDK.scheduleGameTimeNotice(application)
                // The timer runs on the main looper, so when init() is called on the main thread
                // this listener is registered before the timer can fire.
                addListener(object: BooleanCallback {
                    override fun onResult(result: Boolean) {
                        // The result value is ignored: both the 20:00 and 21:00 notices lead to
                        // the same dialog attempt, which still goes through showPolicyDialog's own
                        // gate.
                        val listener = this@Builder.listener ?: return
                        val activity = activityRef?.get()
                        if (activity != null) {
                            showPolicyDialog(activity, listener)
                        } else {
                            // With no resumed tracked activity, the dialog waits for the next
                            // onActivityResumed.
                            showPending = true
                        }
                    }
                })
                application.registerActivityLifecycleCallbacks(object :
                    Application.ActivityLifecycleCallbacks {
                    // Activities whose package starts with one of these prefixes are not tracked
                    private val blockedPackages = arrayOf(
                        "com.bytedance",
                        "com.mbridge",
                        "com.anythink",
                        "cn.com.chinatelecom",
                        "cn.m4399",
                        "com.kwad",
                        "com.qq",
                        "com.ss.android",
                        "com.tencent",
                        "com.huawei",
                        "com.baidu",
                        "com.google",
                        "com.android",
                        "com.applovin",
                        "com.chartboost",
                        "com.inmobi",
                        "com.facebook",
                        "com.vungle",
                        "com.smaato",
                        "com.adcolony",
                        "com.ironsource",
                        "com.fyber",
                        "com.unity3d",
                        "com.alxad",
                        "com.amazon",
                        "net.pubnative.lite"
                    )

                    override fun onActivityResumed(activity: Activity) {
                        // This is the activity's class name, so the prefix test matches the
                        // class's package; a class under a listed prefix is skipped entirely,
                        // neither tracked nor used for a waiting dialog.
                        val packageName = activity.javaClass.name
                        for (pkg in blockedPackages) {
                            if (packageName.startsWith(pkg)) return
                        }
                        // Only a different activity replaces the weak reference, and the weak
                        // reference lets the activity be garbage-collected.
                        if (activityRef?.get() != activity) {
                            activityRef = WeakReference(activity)
                        }
                        if (showPending) {
                            val listener = this@Builder.listener ?: return
                            if (activity is FragmentActivity) {
                                EwPolicySDK.showPolicyFragmentDialog(activity, listener)
                            } else {
                                EwPolicySDK.showPolicyDialog(activity, listener)
                            }
                            // Cleared even when the show call returns false because its gate
                            // failed, so a waiting dialog is tried at most once.
                            showPending = false
                        }
                    }

                    override fun onActivityPaused(activity: Activity) {
                        // Clearing on pause means a dialog that arrives while no tracked activity
                        // is in front is held back instead of shown on a paused one.
                        if (activityRef?.get() == activity) {
                            activityRef = null
                        }
                    }

                    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
                    override fun onActivityStarted(activity: Activity) {}
                    override fun onActivityStopped(activity: Activity) {}
                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                    override fun onActivityDestroyed(activity: Activity) {}
                })
            }
        }

        /**
         * Both fields are touched only from lifecycle callbacks and from the listener run by the
         * main-looper timer, so every access happens on the main thread.
         */
        private var activityRef: WeakReference<Activity>? = null
        private var showPending: Boolean = false
    }


    private var initialized = false

    enum class DisagreeState(val no: Int) {
        OnBottom(2), OnLeft(3), Invisible(1), OnLineCtrl(4)
    }

    enum class DisagreeAction(val no: Int) {
        Exit(1), ShowDialog(2), ShowToast(3), OnLineCtrl(4)
    }

    /**
     * _value is what gets stored under auth_state; UnAuth's -1 is the fallback when nothing is
     * stored.
     */
    enum class AuthMode(val _value: Int) {
        RealAuth(4), DatabaseCompareAuth(3), ServiceAutoPassAuth(2), LocalIDCardNoAuth(1), SkippedAuth(
            0
        ),
        UnAuth(-1)
    }

    /**
     * EwPolicyWebView looks entries up by No_; accountName is not unique, since two entries share
     * one.
     */
    enum class PolicyAccount(val accountName: String, val No_: Int) {
        //国内
        MAINLAND_CHINA("Northwind Studio", 1),

        //海外GP账号
        GP_FOCUS_APPS("Alder Labs", 2),
        GP_IXTAFEN("Brookside Games", 3),
        GP_CREATIVE_APPS("Cedar Works", 4),
        GP_PUZZLE_GAME_FOR_FREE("Dune Tile Studio", 5),
        GP_HAPPY_COLORING("Elm Palette", 6),
        GP_COLOR_FIT("Fjord Hue", 7),
        GP_DRAW_APP("Grove Sketch", 8),
        GP_Hydodo("Harbor Ink", 9),
        GP_COLOR_JOY("Iris Glow", 10),
        GP_HUNDONG_SOULBOX("Juniper Crate", 11),
        GP_HAPPY_DRAW("Harbor Ink", 12)
    }
}
