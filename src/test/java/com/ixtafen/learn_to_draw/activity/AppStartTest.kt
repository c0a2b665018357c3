package com.ixtafen.learn_to_draw.activity

import android.content.Intent
import android.os.Looper
import app.repository.CategoryRepository
import app.repository.SvgListRepository
import com.ixtafen.learn_to_draw.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            shadowOf(splash).nextStartedActivity?.let { return it }
            Thread.sleep(5)
        }
        return null
    }

    @Test
    fun theSplashSeedsOnceAndOpensTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() === MyApplication.getInstance())
        val first = launch()
        assertEquals(MainActivity::class.java.name, first?.component?.className)
        val categories = CategoryRepository().loadCategories().size
        val pictures = SvgListRepository().loadSvgsByCategory(CategoryRepository().loadCategories()[0].let { (it as app.model.Category).id }).size
        assertTrue(categories > 0 && pictures > 0)

        val second = launch()
        assertNotNull(second)
        assertEquals(categories, CategoryRepository().loadCategories().size)
    }
}
