/*
 * Drives the privacy-consent dialog through the SDK builder on the base class's host activity, and
 * checks what each button, key and link does. showPrivacy builds the dialog for a publish area
 * with the shared listener, runs the main looper and returns the newest dialog. args packs the
 * optional disagree action and checkbox flags into the bundle that the builder passes on. The
 * listener appends "exit" or "action" to calls, so each test reads the callbacks in order. The
 * saved consent is read back through isAgreed and the policy_state long in prefs.
 */
package com.ixtafen.policy

import android.app.Dialog
import android.os.Bundle
import android.text.Spanned
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.policy.util.SafeURLSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import ui.callback.ExitActionCallback

class PrivacyDialogTest : PolicyTestBase() {
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time.
     */
    private val calls = ArrayList<String>()
    private val listener = object : ExitActionCallback {
        override fun onExit() { calls += "exit" }
        override fun onAction() { calls += "action" }
    }

    /**
     * The looper is run before the latest dialog is read, so any work that showing posts to the
     * main thread has finished.
     */
    private fun showPrivacy(area: Int, args: Bundle = Bundle()): Dialog {
        EwPolicySDK.newFragmentPrivacyBuilder(activity).setPublishArea(area).setListener(listener)
            .withArguments(args).show2()
        idle()
        return latestDialog()
    }

    /**
     * When action is null, the key is left out and the dialog falls back to its default. With
     * checkBox set, the box is shown and starts unticked.
     */
    private fun args(action: Int? = null, checkBox: Boolean = false) = Bundle().apply {
        action?.let { putInt("DisagreeAction", it) }
        if (checkBox) putBoolean("CheckBoxVisible", true).also { putBoolean("CheckBoxChecked", false) }
    }

    @Test
    fun acceptPersistsAgreementAndCallsTheListener() {
        assertFalse(EwPolicySDK.isAgreed(app))
        val dialog = showPrivacy(2)
        // First show: bit 8 records it.
        assertEquals(8L, prefs.getLong("policy_state", 0))
        // Area 2 lays out no checkbox, so the lookup finds no view.
        assertNull(dialog.findViewById<View>(R.id.ew_policy_check))

        dialog.click(R.id.ew_policy_accept)
        assertEquals(listOf("action"), calls)
        assertFalse(dialog.isShowing)
        assertTrue(EwPolicySDK.isAgreed(app))
        // Accept adds 1 to the stored state: the 8 set by the first show becomes 9.
        assertEquals(9L, prefs.getLong("policy_state", 0))
    }

    @Test
    fun uncheckedBoxBlocksAcceptWithOneToastUntilChecked() {
        val dialog = showPrivacy(1, args(checkBox = true))
        // Two presses with the box unticked show one toast in total. Neither press calls the
        // listener or closes the dialog.
        dialog.click(R.id.ew_policy_accept)
        dialog.click(R.id.ew_policy_accept)
        assertTrue(calls.isEmpty())
        assertTrue(dialog.isShowing)
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(EwPolicySDK.isAgreed(app))

        // Ticking the box lets the next accept through.
        dialog.click(R.id.ew_policy_check)
        dialog.click(R.id.ew_policy_accept)
        assertEquals(listOf("action"), calls)
        assertTrue(EwPolicySDK.isAgreed(app))
    }

    @Test
    fun aShownBoxWithNoGivenStateStartsUntickedAndAcceptRecordsNoConsentUntilTicked() {
        // CheckBoxVisible alone, without CheckBoxChecked.
        val dialog = showPrivacy(1, Bundle().apply { putBoolean("CheckBoxVisible", true) })
        // The tick is read from the view's selected state. It is false when the bundle gives no
        // CheckBoxChecked.
        assertFalse(dialog.findViewById<View>(R.id.ew_policy_check).isSelected)
        dialog.click(R.id.ew_policy_accept)
        assertTrue(calls.isEmpty())
        assertTrue(dialog.isShowing)
        assertFalse(EwPolicySDK.isAgreed(app))

        dialog.click(R.id.ew_policy_check)
        dialog.click(R.id.ew_policy_accept)
        assertTrue(EwPolicySDK.isAgreed(app))
    }

    @Test
    fun disagreeOpensExitConfirmWhoseBackReopensThePolicyAndExitEnds() {
        // No DisagreeAction: the remote default (ShowDialog) applies.
        val privacy = showPrivacy(2)
        privacy.click(R.id.ew_policy_disagree)
        // Disagree replaces the policy dialog with a separate confirm dialog, so the newest dialog
        // is now the confirm.
        val confirm = latestDialog()
        assertNotSame(privacy, confirm)
        assertFalse(privacy.isShowing)
        assertEquals("Are you sure?", confirm.findViewById<TextView>(R.id.ew_exit_confirm_title).text.toString())

        // Back builds a new policy dialog instead of reshowing the first one, hence assertNotSame.
        confirm.click(R.id.ew_policy_back)
        val again = latestDialog()
        assertTrue(again.isShowing)
        assertNotSame(privacy, again)
        // Same arguments: still the Google Play layout, no checkbox.
        assertNull(again.findViewById<View>(R.id.ew_policy_check))

        // From the reopened dialog, disagree and then exit reach the listener once, and no consent
        // is saved.
        again.click(R.id.ew_policy_disagree)
        latestDialog().click(R.id.ew_policy_exit)
        assertEquals(listOf("exit"), calls)
        assertFalse(EwPolicySDK.isAgreed(app))
    }

    @Test
    fun disagreeActionsExitAtOnceOrOnASecondPressAfterTheToast() {
        // Action 1 exits on the first press with no dialog in between.
        showPrivacy(2, args(action = 1)).click(R.id.ew_policy_disagree)
        assertEquals(listOf("exit"), calls)

        // ShowToast outside area 1 becomes the exit dialog.
        val gp = showPrivacy(2, args(action = 3))
        gp.click(R.id.ew_policy_disagree)
        assertEquals(R.id.ew_exit_confirm_title, latestDialog().findViewById<View>(R.id.ew_exit_confirm_title).id)

        // In area 1 the first press shows the toast. A press right after it neither exits nor
        // shows a second toast, so calls still holds only the earlier exit.
        val cn = showPrivacy(1, args(action = 3))
        cn.click(R.id.ew_policy_disagree)
        cn.click(R.id.ew_policy_disagree)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(listOf("exit"), calls)
        Thread.sleep(450)
        // After the 450 ms pause, this third press is expected to exit and close the dialog.
        cn.click(R.id.ew_policy_disagree)
        assertEquals(listOf("exit", "exit"), calls)
        assertFalse(cn.isShowing)
    }

    @Test
    fun portraitPutsDisagreeLeftOfAcceptOrHidesItAndKeysCannotClose() {
        val dialog = showPrivacy(2)
        val disagree = dialog.findViewById<View>(R.id.ew_policy_disagree)
        // rightToLeft set to accept constrains disagree's right edge to accept's left edge.
        assertEquals(R.id.ew_policy_accept, (disagree.layoutParams as ConstraintLayout.LayoutParams).rightToLeft)
        // A full back press, down then up, must leave the dialog open.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)

        val hidden = showPrivacy(2, Bundle().apply { putInt("DisagreeState", 1) })
        // With DisagreeState 1 the button is GONE, so it takes no layout space either.
        assertEquals(View.GONE, hidden.findViewById<View>(R.id.ew_policy_disagree).visibility)
    }

    @Test
    fun linksBecomeSafeSpansOrTheHandlersAndPointAtTheAppOutsideChina() {
        // getSpans with URLSpan also returns subclasses such as SafeURLSpan, so every link span in
        // the message is collected.
        fun spans(dialog: Dialog) = dialog.findViewById<TextView>(R.id.ew_policy_private_policy_msg).text
            .let { (it as Spanned).getSpans(0, it.length, URLSpan::class.java).toList() }

        val gp = spans(showPrivacy(2))
        assertTrue(gp.all { it is SafeURLSpan })
        // Outside area 1 the link's host is the app's package name. Area 1 uses a fixed host.
        assertEquals("ew://${app.packageName}/policy", gp.first().url)
        assertEquals("ew://ixtafen.com/policy", spans(showPrivacy(1)).first().url)

        val own = URLSpan("own")
        // A span handler replaces each link span with what it returns. Here that is one shared
        // instance, checked with ===.
        EwPolicySDK.newFragmentPrivacyBuilder(activity).setPublishArea(2).setSpanHandler { own }.show2()
        idle()
        assertTrue(spans(latestDialog()).all { it === own })
    }
}
