/*
 * Checks brushes on real bitmaps. Every pen class named in the two pen enums must be creatable by
 * class name through the factory. A marker stroke must paint only near its points and in one tint,
 * and chartlet brushes must stamp once per stroke. Native graphics mode makes Canvas calls change
 * actual pixels, so the tests can read them back.
 */
package com.ixtafen.learn_to_draw.brush

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.media.BrushFactory
import com.ixtafen.learn_to_draw.bean.Point
import com.ixtafen.learn_to_draw.widget.MagicPenEnum
import com.ixtafen.learn_to_draw.widget.PenEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrushTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Copies all pixels row by row into one array, so checks over the whole bitmap can use
     * collection operations.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    @Test
    fun factoryBuildsEveryPenAndMagicPenByClassName() {
        // mapNotNull drops PenEnum entries that carry no class name.
        val names = PenEnum.values().mapNotNull { it.clsName } + MagicPenEnum.values().map { it.clsName }
        names.forEach { assertEquals(it, BrushFactory.createBrush(context, it)!!.javaClass.name) }
        // Both a null name and a name with no class behind it give null instead of throwing.
        assertNull(BrushFactory.createBrush(context, null))
        assertNull(BrushFactory.createBrush(context, "com.ixtafen.learn_to_draw.brush.Nothing"))
    }

    @Test
    fun markerStrokeStampsTheTintedImageAlongThePoints() {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val marker = BrushFactory.createBrush(context, Marker::class.java.name)!!
        marker.setColor(Color.BLUE)
        marker.addPoint(Point(20f, 50f, 1000))
        marker.draw(canvas)
        // one point and a tap's end draw nothing yet
        assertTrue(pixels(bitmap).all { it == 0 })
        for (i in 1..3) {
            marker.addPoint(Point(20f + 20 * i, 50f, 1000L + 10 * i))
            marker.draw(canvas)
        }
        // This last point lies at the origin, yet the row check below allows paint only in rows 40
        // to 60, so the brush must not stamp toward it.
        marker.addPoint(Point(0f, 0f, 1100))
        marker.draw(canvas)
        assertTrue(Color.alpha(bitmap.getPixel(40, 50)) > 0)
        assertTrue(pixels(bitmap).filter { Color.alpha(it) == 255 }.all { it == Color.BLUE })
        assertTrue(marker.left < 40 && marker.right > 60 && marker.top < 50 && marker.bottom > 50)
        // For this 100-pixel-wide bitmap, index / 100 is the row. For example, pixel (40, 50) has
        // index 5040, which is row 50.
        assertTrue(pixels(bitmap).withIndex().filter { it.value != 0 }.all { it.index / 100 in 40..60 })
    }

    @Test
    fun magicPenStampsOneImagePerStroke() {
        listOf(Star::class.java, Paw::class.java).forEach { cls ->
            val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            val brush = BrushFactory.createBrush(context, cls.name)!!
            assertTrue(brush.isChartlet)
            brush.addPoint(Point(100f, 100f, 1))
            brush.draw(Canvas(bitmap))
            val first = pixels(bitmap)
            assertTrue(Color.alpha(bitmap.getPixel(100, 100)) > 0)
            brush.addPoint(Point(150f, 150f, 20))
            brush.draw(Canvas(bitmap))
            // A second point 50 pixels away on each axis must leave every pixel unchanged, so a
            // chartlet brush stamps only at the stroke's first point.
            assertTrue(first.contentEquals(pixels(bitmap)))
        }
    }
}
