/*
 * Exercises the painting view inside a bare activity. It covers a bucket fill with undo and redo
 * in colour mode, the step-by-step guide followed by a marker stroke in drawing mode, and the
 * colour selector strip with its tip dialog and picker. One shared listener appends a tag for each
 * callback to events, so each assertion checks both which callbacks fired and in what order.
 * Opening a painting sets the mode, the svg asset and the listener before attaching the view at
 * 400 by 400. It then waits for the loading dialog to close, because loading finishes
 * asynchronously.
 */
package com.ixtafen.learn_to_draw.view

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import app.media.PrefsHelper
import app.model.Color2
import app.repository.ColorRepository
import com.ixtafen.learn_to_draw.R
import com.ixtafen.learn_to_draw.brush.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaintingViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val listener = object : PaintingView.PaintingListener {
        override fun onDrawingStarted() { events += "started" }
        override fun onDrawingLoaded() { events += "loaded" }
        override fun onTouchSelect() { events += "select" }
        override fun onStrokeCommitted() { events += "committed" }
    }

    /**
     * Polls with real sleeps while idling the main looper, because some of the work runs on other
     * threads that the looper shadow does not step. check() fails the test once 10 seconds have
     * passed.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /**
     * Down time, event time and meta state are all 0, and the event goes straight to onTouchEvent
     * without any dispatch through the hierarchy.
     */
    private fun touch(view: PaintingView, action: Int, x: Float, y: Float) = view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun openPainting(colorMode: Boolean) = PaintingView(activity).apply {
        setColorMode(colorMode)
        setSvgResId("svg/animals/cat.svg")
        setPaintingListener(listener)
        activity.setContentView(this, ViewGroup.LayoutParams(400, 400))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    @Test
    fun bucketFillColoursTheTappedRegionAndUndoRedoTakeItBackAndForth() {
        val view = openPainting(colorMode = true)
        view.setBucketMode(true)
        view.setColor(Color.RED)
        // inside the cat's head: the view's centre, 10 viewBox units up (scale 400 * 0.9 / 103)
        val x = 200f
        // At 400 * 0.9 / 103 ≈ 3.495 pixels per viewBox unit, y ≈ 200 - 34.95 = 165.05.
        val y = 200f - 10 * 400 * 0.9f / 103
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        touch(view, MotionEvent.ACTION_UP, x, y)
        // Only the commit is reported, because a bucket fill fires neither the started nor the
        // select callback.
        assertEquals(listOf("committed"), events)
        assertEquals(Color.RED, view.colorBitmap.getPixel(x.toInt(), y.toInt()))
        assertEquals(Color.TRANSPARENT, view.colorBitmap.getPixel(5, 5))
        // a tap on the head's outline fills nothing
        touch(view, MotionEvent.ACTION_DOWN, x - 22 * 400 * 0.9f / 103, y)
        assertFalse(touch(view, MotionEvent.ACTION_UP, x - 22 * 400 * 0.9f / 103, y))

        // Around a single fill, both undo and redo return 2 and then 1. The pixel checks in
        // between show the fill removed and then restored.
        assertEquals(2, view.undo())
        assertEquals(Color.TRANSPARENT, view.colorBitmap.getPixel(x.toInt(), y.toInt()))
        assertEquals(1, view.undo())
        assertEquals(2, view.redo())
        assertEquals(Color.RED, view.colorBitmap.getPixel(x.toInt(), y.toInt()))
        assertEquals(1, view.redo())
    }

    @Test
    fun guidePlaysStepByStepThenAMarkerStrokeLandsOnThePicture() {
        val view = openPainting(colorMode = false)
        // no drawing before the guide's first step has played
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 100f, 300f))
        // lockInput followed by five seconds of virtual time lets the first guide step play, and
        // exactly one loaded callback comes back.
        view.lockInput()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("loaded"), events)
        // skip to end: the next step is reported as soon as its zoom ends
        view.lockInput()
        view.resumeSvgAnimation()
        // 600 ms of virtual time after resuming is enough for the second loaded callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(listOf("loaded", "loaded"), events)

        view.setBrushName(Marker::class.java.name)
        view.setColor(Color.BLUE)
        // Pixel (150, 390) lies on the stroke's path from x 100 to x 200 at y 390. Its value
        // before drawing is kept for the undo check.
        val before = view.exportBitmap(false).getPixel(150, 390)
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, 100f, 390f))
        // the worker thread takes the newest move point each time round, so the moves are spaced
        Thread.sleep(200)
        for (i in 1..5) {
            Thread.sleep(30)
            touch(view, MotionEvent.ACTION_MOVE, 100f + 20 * i, 390f)
        }
        Thread.sleep(30)
        touch(view, MotionEvent.ACTION_UP, 200f, 390f)
        waitFor { "committed" in events }
        // Index 2 follows the two loaded tags, so the stroke's first reported event is select.
        assertEquals("select", events[2])
        val after = view.exportBitmap(false).getPixel(150, 390)
        // The check only requires the pixel to change and become more blue than red, not to equal
        // pure blue.
        assertTrue(after != before && Color.blue(after) > Color.red(after))
        // As in the fill test, undoing a single stroke returns 2 and restores the pixel exactly.
        assertEquals(2, view.undo())
        assertEquals(before, view.exportBitmap(false).getPixel(150, 390))
    }

    @Test
    fun colourStripSelectsShowsTheTipOnceAndKeepsAnEditedColour() {
        // Colour type 0 is seeded with red and green. The strip then shows three items, one more
        // than the stored colours, and its position 0 reports colour 0.
        ColorRepository().replaceColors(intArrayOf(Color.RED, Color.GREEN), 0)
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.linear_grid, "true").addAttribute(R.attr.draw_color, "true").build()
        val strip = ColorSelectorView(activity, attrs)
        strip.setOnColorChangeListener(object : ColorSelectorView.ColorChangeListener {
            override fun onColorChanged(oldColor: Int, newColor: Int) { events += "changed $oldColor $newColor" }
            override fun onColorSelected(newColor: Int) { events += "selected $newColor" }
        })
        activity.setContentView(strip, ViewGroup.LayoutParams(600, 100))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, strip.adapter!!.itemCount)

        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The first selection shows the tip dialog and stores showPickTip as false, so the tip is
        // not shown again.
        assertFalse(PrefsHelper.getBooleanPref(activity, "showPickTip", true))
        ShadowDialog.getLatestDialog().dismiss()
        // a second tap on the selected colour opens the picker; what it picks is kept by id
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        strip.onColorPicked(Color.BLUE)
        // Picking blue replaces red at the same place, so the type-0 list keeps its order.
        assertEquals(listOf(Color.BLUE, Color.GREEN), ColorRepository().queryColorsByType(0).map { (it as Color2).colorIndex })
        ShadowDialog.getLatestDialog().dismiss()

        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Taps on colours that are not selected open no new dialog, and the tip does not return.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The expected sequence is: red selected at position 1, the edit from red to blue, green
        // at position 2, then 0 from position 0.
        assertEquals(listOf("selected ${Color.RED}", "changed ${Color.RED} ${Color.BLUE}", "selected ${Color.GREEN}", "selected 0"), events)
    }
}
