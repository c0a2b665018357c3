package com.ixtafen.learn_to_draw.activity

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.repository.ColorRepository
import com.ixtafen.dialog.rate.RateDialog
import com.ixtafen.learn_to_draw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        fun tap(item: Int) {
            drawer.openDrawer(GravityCompat.START, false)
            main.findViewById<View>(item).performClick()
            // Nothing draws here, so the closing slide is stepped by hand.
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.computeScroll() }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }

        tap(R.id.menu_terms)
        val terms = Robolectric.buildActivity(TermsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(shadowOf(terms.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("<html", true))

        tap(R.id.menu_policy)
        assertEquals(PolicyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        tap(R.id.menu_adcard)
        tap(R.id.menu_rate)
        assertTrue(ShadowDialog.getLatestDialog() is RateDialog)
        ShadowDialog.getLatestDialog().dismiss()
        tap(R.id.menu_feedback)
        assertTrue(ShadowDialog.getLatestDialog().isShowing && ShadowDialog.getLatestDialog() !is RateDialog)
        ShadowDialog.getLatestDialog().dismiss()

        ColorRepository().replaceColors(intArrayOf(1), 0)
        tap(R.id.menu_reset)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.resources.obtainTypedArray(R.array.colors1).length(), ColorRepository().queryColorsByType(0).size)
    }
}
