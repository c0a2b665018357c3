/*
 * Exercises PaintingActivity with native graphics on a cat template inserted with categoryId 7. It
 * covers learn mode's guided steps, the pens and eraser, bucket fill, magic-pen stamps, the colour
 * strip and picker, two-finger zoom and pan, save and reopen, the rate prompt, and back handling.
 * open builds the activity from an intent keyed "sId" or "iId", waits for its loading dialog to
 * close, and advances the main looper one second. Input is sent as dispatched MotionEvents. stroke
 * waits for a chosen layer bitmap to change, because painting happens off the main thread, and
 * fill maps a point given in the cat's viewBox units to view pixels. Results are read back from
 * the painting view's bitmaps, the options menu's enabled flags, repository rows, files and sent
 * broadcasts.
 */
package com.ixtafen.learn_to_draw.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import app.model.Color2
import app.model.Image
import app.model.Svg2
import app.repository.ArtworkRepository
import app.repository.ColorRepository
import app.repository.SvgListRepository
import com.ixtafen.dialog.rate.RateDialog
import com.ixtafen.learn_to_draw.R
import com.ixtafen.learn_to_draw.view.ColorSelectorView
import com.ixtafen.learn_to_draw.view.PaintingView
import com.ixtafen.learn_to_draw.view.PenView
import com.ixtafen.dialog.rate.R as RateR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import state.AppState
import standin.waitUntil
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test runs on a new instance, so the template is inserted again; the returned id is what
     * "sId" sends and what a saved image's svgId is compared with.
     */
    private val cat = SvgListRepository().insertSvg(Svg2().apply { path = "svg/animals/cat.svg"; categoryId = 7 })

    /**
     * key is "sId" for a template or "iId" for a saved work; sId is added as a second extra only
     * when given, so one intent can carry both ids.
     */
    private fun open(key: String, id: Long, colorMode: Boolean, sId: Long = -1): PaintingActivity {
        val intent = Intent(app, PaintingActivity::class.java).putExtra(key, id).putExtra("colorMode", colorMode)
        if (sId != -1L) intent.putExtra("sId", sId)
        val activity = Robolectric.buildActivity(PaintingActivity::class.java, intent).setup().get()
        // Because of the safe call, a dialog that does not exist yet gives null rather than false,
        // so this waits until a dialog has been created and then hidden.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    private val PaintingActivity.painting get() = findViewById<PaintingView>(R.id.painting_view)

    /**
     * A fresh RoboMenu is created and prepared each time, so the flags for undo, redo and save, in
     * that order, reflect the activity's state at this moment.
     */
    private fun PaintingActivity.menuStates() = RoboMenu(this).let { m ->
        onCreateOptionsMenu(m); onPrepareOptionsMenu(m)
        listOf(R.id.menu_undo, R.id.menu_redo, R.id.menu_save).map { m.findItem(it).isEnabled }
    }

    /**
     * Calls the handler directly with a fake item instead of going through a real menu.
     */
    private fun PaintingActivity.menu(id: Int) = onOptionsItemSelected(RoboMenuItem(id))

    private fun PaintingActivity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun touch(view: View, action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** One event of a gesture of xy.size / 2 fingers, at (x, y) pairs, dispatched to [view]. */
    private fun fingers(view: View, action: Int, vararg xy: Float) {
        // Every two floats form one pointer: four values give two pointers with ids 0 and 1.
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** A finger stroke along y from x0 to x1 in the painting's pixels; returns once [layer] has changed. */
    private fun stroke(view: PaintingView, x0: Float, x1: Float, y: Float, layer: () -> Bitmap) {
        // The snapshot is a copy because the lambda may return the live layer, which the stroke
        // itself would change.
        val before = layer().copy(Bitmap.Config.ARGB_8888, false)
        touch(view, MotionEvent.ACTION_DOWN, x0, y)
        // the worker thread takes only the newest move point each time round: the moves are spaced
        Thread.sleep(300)
        // Eight moves, 50 ms apart, go in equal steps from x0 to x1; for example, i = 4 lands
        // halfway between them.
        for (i in 1..8) { Thread.sleep(50); touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y) }
        Thread.sleep(50)
        touch(view, MotionEvent.ACTION_UP, x1, y)
        // Returning only after the layer differs from the snapshot keeps the next assertion from
        // racing the drawing thread.
        waitUntil { !layer().sameAs(before) }
    }

    /** A tap (bucket fill) at a point of the cat given in its viewBox units from the centre. */
    private fun fill(view: PaintingView, dx: Float, dy: Float) {
        // s is pixels per viewBox unit, taking the cat as 103 units across 0.9 of the width: at
        // width 1030, s = 9, so (0, -10) is 90 px above the centre.
        val s = view.width * 0.9f / 103
        touch(view, MotionEvent.ACTION_DOWN, view.width / 2 + dx * s, view.height / 2 + dy * s)
        touch(view, MotionEvent.ACTION_UP, view.width / 2 + dx * s, view.height / 2 + dy * s)
    }

    @Test
    fun learnModePlaysTheGuideStepByStepThenThePenDrawsAndTheEraserRubsOut() {
        // colorMode false starts learn mode, where nextstep walks the guide.
        val a = open("sId", cat, colorMode = false)
        val next = a.findViewById<TextView>(R.id.nextstep)
        var steps = 0
        val scales = mutableListOf<Float>()
        while (next.text != a.getString(R.string.go_coloring)) {
            a.tap(R.id.nextstep)
            // The last tap turns the button into "go coloring", and that step has no skip button
            // to check.
            if (next.text == a.getString(R.string.go_coloring)) break
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.skip_to_end).visibility)
            // skip to end: the step is complete as soon as its zoom (500 ms) ends
            a.tap(R.id.skip_to_end)
            // 600 ms covers the 500 ms zoom, so the scale read next is the step's final one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.skip_to_end).visibility)
            scales += a.painting.scaleX
            // The step counter stops the loop after 100 steps, in case the button never reaches
            // "go coloring".
            check(++steps < 100)
        }
        assertTrue(steps > 1 && next.visibility == View.VISIBLE)
        // each step zooms onto its bounds within 1..6; the end zooms back out
        assertTrue(scales.all { it in 1f..6f } && scales.any { it > 1f })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Once the guide ends, the extra 600 ms lets the view zoom back to scale 1.
        assertEquals(1f, a.painting.scaleX, 0.001f)

        val view = a.painting
        // The strokes run near the bottom edge, at 95% of the height, and are sampled at the
        // centre column.
        val y = view.height * 0.95f
        val before = view.exportBitmap(false).getPixel(view.width / 2, y.toInt())
        stroke(view, view.width * 0.3f, view.width * 0.7f, y) { view.exportBitmap(false) }
        assertTrue(view.exportBitmap(false).getPixel(view.width / 2, y.toInt()) != before)
        // After this pen is chosen, a wider stroke over the same line must bring the centre pixel
        // back to near white.
        a.tap(R.id.draw_pen_2)
        stroke(view, view.width * 0.2f, view.width * 0.8f, y) { view.exportBitmap(false) }
        // rubbed out back to the canvas, but for the line's anti-aliased trace
        assertTrue(Color.red(view.exportBitmap(false).getPixel(view.width / 2, y.toInt())) > 250)
        // "go coloring": the user's drawing becomes the colouring page; a line across splits it
        a.tap(R.id.draw_pen_1)
        // Running from -0.2 to 1.2 of the width, the line crosses the whole canvas at mid-height,
        // so the page falls into a top part and a bottom part.
        stroke(view, -0.2f * view.width, 1.2f * view.width, view.height * 0.5f) { view.exportBitmap(false) }
        a.tap(R.id.nextstep)
        shadowOf(Looper.getMainLooper()).idle()
        // Waits for the dialog shown by "go coloring" to close before colouring starts.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        a.tap(R.id.color_pen_5)
        fill(view, 0f, -10f)
        // The fill point 10 units above the centre takes the pen's colour, while a pixel at three
        // quarters of the height, below the line, stays transparent (0).
        assertEquals(a.findViewById<PenView>(R.id.color_pen_5).color, view.colorBitmap.getPixel(view.width / 2, (view.height / 2 - 10 * view.width * 0.9f / 103).toInt()))
        assertEquals(0, view.colorBitmap.getPixel(view.width / 2, view.height * 3 / 4))
    }

    @Test
    fun everyColouringPenAndMagicPenLandsItsStrokeOnItsLayer() {
        val a = open("sId", cat, colorMode = true)
        val view = a.painting
        // Pens 1 to 4 each stroke a row at 0.10, 0.15, 0.20 and 0.25 of the height; the stroke
        // must change the colour layer and leave the chartlet layer untouched.
        listOf(R.id.color_pen_1, R.id.color_pen_2, R.id.color_pen_3, R.id.color_pen_4).forEachIndexed { i, pen ->
            a.tap(pen)
            val chartlet = view.chartletBitmap.copy(Bitmap.Config.ARGB_8888, false)
            stroke(view, view.width * 0.1f, view.width * 0.9f, view.height * (0.1f + 0.05f * i)) { view.colorBitmap }
            assertTrue(chartlet.sameAs(view.chartletBitmap))
        }
        // the magic pen's popup lists bubble, music, star, paw and heart; each tap stamps one image
        for (i in 0 until 5) {
            a.tap(R.id.color_pen_6)
            // The popup must be shown and its list laid out before a view holder can be found at
            // position i.
            shadowOf(Looper.getMainLooper()).idle()
            val list = shadowOf(app).latestPopupWindow.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.magic_pen_view)
            list.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            val colour = view.colorBitmap.copy(Bitmap.Config.ARGB_8888, false)
            val x = view.width * (0.1f + 0.18f * i)
            // A stroke with x0 == x1 is a press in place, and it waits until the chartlet layer
            // changes.
            stroke(view, x, x, view.height * 0.8f) { view.chartletBitmap }
            // Stamps go only to the chartlet layer, so the colour layer must be unchanged.
            assertTrue(colour.sameAs(view.colorBitmap))
        }
    }

    @Test
    fun bucketFillColoursOneRegionAndTheMenuFollowsTheUndoRedoCodes() {
        val a = open("sId", cat, colorMode = true)
        val view = a.painting
        // A freshly opened template has nothing to undo, redo or save.
        assertEquals(listOf(false, false, false), a.menuStates())
        a.tap(R.id.color_pen_5)
        val colour = a.findViewById<PenView>(R.id.color_pen_5).color
        fill(view, 0f, -10f)
        val px = IntArray(view.width * view.height).also { view.colorBitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
        // Every pixel is either transparent or the pen colour, and more than 100 are coloured, so
        // the fill stayed within one region.
        assertTrue(px.all { it == 0 || it == colour } && px.count { it == colour } > 100)
        // The corner pixel (3, 3) is outside the filled region and stays transparent.
        assertEquals(0, view.colorBitmap.getPixel(3, 3))
        // One fill enables undo and save, but not redo.
        assertEquals(listOf(true, false, true), a.menuStates())
        // The point (-50, -50) in viewBox units lies toward the top-left, and filling there
        // colours the corner region too.
        fill(view, -50f, -50f)
        assertEquals(colour, view.colorBitmap.getPixel(3, 3))
        // With two fills done, the sequence undo, undo, redo, redo gives undo/redo flags of (true,
        // true), (false, true), (true, true) and (true, false).
        val states = listOf(R.id.menu_undo, R.id.menu_undo, R.id.menu_redo, R.id.menu_redo).map { a.menu(it); a.menuStates().take(2) }
        assertEquals(listOf(listOf(true, true), listOf(false, true), listOf(true, true), listOf(true, false)), states)
    }

    @Test
    fun colourStripTipAndPickerColourThePenAndKeepTheEditedColour() {
        // Type 1 is set to red then green, and the strip is expected to show one more item than
        // these two.
        ColorRepository().replaceColors(intArrayOf(Color.RED, Color.GREEN), 1)
        val a = open("sId", cat, colorMode = true)
        val strip = a.findViewById<ColorSelectorView>(R.id.color_selector)
        val pen = a.findViewById<PenView>(R.id.color_pen_1)
        assertEquals(3, strip.adapter!!.itemCount)
        // Position 1 holds RED; the first tap shows a dialog and gives the pen that colour.
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(Color.RED, pen.color)
        // a second tap opens the picker; a touch on the spectrum's dark corner picks, confirm keeps it
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val picker = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idle()
        val spectrum = picker.findViewById<View>(R.id.colorSpectrum)
        // A press one pixel in from the spectrum's bottom-left corner picks a colour other than
        // red and other than 0.
        touch(spectrum, MotionEvent.ACTION_DOWN, 1f, spectrum.height - 1f)
        picker.findViewById<View>(R.id.confirm).performClick()
        // The picked colour replaces the first stored colour of type 1, which is then read back
        // from the repository.
        val kept = (ColorRepository().queryColorsByType(1)[0] as Color2).colorIndex
        assertTrue(kept != Color.RED && kept != 0 && !picker.isShowing)
        assertEquals(kept, pen.color)
        // confirming the picker untouched keeps the colour
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming without touching the spectrum must leave the stored colour as it was.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        assertEquals(kept, (ColorRepository().queryColorsByType(1)[0] as Color2).colorIndex)
    }

    @Test
    fun twoFingersZoomTheCanvasUpToSixAndPanItWithoutDrawing() {
        val a = open("sId", cat, colorMode = true)
        val view = a.painting
        val frame = view.parent as View
        // Same as fingers, but the events are sent to the painting's parent frame.
        fun ev(action: Int, vararg xy: Float) {
            val n = xy.size / 2
            val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
            val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        ev(MotionEvent.ACTION_DOWN, 100f, 100f)
        // The second pointer's index, 1, is placed in the action bits with
        // ACTION_POINTER_INDEX_SHIFT.
        ev(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 150f, 100f)
        // Two moves at the starting spread of 50 px come before any change in spread.
        ev(MotionEvent.ACTION_MOVE, 100f, 100f, 150f, 100f)
        ev(MotionEvent.ACTION_MOVE, 100f, 100f, 150f, 100f)
        // The spread grows from 50 to 100 px, which doubles the scale to 2.
        ev(MotionEvent.ACTION_MOVE, 75f, 100f, 175f, 100f)
        assertEquals(2f, view.scaleX, 0.01f)
        // A spread of 1000 px would be far past 6×, so the scale is clamped at 6.
        ev(MotionEvent.ACTION_MOVE, 0f, 100f, 1000f, 100f)
        assertEquals(6f, view.scaleY, 0.01f)
        // the clamp restarts the baseline: the same spread moved down pans by the move
        ev(MotionEvent.ACTION_MOVE, 100f, 100f, 150f, 100f)
        val ty = view.translationY
        // Both fingers move 30 px down with the spread unchanged, so the canvas pans by 30 while
        // the scale stays at 6.
        ev(MotionEvent.ACTION_MOVE, 100f, 130f, 150f, 130f)
        assertEquals(ty + 30, view.translationY, 0.01f)
        assertEquals(6f, view.scaleX, 0.01f)
        ev(MotionEvent.ACTION_UP, 100f, 130f)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // After the gesture, undo, redo and save are all still disabled, so nothing was drawn.
        assertEquals(listOf(false, false, false), a.menuStates())
    }

    @Test
    fun saveWritesTheLayersAndOneRowOpensShareCountsForRatingAndReopeningRestoresIt() {
        val a = open("sId", cat, colorMode = true)
        a.tap(R.id.color_pen_5)
        fill(a.painting, 0f, -10f)
        var share: Intent? = null
        // Each of three saves waits for the started share intent, then records
        // AppState.showRateDialog; only the third save sets it.
        val rate = (1..3).map {
            a.menu(R.id.menu_save)
            // also keeps the last non-null intent in share while returning it for the wait
            // condition.
            waitUntil { shadowOf(a).nextStartedActivity?.also { share = it } != null }
            AppState.showRateDialog
        }
        assertEquals(listOf(false, false, true), rate)
        val rows = ArtworkRepository().loadImages()
        // Three saves of the same canvas leave one row, not three.
        assertEquals(1, rows.size)
        val image = rows[0] as Image
        assertEquals(cat, image.svgId)
        listOf(image.path, image.name, image.thumbnail, image.data).forEach { assertTrue(File(it).exists()) }
        assertEquals(ShareActivity::class.java.name, share!!.component!!.className)
        // The share screen receives the artwork's path under "imgPath".
        assertEquals(image.path, share!!.getStringExtra("imgPath"))
        val sent = shadowOf(app).broadcastIntents.filter { it.action == "com.learn_to_draw.save_action" }
        // Each save broadcast carries "cId" 7, the category the template was inserted with.
        assertEquals(listOf(7L, 7L, 7L), sent.map { it.getLongExtra("cId", -1) })
        assertEquals(cat, sent[0].getLongExtra("sId", -1))

        // the artwork id wins over a template id; its save takes the category from the artwork's picture
        val again = open("iId", image.id, colorMode = true, sId = cat)
        // The reopened work must export exactly the same bitmap as the canvas it was saved from.
        assertTrue(a.painting.exportBitmap(true).sameAs(again.painting.exportBitmap(true)))
        again.menu(R.id.menu_save)
        waitUntil { shadowOf(again).nextStartedActivity != null }
        assertEquals(7L, shadowOf(app).broadcastIntents.last().getLongExtra("cId", -1))
        // Saving the reopened work keeps the row count at one.
        assertEquals(1, ArtworkRepository().loadImages().size)
    }

    @Test
    fun reopeningAWorkWhoseSavedLayersAreGoneStillOpensTheCanvas() {
        val a = open("sId", cat, colorMode = true)
        a.tap(R.id.color_pen_5)
        fill(a.painting, 0f, -10f)
        a.menu(R.id.menu_save)
        waitUntil { shadowOf(a).nextStartedActivity != null }
        val image = ArtworkRepository().loadImages()[0] as Image
        // Two of the four saved files are deleted before the work is reopened.
        assertTrue(File(image.name).delete() && File(image.data).delete())
        // the load runs on the painting's worker thread; open() waits for its loading dialog to go
        val again = open("iId", image.id, colorMode = true)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        again.tap(R.id.color_pen_5)
        fill(again.painting, 0f, -10f)
        val y = (again.painting.height / 2 - 10 * again.painting.width * 0.9f / 103).toInt()
        // The reopened canvas still takes a bucket fill at the usual point, 10 units above the
        // centre.
        assertEquals(again.findViewById<PenView>(R.id.color_pen_5).color, again.painting.colorBitmap.getPixel(again.painting.width / 2, y))
    }

    @Test
    fun aStampTappedBesideAPannedCanvasLandsWhereTheTouchMapsOnTheCanvas() {
        val a = open("sId", cat, colorMode = true)
        val view = a.painting
        val frame = view.parent as View
        // d is half the canvas width, the distance of the pan.
        val d = view.width / 2f
        // with the bucket the first finger starts no stroke; two fingers moved together then pan
        // the canvas right by half its width, unscaled
        a.tap(R.id.color_pen_5)
        fingers(frame, MotionEvent.ACTION_DOWN, 100f, 100f)
        fingers(frame, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 100f, 150f, 100f)
        repeat(2) { fingers(frame, MotionEvent.ACTION_MOVE, 100f, 100f, 150f, 100f) }
        // Both fingers move right by d with the spread kept at 50 px, so the canvas pans by d and
        // stays at scale 1.
        fingers(frame, MotionEvent.ACTION_MOVE, 100f + d, 100f, 150f + d, 100f)
        fingers(frame, MotionEvent.ACTION_UP, 100f + d, 100f)
        assertEquals(d, view.translationX, 0.01f)
        // a star tapped just left of the canvas, in the frame's free strip: it is centred 4 px
        // left of the canvas's edge, so only its right part shows, at the left edge
        a.tap(R.id.color_pen_6)
        shadowOf(Looper.getMainLooper()).idle()
        // Position 2 in the magic-pen list is the star.
        shadowOf(app).latestPopupWindow.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.magic_pen_view)
            .findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // After the pan, the canvas's left edge sits at frame x = d, so this press maps to canvas
        // x = -4.
        touch(frame, MotionEvent.ACTION_DOWN, d - 4, view.height / 2f)
        touch(frame, MotionEvent.ACTION_UP, d - 4, view.height / 2f)
        // Waits until the chartlet layer differs from a blank bitmap of the same size.
        waitUntil { !view.chartletBitmap.sameAs(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) }
        val px = IntArray(view.width * view.height).also { view.chartletBitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
        // The x coordinate of each non-transparent pixel is its index modulo the width.
        val xs = px.indices.filter { px[it] != 0 }.map { it % view.width }
        // Every star pixel must lie in the left quarter of the canvas (x < d / 2), which shows the
        // stamp was placed at the mapped point.
        assertTrue("the star covers x ${xs.min()}..${xs.max()}", xs.max() < d / 2)
    }

    @Test
    fun theThirdSaveShowsTheRatePromptOnceBackHomeAndKeepsTheStarsGiven() {
        // MainActivity is set up and then paused, so it sits in the background while the saves
        // run.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        val a = open("sId", cat, colorMode = true)
        a.tap(R.id.color_pen_5)
        fill(a.painting, 0f, -10f)
        repeat(3) {
            a.menu(R.id.menu_save)
            waitUntil { shadowOf(a).nextStartedActivity != null }
        }
        home.resume()
        // Resuming home must show exactly one RateDialog.
        val rate = ShadowDialog.getShownDialogs().filterIsInstance<RateDialog>().single()
        rate.findViewById<RatingBar>(RateR.id.ratingBar).rating = 2f
        // Lets the rating bar's change settle before the rate button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        rate.findViewById<View>(RateR.id.btRate).performClick()
        assertEquals(2, AppState.rateStatus)
        // A second pause and resume must not show another rate dialog.
        home.pause().resume()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is RateDialog })
        // AppState.rateStatus is set back to 0 so later tests start from the unrated state.
        AppState.rateStatus = 0
    }

    @Test
    fun backWithUnsavedWorkAsksToSaveAndSavesOnTheWayOut() {
        // With nothing drawn, back finishes the activity at once.
        assertTrue(open("sId", cat, colorMode = true).apply { onBackPressed() }.isFinishing)
        val a = open("sId", cat, colorMode = true)
        a.tap(R.id.color_pen_5)
        fill(a.painting, 0f, -10f)
        // With unsaved work, back shows the save view inside the layout instead of finishing.
        a.onBackPressed()
        assertTrue(a.findViewById<View>(R.id.custom_ad_dialog_view) != null)
        // A second back only closes that view and does not finish the activity.
        a.onBackPressed()
        assertTrue(a.findViewById<View>(R.id.custom_ad_dialog_view) == null && !a.isFinishing)
        a.onBackPressed()
        // Declining finishes the activity without saving a row.
        a.tap(R.id.dialog_negative)
        assertTrue(a.isFinishing && ArtworkRepository().loadImages().isEmpty())

        val b = open("sId", cat, colorMode = true)
        b.tap(R.id.color_pen_5)
        fill(b.painting, 0f, -10f)
        b.onBackPressed()
        // Accepting saves first; the finish comes later, so it is waited for.
        b.tap(R.id.dialog_positive)
        waitUntil { b.isFinishing }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing && ArtworkRepository().loadImages().size == 1)
        // nothing to open: it leaves at once, from onCreate
        val gone = Robolectric.buildActivity(PaintingActivity::class.java, Intent(app, PaintingActivity::class.java).putExtra("sId", 999L)).create().get()
        assertTrue(gone.isFinishing)
    }
}
