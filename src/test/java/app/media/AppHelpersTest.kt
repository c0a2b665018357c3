/*
 * Exercises app helpers under Robolectric. The first test checks that app start reads stored prefs
 * into AppState and that an analytics event reaches the events SDK's database. Other tests check
 * that GalleryHelper copies a file into the MediaStore pictures album, that ImageLoader decodes a
 * bitmap for each view's own requested size, and that the custom confirm dialog can be found and
 * dismissed. Background work is waited on by polling, with awaitTrue or waitUntil, rather than by
 * idling a looper.
 */
package app.media

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.event.EventDatabaseHelper
import app.event.entity.EventEntity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.database.dao.EventDaoMaster
import com.ixtafen.learn_to_draw.R
import com.ixtafen.learn_to_draw.dialog.CustomAdDialogView
import gallery.GalleryHelper
import state.AppState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.waitUntil
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class AppHelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Polls check every 10 ms until it returns true or 5 s pass. On timeout it returns quietly, so
     * the caller must assert the condition again afterwards.
     */
    private fun awaitTrue(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Test
    fun appStartLoadsWhatTheScreensStoredAndAnalyticsReachesTheEventsSdk() {
        // initAppState reads these four prefs back into AppState. The list compared later follows
        // the same order: noAD, saveCount, ShowRateDialogCount, allTime.
        PrefsHelper.putBooleanPref(app, "noAD", true)
        PrefsHelper.putIntPref(app, "saveCount", 12)
        PrefsHelper.putIntPref(app, "ShowRateDialogCount", 3)
        PrefsHelper.putIntPref(app, "allTime", 250)
        // The static logRecorder field is read by reflection and its current value is kept. The
        // test then waits until the reference changes, taking that change as the end of the setup
        // that EwEventSDK.init starts.
        val recorder = Class.forName("app.event.LifecycleTracker").getDeclaredField("logRecorder")
            .apply { isAccessible = true }
        val before = recorder.get(null)
        EwEventSDK.init(app, EwEventSDK.EventPlatform.values(), false)
        awaitTrue { recorder.get(null) !== before }

        AppSetup.initAppState(app, "com.ixtafen.learn_to_draw")
        assertEquals(listOf(true, 12, 3, 250), listOf(AppState.noAd, AppState.saveCount, AppState.rateDialogCount, AppState.savedTotalTime))
        // The event is stored in the background, so each poll reloads all event names through a
        // fresh DAO session until ad_call appears. The names list is passed as the failure message
        // in case the wait times out.
        Analytics.logEvent("ad_call", hashMapOf("flags" to "no_ad"))
        var names = emptyList<String>()
        awaitTrue {
            names = EventDaoMaster(EventDatabaseHelper(app).readableDatabase).newSession()
                .loadAll<EventEntity, Any>(EventEntity::class.java).map { it.name }
            "ad_call" in names
        }
        assertTrue(names.toString(), "ad_call" in names)
    }

    @Test
    fun galleryCopyGoesToThePicturesAlbumAndAMissingSourceAddsNothing() {
        val src = File(app.filesDir, "work.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val resolver = shadowOf(app.contentResolver)
        // The test expects the inserted row's URI to end in 1, which is the URI the output stream
        // is registered on, so the copied bytes land in copy.
        resolver.setNextDatabaseIdForInserts(0)
        val copy = ByteArrayOutputStream()
        resolver.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), copy)

        val uri = GalleryHelper.saveImage(app, src.path, "Learn Draw", "LearnDraw_1.png", "image/png")
        // single() also asserts that the successful copy made exactly one insert. Its values must
        // put the file under Pictures/ plus the album name, with the given display name.
        val values = resolver.insertStatements.single().contentValues
        assertEquals("Pictures/Learn Draw", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals("LearnDraw_1.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        assertEquals("1", uri!!.lastPathSegment)
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.toByteArray())

        // A missing source file gives null, and the insert count staying at 1 shows that no
        // MediaStore row is added for it.
        assertNull(GalleryHelper.saveImage(app, File(app.filesDir, "gone.png").path, "Learn Draw", "x.png", "image/png"))
        assertEquals(1, resolver.insertStatements.size)
    }

    @Test
    fun aPictureShownSmallFirstIsShownAtItsOwnSizeOnAnotherView() {
        val png = File.createTempFile("picture", ".png", app.cacheDir)
        // The PNG is 40 by 30. The first view asks for 10 by 10 and the second passes 0 by 0. The
        // expected 40 by 30 bitmap shows that the small decode made for the first view is not
        // handed to the second.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png)
        val small = ImageView(app)
        val full = ImageView(app)
        val loader = ImageLoader.getInstance()
        try {
            loader.display(png.path, small, 10, 10)
            waitUntil { small.drawable != null }
            loader.display(png.path, full, 0, 0)
            waitUntil { full.drawable != null }
            val bitmap = (full.drawable as BitmapDrawable).bitmap
            assertEquals(listOf(40, 30), listOf(bitmap.width, bitmap.height))
        } finally {
            // The loader and its cache are JVM-wide.
            loader.clearCacheFor(app, png.path)
        }
    }

    @Test
    fun confirmDialogIsFoundByItsIdAndAButtonDismissesItAndReportsTheButton() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The root gets the id R.id.root before the dialog is built on it. After show, the
        // activity must find the dialog itself under R.id.custom_ad_dialog_view.
        val root = ConstraintLayout(activity).apply { id = R.id.root }
        activity.setContentView(root)
        val clicked = ArrayList<Int>()
        val dialog = CustomAdDialogView(activity, root)
        dialog.setListener { clicked.add(it) }
        dialog.show()
        assertTrue(activity.findViewById<View>(R.id.custom_ad_dialog_view) === dialog)

        // Clicking the negative button must report that button's own view id to the listener and
        // take the dialog out of the hierarchy, which the null lookup checks.
        dialog.findViewById<View>(R.id.dialog_negative).performClick()
        assertEquals(listOf(R.id.dialog_negative), clicked)
        assertNull(activity.findViewById(R.id.custom_ad_dialog_view))
    }
}
