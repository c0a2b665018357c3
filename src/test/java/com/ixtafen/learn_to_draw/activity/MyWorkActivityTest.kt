/*
 * Tests MyWorkActivity, the list of saved works, using rows and files created directly through
 * ArtworkRepository. saveArtwork writes four one-byte files under filesDir/images and inserts an
 * Image that points at them. The test saves two works, opens the newest row into PaintingActivity,
 * and deletes it through the row's popup menu and an in-layout confirm view. It checks that the
 * files and the row are gone. It then removes the last row behind the activity's back and sends
 * the "com.learn_to_draw.save_action" broadcast, which must switch the screen between the empty
 * placeholder and the list.
 */
package com.ixtafen.learn_to_draw.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.model.Image
import app.repository.ArtworkRepository
import com.ixtafen.learn_to_draw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A saved artwork: the picture `<time>.png`, layers `<time>a`/`b` and chartlet `<time>c` under filesDir/images. */
fun saveArtwork(time: Long): Image {
    // mkdirs leaves an existing directory as it is, so repeated calls in one test share the
    // folder.
    val dir = File(RuntimeEnvironment.getApplication().filesDir, "images").apply { mkdirs() }
    // Each file gets one byte so that it exists on disk; the destructured paths go to Image in the
    // order a, png, b, c, with time last, which the test later reads back as updateTime.
    val (png, a, b, c) = listOf("$time.png", "${time}a", "${time}b", "${time}c").map { File(dir, it).apply { writeBytes(byteArrayOf(1)) }.path }
    // also inserts the row and still returns the same Image, so callers can read its id and paths
    // afterwards.
    return Image(null, 7L, a, png, b, c, time).also { ArtworkRepository().insertImage(it) }
}

@RunWith(RobolectricTestRunner::class)
class MyWorkActivityTest {

    @Test
    fun worksListNewestFirstOpenDeleteAndRefreshOnSave() {
        saveArtwork(1000)
        // Times 1000 and 2000: the row at position 0 must be the one saved at 2000.
        val newest = saveArtwork(2000)
        val activity = Robolectric.buildActivity(MyWorkActivity::class.java).setup().get()
        // Lets the list load and lay out its rows before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        val row = list.getChildAt(0)

        row.findViewById<View>(R.id.mask).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(PaintingActivity::class.java.name, open.component!!.className)
        // The work's id travels under "iId"; the default of -1 makes a missing extra fail the
        // check.
        assertEquals(newest.id, open.getLongExtra("iId", -1))

        row.findViewById<View>(R.id.work_more).performClick()
        // The delete item lives in a popup window, found as the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.more_delete).performClick()
        // The confirmation is a view inside the activity's own layout rather than a Dialog, so its
        // positive button is found through findViewById.
        activity.findViewById<View>(R.id.custom_ad_dialog_view).findViewById<View>(R.id.dialog_positive).performClick()
        // Deleting must remove all four files of the work, not only its row.
        assertFalse(listOf(newest.path, newest.name, newest.thumbnail, newest.data).any { File(it).exists() })
        // Only the older work, at time 1000, is left.
        assertEquals(listOf(1000L), ArtworkRepository().loadImages().map { (it as Image).updateTime })
        assertEquals(1, list.adapter!!.itemCount)

        // The save broadcast reloads the list and shows the placeholder or the list accordingly.
        val empty = activity.findViewById<View>(R.id.no_work_view)
        // The row is removed straight from the repository, so the list can only learn of it from
        // the broadcast below.
        ArtworkRepository().deleteImage(ArtworkRepository().loadImages()[0] as Image)
        activity.sendBroadcast(Intent("com.learn_to_draw.save_action"))
        shadowOf(Looper.getMainLooper()).idle()
        // With no rows the placeholder shows and the list becomes INVISIBLE, not GONE.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(empty.visibility, list.visibility))
        saveArtwork(3000)
        activity.sendBroadcast(Intent("com.learn_to_draw.save_action"))
        shadowOf(Looper.getMainLooper()).idle()
        // A new save followed by the broadcast must hide the placeholder again and show exactly
        // that one row.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, 1), listOf(empty.visibility, list.visibility, list.adapter!!.itemCount))
    }
}
