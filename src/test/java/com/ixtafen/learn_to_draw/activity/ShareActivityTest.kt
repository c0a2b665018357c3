/*
 * Drives the share screen end to end under Robolectric. It starts the activity with an image path
 * extra, then clicks the share, save and home controls in turn and checks the intent, media-store
 * insert or toast that each one produces. One activity and one shadow content resolver are kept
 * across all the steps, so later assertions count inserts made by earlier ones.
 */
package com.ixtafen.learn_to_draw.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.ixtafen.learn_to_draw.R
import com.ixtafen.util.PermissionsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    @Test
    fun shareTargetsSendTheImageSaveNamesTheGalleryFileAndHomeOpensMain() {
        val app = RuntimeEnvironment.getApplication()
        val path = saveArtwork(1000).path
        // The image path goes in under the "imgPath" extra, and setup() takes the activity through
        // its lifecycle to resumed. Idling the main looper lets posted work run before the first
        // click.
        val activity = Robolectric.buildActivity(ShareActivity::class.java, Intent(app, ShareActivity::class.java).putExtra("imgPath", path)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.share_fb).performClick()
        // The started intent carries the real send intent under EXTRA_INTENT, as a chooser does,
        // so the action and stream are read from that inner intent.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("/1000.png"))

        // Gallery file: app_module_name without spaces, "_", a 14-digit timestamp; album keeps the spaces.
        val resolver = shadowOf(app.contentResolver)
        // Setting the insert id counter and registering output streams for content URIs ending in
        // 1 and 2 gives the two saves in this test somewhere to write their bytes.
        resolver.setNextDatabaseIdForInserts(0)
        listOf("1", "2").forEach { resolver.registerOutputStream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(it).build(), ByteArrayOutputStream()) }
        activity.findViewById<View>(R.id.save).performClick()
        val values = resolver.insertStatements.single().contentValues
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("LearntoDraw_\\d{14}\\.png")))
        assertEquals("Pictures/Learn to Draw", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // A storage-permission answer: refused → failure toast; granted → the deferred save.
        activity.onRequestPermissionsResult(PermissionsUtil.PERMISSION_REQUEST_CODE, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.fail_save), ShadowToast.getTextOfLatestToast())
        activity.onRequestPermissionsResult(PermissionsUtil.PERMISSION_REQUEST_CODE, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(2, activity.getString(R.string.success_save)), listOf(resolver.insertStatements.size, ShadowToast.getTextOfLatestToast()))

        activity.findViewById<Toolbar>(R.id.tool_bar).menu.performIdentifierAction(R.id.menu_home, 0)
        // performIdentifierAction runs the toolbar's menu handling without a real tap, and the
        // home item must start MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
