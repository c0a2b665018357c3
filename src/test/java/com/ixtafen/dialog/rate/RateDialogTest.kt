/*
 * Drives the rating dialog on a Robolectric activity. Each call to rate builds a dialog with
 * threshold 3, sets the stars, and advances the main looper by 600 ms of its clock. It then taps
 * the rate button and returns what the listener received. The test depends on its order: a low
 * rating first, while the server from startStandIn runs so the feedback dialog it opens can load
 * its reasons, then two 5-star ratings, of which the first starts no activity and the second opens
 * the store page and clears the stored first-time flag.
 */
package com.ixtafen.dialog.rate

import android.os.Looper
import android.view.View
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import com.ixtafen.feedback.internal.FeedbackManager
import feedback.ui.FeedbackDialog
import com.ixtafen.android.feedback.R as FeedbackR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.close
import standin.startStandIn
import standin.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** Rates [stars] in a new dialog and returns what the callback got. */
    private fun rate(stars: Int): Int? {
        var rated: Int? = null
        val dialog = RateDialog.Builder().setThreshold(3)
            .build(activity, "learn_to_draw", "learn_to_draw_secret", true)
            .setCallback(object : RateDialog.RatingListener {
                override fun onRate(rating: Int) { rated = rating }
            })
        dialog.show()
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = stars.toFloat()
        // Advances the paused main looper by 600 ms, so work the dialog posted while showing has
        // run before the button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        dialog.findViewById<View>(R.id.btRate).performClick()
        return rated
    }

    @Test
    fun lowRatingOpensFeedbackAndHighRatingReviewsOnceThenOpensTheStore() {
        // FeedbackManager is a process-wide singleton, so a request left by another test is
        // cleared before the low rating opens the feedback dialog.
        FeedbackManager.getInstance().clearRequest()
        val server = startStandIn()
        try {
            assertEquals(2, rate(2))
            val feedback = ShadowDialog.getLatestDialog()
            assertTrue(feedback is FeedbackDialog)
            // The reason buttons fill in only after the server answers, so this polls until the
            // first is visible; the server is closed only after that.
            waitUntil { feedback.findViewById<View>(FeedbackR.id.feedback_reason_1).visibility == View.VISIBLE }
        } finally {
            server.close()
        }

        // With the server closed, the first high rating starts nothing and the second opens the
        // store page for this package.
        assertEquals(5, rate(5))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(5, rate(5))
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(app.ixtafen.SdkPreferences.getBoolean("com.ixtafen.dialog.rate.first", true))
    }
}
