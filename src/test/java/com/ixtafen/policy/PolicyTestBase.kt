package com.ixtafen.policy

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.util.AuthStateManager
import debugger.DebuggerRegistry
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import policyserver.PolicyServerStub
import prefs.PolicyStateRecord

/** Host activity, the policy prefs file, the server stand-in and main-looper helpers. */
@RunWith(RobolectricTestRunner::class)
abstract class PolicyTestBase {
    protected val app: Application = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(FragmentActivity::class.java)
    protected val activity: FragmentActivity get() = host.get()
    protected val prefs get() = app.getSharedPreferences("ew_policy", Context.MODE_PRIVATE)
    private var stub: PolicyServerStub? = null
    private val server = System.getProperty("ewpolicy.server")

    @Before
    fun setUpPolicy() {
        // On before the policy debug panel is first built, so it registers.
        DebuggerRegistry.setDebuggerEnabled(true)
        // SDK objects outlive a test; start each from the fresh prefs.
        AuthStateManager.stateHolder().copyFrom(PolicyStateRecord(app, "policy_state"))
        AuthStateManager.setMode(EwPolicySDK.AuthMode.UnAuth)
        host.setup()
    }

    @After
    fun tearDownPolicy() {
        stub?.stop()
        // Activities left started would count as foreground for the state pool's later users.
        host.pause().stop().destroy()
        if (server == null) System.clearProperty("ewpolicy.server") else System.setProperty("ewpolicy.server", server)
    }

    /** Starts the stand-in and points the SDK at it. */
    protected fun startServer(holidays: (Int, Int) -> List<Int> = { _, _ -> emptyList() }): PolicyServerStub =
        PolicyServerStub(holidays = holidays).start().also {
            stub = it
            System.setProperty("ewpolicy.server", it.baseUrl)
        }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    protected fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Waits for work on another thread, running what it posts to the main looper. */
    protected fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }
}
