/*
 * Tests MainActivity under Robolectric through its navigation drawer and the privacy dialog it
 * shows on start. The first test taps each drawer item after opening the drawer, advances the
 * closing slide by hand, and then checks that item's effect. The effects are a started
 * TermsActivity that loads HTML, a started PolicyActivity, a RateDialog, a separate feedback
 * dialog, and a confirmed reset that restores the type-0 palette to the length of the colors1
 * array. The second test checks that the decline button is readable against its fill, and maps
 * each link in the dialog's text to the activity its intent resolves to.
 */
package com.ixtafen.learn_to_draw.activity

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.repository.ColorRepository
import com.ixtafen.dialog.rate.RateDialog
import com.ixtafen.learn_to_draw.R
import com.ixtafen.policy.R as PolicyR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun drawerItemsRunTheirActionAndCloseTheDrawer() {
        // setup() runs the activity through create, start and resume, so the drawer and its items
        // are laid out before any tap.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        fun tap(item: Int) {
            // Opening with animate false makes the drawer fully open at once, so each tap starts
            // from the same state whatever the previous item did.
            drawer.openDrawer(GravityCompat.START, false)
            main.findViewById<View>(item).performClick()
            // Nothing draws here, so the closing slide is stepped by hand.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
            // Every item, whatever else it does, must leave the drawer closed once the slide has
            // been stepped through.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }

        tap(R.id.menu_terms)
        // The started intent is only recorded, so it is fed into a new TermsActivity by hand; its
        // WebView must have received HTML through loadDataWithBaseURL, matched case-insensitively.
        val terms = Robolectric.buildActivity(TermsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("<html", true))

        tap(R.id.menu_policy)
        // nextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the tap just made.
        assertEquals(PolicyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The ad-card item is checked only for closing the drawer; its effect is not asserted.
        tap(R.id.menu_adcard)
        tap(R.id.menu_rate)
        assertTrue(ShadowDialog.getLatestDialog() is RateDialog)
        ShadowDialog.getLatestDialog().dismiss()
        tap(R.id.menu_feedback)
        // Requiring a non-RateDialog that is showing rules out getLatestDialog still returning the
        // rate dialog dismissed above.
        assertTrue(ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog() !is RateDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // The type-0 palette is cut to one colour, so a reset is visible as the count growing back
        // to the length of the colors1 resource.
        ColorRepository().replaceColors(intArrayOf(1), 0)
        tap(R.id.menu_reset)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work queued by the positive button before the palette is read back.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.resources.obtainTypedArray(R.array.colors1).length(), ColorRepository().queryColorsByType(0).size)
    }

    @Test
    fun thePrivacyDialogsLinksOpenPolicyAndTermsAndDeclineIsReadable() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the queued main-looper tasks so the dialog shown at startup exists before
        // getLatestDialog is called.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val decline = dialog.findViewById<Button>(PolicyR.id.ew_policy_disagree)
        // The decline button's background is a GradientDrawable, and its fill colour must differ
        // from the text colour.
        assertNotEquals((decline.background as GradientDrawable).color!!.defaultColor, decline.currentTextColor)

        val text = dialog.findViewById<TextView>(PolicyR.id.ew_policy_private_policy_msg)
        // Each URLSpan is clicked in text order, and the intent it starts is resolved to an
        // activity class name, or null if nothing matches, so the list is expected to read policy
        // then terms.
        val opened = (text.text as Spanned).getSpans(0, text.length(), URLSpan::class.java).map {
            it.onClick(text)
            home.packageManager.resolveActivity(shadowOf(home).nextStartedActivity, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name
        }
        assertEquals(listOf(PolicyActivity::class.java.name, TermsActivity::class.java.name), opened)
    }
}
