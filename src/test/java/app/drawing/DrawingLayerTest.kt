/*
 * Robolectric tests in native graphics mode, so bitmaps hold real pixels, for the drawing layer:
 * ThumbnailLoader rendering an SVG asset and splitting its paths, SvgView matching the loader's
 * path lengths with stroke padding, PixelRegionMap filling the tapped region, and ColorPalette
 * tinting and random colour picks.
 */
package app.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import app.media.ColorPalette
import com.ixtafen.learn_to_draw.R
import com.ixtafen.learn_to_draw.view.SvgView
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
class DrawingLayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val cat = "svg/animals/cat.svg"

    /**
     * Pixels row by row, so index % width is x and index / width is y.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    @Test
    fun thumbnailRendersTheEncryptedAssetFittedIntoTheBitmapInTheChosenColour() {
        // The colour is given without alpha, yet drawn pixels are expected to be fully opaque.
        val thin = ThumbnailLoader.renderSvgBitmap(context, cat, 200, 200, false, 0x3366CC)!!
        val drawn = pixels(thin).withIndex().filter { Color.alpha(it.value) > 0 }
        // viewBox 100 wide plus 5 of padding: scale 200/105, the cat spans x 20..80 of the viewBox
        val xs = drawn.map { it.index % 200 }
        // The ranges leave room for stroke width and antialiasing at the cat's edges.
        assertTrue(xs.min() in 39..43 && xs.max() in 156..160)
        assertTrue(drawn.any { it.value == 0xFF3366CC.toInt() })
        // With the flag set and colour 0 the test expects more pixels drawn and the list colour
        // resource to appear.
        val thick = ThumbnailLoader.renderSvgBitmap(context, cat, 200, 200, true, 0)!!
        assertTrue(pixels(thick).count { Color.alpha(it) > 0 } > drawn.size)
        assertTrue(pixels(thick).any { it == context.getColor(R.color.svg_list_color) })
        // A missing asset gives null, not an exception.
        assertNull(ThumbnailLoader.renderSvgBitmap(context, "svg/none.svg", 200, 200, false, 0))
    }

    @Test
    fun loaderMakesOneGroupPerPathAndOneSegmentPerContour() {
        val loader = ThumbnailLoader().apply { setWidth(300); setHeight(300); loadSvg(context, cat); clear() }
        // Six paths, with segment counts read in path order.
        assertEquals(listOf(1, 1, 1, 2, 1, 4), (0 until loader.pathCount).map { loader.getPath(it).segmentCount })
        assertTrue(pixels(loader.toBitmap(Color.BLACK)).any { it == Color.BLACK })
    }

    @Test
    fun svgViewBuildsItsPathsWithTheStrokePadding() {
        // Same 400x400 size on both sides; the loader gets the 3dp padding, so equal lengths show
        // the view applies that padding.
        val view = SvgView(context).apply { setWidthHeight(400, 400); loadSvg(cat) }
        val padded = ThumbnailLoader().apply {
            setWidth(400); setHeight(400); loadSvg(context, cat)
            setStrokePadding(context.resources.getDimensionPixelSize(R.dimen.dimen_3dp).toFloat()); clear()
        }
        assertEquals(padded.getPath(0).length, view.paths[0].length, 0.01f)
    }

    @Test
    fun regionMapFillsTheTappedRegionOnlyWithWallsAboveAlpha250() {
        // 12x8, a ring of wall x 2..6, y 1..5; inside it one pixel of alpha 250 (still open)
        val bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888)
        // Only the border of the rectangle x 2..6, y 1..5 is drawn, leaving a 3x3 inside at x
        // 3..5, y 2..4.
        for (x in 2..6) for (y in 1..5) if (x == 2 || x == 6 || y == 1 || y == 5) bitmap.setPixel(x, y, Color.BLACK)
        // Alpha 250 is not above 250, so this pixel stays open and belongs to the inside region.
        bitmap.setPixel(4, 3, Color.argb(250, 0, 0, 0))
        val map = PixelRegionMap().apply { load(bitmap, 12, 8) }

        val inside = map.getRegionBitmap(4, 3, Color.RED)
        // Worked: the inside starts at x 3, y 2, reported as rowIndex 3 and colIndex 2; the box is
        // 3 wide and 3 + 1 high.
        assertEquals(listOf(3, 2), listOf(inside.rowIndex, inside.colIndex))
        // the box takes one blank row below the region: 3 rows filled + 1
        assertEquals(listOf(3, 4), listOf(inside.bitmap.width, inside.bitmap.height))
        // Box pixel (1,1) is bitmap pixel (4,3), the alpha-250 one, filled like the rest.
        assertEquals(Color.RED, inside.bitmap.getPixel(1, 1))
        assertEquals(Color.TRANSPARENT, inside.bitmap.getPixel(1, 3))

        val outside = map.getRegionBitmap(0, 0, Color.BLUE)
        // The outer region touches every edge, so its box is the whole 12x8 bitmap from 0,0.
        assertEquals(listOf(0, 0, 12, 8), listOf(outside.rowIndex, outside.colIndex, outside.bitmap.width, outside.bitmap.height))
        assertEquals(Color.BLUE, outside.bitmap.getPixel(11, 7))
        // The wall and the enclosed pixels are not part of the outer region.
        assertEquals(Color.TRANSPARENT, outside.bitmap.getPixel(2, 1))
        assertEquals(Color.TRANSPARENT, outside.bitmap.getPixel(4, 3))

        // A tap on a wall pixel gives null, as does an x outside 0..11.
        assertNull(map.getRegionBitmap(2, 1, Color.RED))
        assertNull(map.getRegionBitmap(-1, 0, Color.RED))
        assertNull(map.getRegionBitmap(12, 0, Color.RED))
    }

    @Test
    fun tintKeepsAlphaAndReplacesRgb() {
        // Three pixels: half transparent, opaque and fully transparent.
        val src = Bitmap.createBitmap(intArrayOf(0x80112233.toInt(), 0xFF445566.toInt(), 0), 3, 1, Bitmap.Config.ARGB_8888)
        val tinted = ColorPalette.tint(src, 0xFFAABBCC.toInt())
        // bitmaps store alpha premultiplied, so the half-transparent pixel's RGB may be off by one
        assertEquals(listOf(0x80, 0xFF, 0), (0..2).map { Color.alpha(tinted.getPixel(it, 0)) })
        // The opaque pixel becomes exactly the tint colour, and the transparent one stays at alpha
        // 0.
        assertEquals(0xFFAABBCC.toInt(), tinted.getPixel(1, 0))
        assertTrue(Color.valueOf(tinted.getPixel(0, 0)).let { Math.abs(it.red() - 0xAA / 255f) < 0.01f && Math.abs(it.blue() - 0xCC / 255f) < 0.01f })
    }

    @Test
    fun randomColourReachesEveryPaletteColourWhileAvoidingTheRecentOnes() {
        // The expected palette is read from the colors1 array, which is recycled after reading.
        val palette = context.resources.obtainTypedArray(R.array.colors1).let { ta -> (0 until ta.length()).map { ta.getColor(it, 0) }.also { ta.recycle() } }
        val picks = List(300) { ColorPalette.pickRandomColor(context) }
        // 300 picks reach every palette colour and nothing outside it.
        assertEquals(palette.toSet(), picks.toSet())
        // the last half of the palette's size picks are never repeated within that window
        assertTrue(picks.windowed(palette.size / 2).drop(10).all { it.toSet().size == it.size })
    }
}
