/*
 * Runs the feedback dialogs through their screens against the server from startStandIn. setUp
 * starts that server fresh for each test after emptying the shared FeedbackManager's request and
 * items, and tearDown closes it. The helpers wait for views that fill in asynchronously: reason
 * waits for all four reason buttons, choose for a list's first child, sendIdea walks the idea path
 * to the finish page, and pickScreenshot answers the document picker with a temporary PNG. The
 * tests then read what the server received, or, after a rejected secret, check that the kept
 * request comes back through the recovery dialog.
 */
package com.ixtafen.feedback

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.support.FeedbackHelper
import com.ixtafen.android.feedback.R
import com.ixtafen.feedback.internal.FeedbackManager
import feedback.ui.FeedbackDialog
import feedback.ui.FeedbackDialogs
import feedback.ui.InAppFeedbackDialog
import feedback.ui.RecoveryDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.VendorServer
import standin.close
import standin.startStandIn
import standin.waitUntil
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FeedbackFlowTest {
    /**
     * JUnit rule giving each test a fresh folder, removed afterwards, for the PNG files
     * pickScreenshot writes.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: VendorServer
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        // The manager outlives each test, and a kept request makes createDialog return
        // RecoveryDialog instead of FeedbackDialog, so request and items are cleared first.
        FeedbackManager.getInstance().clearRequest()
        FeedbackManager.getInstance().items.clear()
        server = startStandIn()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.close()

    /**
     * Opens the feedback entry point for version 1.0.29 with the app id and the secret the server
     * accepts; which dialog class comes back depends on the manager's kept request.
     */
    private fun open(): Dialog = FeedbackDialogs.createDialog(activity, "1.0.29", "learn_to_draw", "learn_to_draw_secret")

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    private fun Dialog.reason(title: String): Button {
        // Waiting for the fourth button means all reasons from the server are bound before one is
        // looked up by text; first throws if no title matches.
        waitUntil { findViewById<View>(R.id.feedback_reason_4).visibility == View.VISIBLE }
        return listOf(R.id.feedback_reason_1, R.id.feedback_reason_2, R.id.feedback_reason_3, R.id.feedback_reason_4)
            .map { findViewById<Button>(it) }.first { it.text == title }
    }

    private fun Dialog.choose(listId: Int, title: String) {
        // A list fills only after the previous choice loads its children, so this waits for at
        // least one child before clicking the TextView whose text matches.
        waitUntil { findViewById<LinearLayout>(listId).childCount > 0 }
        val list = findViewById<LinearLayout>(listId)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == title }.performClick()
    }

    /** Sends "More animals" as an idea and closes the finish page. */
    private fun Dialog.sendIdea() {
        reason("I have an idea").performClick()
        waitUntil { findViewById<View>(R.id.feedback_custom_layout).visibility == View.VISIBLE }
        findViewById<EditText>(R.id.feedback_user_input).setText("More animals")
        findViewById<EditText>(R.id.feedback_contact).setText("me@example.com")
        click(R.id.feedback_submit)
        // The finish button is not in the hierarchy until the submit completes and the finish page
        // shows, hence the nullable lookup.
        waitUntil { findViewById<View?>(R.id.feedback_finish_button) != null }
        click(R.id.feedback_finish_button)
    }

    /** Picks a fresh PNG for the first screenshot card and waits for it to show. */
    private fun Dialog.pickScreenshot() {
        // A real 40 by 30 RGB image written as PNG, so decoding it for the card succeeds.
        val png = tmp.newFile().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        click(R.id.feedback_shot_card_1)
        // Clicking the empty card starts ACTION_OPEN_DOCUMENT for a result, and the result is fed
        // back with the file's Uri as if the user had picked it.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Card 1's close button appears once its image shows, and card 2 then becomes visible as
        // the next empty slot.
        waitUntil { findViewById<View>(R.id.feedback_shot_card_1).findViewById<View>(R.id.feedback_shot_close).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, findViewById<View>(R.id.feedback_shot_card_2).visibility)
    }

    @Test
    fun feedbackWithDescriptionAndScreenshotArrivesAtTheServer() {
        val dialog = open()
        assertTrue(dialog is FeedbackDialog)
        dialog.reason("Something does not work").performClick()
        dialog.choose(R.id.feedback_scene, "While drawing")
        dialog.choose(R.id.feedback_subtype, "The app closed")
        waitUntil { dialog.findViewById<View>(R.id.feedback_custom_layout).visibility == View.VISIBLE }
        dialog.findViewById<EditText>(R.id.feedback_user_input).setText("It closes when I pick red")
        dialog.findViewById<EditText>(R.id.feedback_contact).setText("me@example.com")

        dialog.pickScreenshot()

        dialog.click(R.id.feedback_submit)
        waitUntil { dialog.findViewById<View?>(R.id.feedback_finish_button) != null }
        dialog.click(R.id.feedback_finish_button)
        // The upload is asynchronous, so the test waits for the dialog to close before reading the
        // server's single received feedback.
        waitUntil { !dialog.isShowing }

        val sent = server.feedbacks.single()
        // feedback_type_id carries crash, reached through the reason, scene and subtype chosen
        // above.
        assertEquals("crash", sent.fields["feedback_type_id"])
        assertEquals("It closes when I pick red", sent.fields["feedback_desc"])
        assertEquals("me@example.com", sent.fields["contact"])
        assertEquals(1, sent.files.size)
        // The uploaded file's key names a copy kept under the cache's feedback/images folder, not
        // the temporary PNG.
        assertTrue(File(activity.cacheDir, "feedback/images/" + sent.files.keys.single()).isFile)
    }

    @Test
    fun theDrawersFeedbackCarriesTheAppsVersionName() {
        // sendFeedback is given no activity or version; its dialog is taken as the latest shown,
        // and the version it sends must equal the package's versionName.
        FeedbackHelper.sendFeedback()
        ShadowDialog.getLatestDialog().sendIdea()
        waitUntil { server.feedbacks.isNotEmpty() }
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        assertEquals(version, server.feedbacks.single().fields["app_version"])
    }

    @Test
    fun aFailedSendKeepsTheRequestForTheRecoveryDialog() {
        // The wrong secret makes the server refuse the submit; the failure toast and the finish
        // button still appear, and closing keeps the request in FeedbackManager.
        val first = FeedbackDialogs.createDialog(activity, "1.0.29", "learn_to_draw", "not the secret")
        first.sendIdea()
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.feedback_submit_failed) }
        waitUntil { first.findViewById<View>(R.id.feedback_finish_button).visibility == View.VISIBLE }
        first.click(R.id.feedback_close)

        // With that request still pending, the same createDialog call now returns RecoveryDialog,
        // whose import button reopens a FeedbackDialog holding the earlier text.
        val recovery = open()
        assertTrue(recovery is RecoveryDialog)
        recovery.click(R.id.feedback_import)
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again is FeedbackDialog)
        waitUntil { again.findViewById<View?>(R.id.feedback_user_input) != null }
        assertEquals("More animals", again.findViewById<EditText>(R.id.feedback_user_input).text.toString())
        // Nothing reached the server: the first send was refused and the recovered one is not
        // submitted here.
        assertTrue(server.feedbacks.isEmpty())
    }

    @Test
    fun purchaseProblemIsSentFromTheInAppDialog() {
        val dialog = open()
        // The purchase reason opens a separate InAppFeedbackDialog instead of continuing in the
        // same dialog.
        dialog.reason("A purchase problem").performClick()
        val inApp = ShadowDialog.getLatestDialog()
        assertTrue(inApp is InAppFeedbackDialog)
        inApp.click(R.id.feedback_continue)
        assertEquals(View.VISIBLE, inApp.findViewById<View>(R.id.feedback_in_app).visibility)
        assertEquals(View.VISIBLE, inApp.findViewById<View>(R.id.feedback_shot_card_1).visibility)
        // The order query starts the support page through the application context, so the started
        // activity is read from the application's shadow, not the activity's.
        inApp.click(R.id.feedback_query_order)
        assertEquals("https://support.google.com/googleplay/answer/2850369", shadowOf(activity.application).nextStartedActivity.dataString)

        inApp.findViewById<EditText>(R.id.feedback_user_input).setText("Coins missing")
        inApp.findViewById<EditText>(R.id.feedback_contact).setText("me@example.com")
        inApp.pickScreenshot()
        val card = inApp.findViewById<View>(R.id.feedback_shot_card_1)
        // Removing the picked image hides card 1's close button and hides card 2 again, so the
        // second pick fills card 1 and only one file is sent.
        card.findViewById<View>(R.id.feedback_shot_close).performClick()
        assertEquals(View.INVISIBLE, card.findViewById<View>(R.id.feedback_shot_close).visibility)
        assertEquals(View.INVISIBLE, inApp.findViewById<View>(R.id.feedback_shot_card_2).visibility)
        inApp.pickScreenshot()
        inApp.click(R.id.feedback_submit)
        waitUntil { !inApp.isShowing }
        val sent = server.feedbacks.single()
        // The in-app reason is sent under its server id, the second entry of the reason list
        // checked in FeedbackRulesTest.
        assertEquals("xd45kd8jfn661jqa", sent.fields["feedback_type_id"])
        assertEquals("Coins missing", sent.fields["feedback_desc"])
        assertEquals(1, sent.files.size)
    }
}
