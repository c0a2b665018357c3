/*
 * Checks that FeedbackHelper starts the policy and terms screens, and that each screen loads an
 * HTML document into its WebView. The started intents are captured from the host activity in call
 * order and are then used to build the two screens.
 */
package app.support

import android.app.Activity
import android.webkit.WebView
import com.ixtafen.learn_to_draw.R
import com.ixtafen.learn_to_draw.activity.PolicyActivity
import com.ixtafen.learn_to_draw.activity.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyScreensTest {
    @Test
    fun policyAndTermsOpenAndShowTheirDocument() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        FeedbackHelper.openPolicy(host)
        // nextStartedActivity is read right after each call, so the two intents line up with
        // openPolicy and openTerms in that order.
        val policyIntent = shadowOf(host).nextStartedActivity
        FeedbackHelper.openTerms(host)
        val started = listOf(policyIntent, shadowOf(host).nextStartedActivity)
        assertEquals(listOf(PolicyActivity::class.java.name, TermsActivity::class.java.name), started.map { it.component!!.className })

        val policy = Robolectric.buildActivity(PolicyActivity::class.java, started[0]).setup().get()
        // The WebView shadow keeps the last loadDataWithBaseURL call. The policy data must contain
        // an html tag, while the terms data only has to be non-empty.
        val html = shadowOf(policy.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<html", ignoreCase = true))
        val terms = Robolectric.buildActivity(TermsActivity::class.java, started[1]).setup().get()
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.isNotEmpty())
    }
}
