/*
 * Starts the splash screen as a user would, checks where it leads and what it seeds, then checks
 * the three home buttons. launch advances the main looper in 50 ms steps, with short real sleeps
 * between them, and returns the first activity the splash starts. pictureCount sums the stored
 * pictures over all categories, so an equal count after a second launch shows the second start
 * adds nothing.
 */
package com.ixtafen.learn_to_draw.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import app.model.Category
import com.ixtafen.learn_to_draw.R
import app.repository.CategoryRepository
import app.repository.SvgListRepository
import com.ixtafen.learn_to_draw.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /** Runs the splash until it starts the next screen, for at most 20 s of the looper's clock. */
    private fun launch(): Intent? {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // 400 steps of 50 ms make the 20 s; the real 5 ms sleep lets background threads progress
        // between steps, and null is returned if nothing starts.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(splash).nextStartedActivity?.let { return it }
            Thread.sleep(5)
        }
        return null
    }

    @Test
    fun theSplashSeedsOnceAndOpensTheHomeScreen() {
        // Robolectric created MyApplication as the application, so its singleton instance is that
        // same object.
        assertTrue(RuntimeEnvironment.getApplication() === MyApplication.getInstance())
        val first = launch()
        assertEquals(MainActivity::class.java.name, first?.component?.className)
        val pictures = pictureCount()
        assertTrue(pictures > 0)

        val second = launch()
        assertEquals(MainActivity::class.java.name, second?.component?.className)
        // A second launch must reach the home screen without adding pictures.
        assertEquals(pictures, pictureCount())
    }

    private fun pictureCount() = CategoryRepository().loadCategories().sumOf { SvgListRepository().loadSvgsByCategory((it as Category).id).size }

    @Test
    fun theHomeButtonsOpenColouringLearningAndMyWorks() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The result is typed non-null, so a click that starts no activity fails here.
        fun open(id: Int): Intent = home.findViewById<View>(id).performClick().let { shadowOf(home).nextStartedActivity }
        open(R.id.home_coloring).let {
            assertEquals(GroupsActivity::class.java.name, it.component!!.className)
            // Colouring passes colorMode true plus left and bottom bounds, while learning passes
            // colorMode false.
            assertTrue(it.getBooleanExtra("colorMode", false) && it.hasExtra("left") && it.hasExtra("bottom"))
        }
        open(R.id.home_learn).let {
            assertEquals(GroupsActivity::class.java.name, it.component!!.className)
            assertFalse(it.getBooleanExtra("colorMode", true))
        }
        assertEquals(MyWorkActivity::class.java.name, open(R.id.home_work).component!!.className)
    }
}
