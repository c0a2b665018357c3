/*
 * Runs the repository classes against a database under Robolectric. Categories and SVG entries are
 * seeded from a raw JSON resource and then queried by category. Colour palettes are replaced and
 * edited by type, and saved artworks are ordered and looked up by time and SVG id. A version 1
 * database is upgraded through UpgradeHelper while its rows are kept. The repositories take no
 * arguments, so each call goes to the database they open themselves.
 */
package app.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.database.UpgradeHelper
import app.model.Category
import app.model.Color2
import app.model.Image
import app.model.Svg2
import com.google.gson.Gson
import com.ixtafen.learn_to_draw.bean.Group
import com.ixtafen.learn_to_draw.dao.SchemaDaoMaster
import display.DisplayFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun seedsThePictureListAndQueriesItByCategory() {
        // The raw JSON is parsed into an array of Group. Each group's category is inserted first,
        // so that its new id can be set as categoryId on every SVG of that group before the SVG is
        // inserted.
        val json = context.resources.openRawResource(com.teldarix.learn_to_draw.res.R.raw.resourse).reader().readText()
        val groups = Gson().fromJson(json, Array<Group>::class.java)
        val categories = CategoryRepository()
        val svgs = SvgListRepository()
        val ids = groups.map { group ->
            categories.insertCategory(group.category).also { id -> group.svgs.forEach { svgs.insertSvg(it.svg.apply { categoryId = id }) } }
        }
        // The loaded categories must come back with the inserted ids in insertion order, so index
        // 0 is the first group of the resource.
        assertEquals(ids, categories.loadCategories().map { (it as Category).id })
        val animals = svgs.loadSvgsByCategory(ids[0]).map { it as Svg2 }
        assertEquals(listOf("svg/animals/cat.svg", "svg/animals/dog.svg", "svg/animals/fish.svg"), animals.map { it.path })
        // The expected paths and free flags follow the order of the first group's entries in the
        // JSON resource; free is 1 for the first two and 0 for the third.
        assertEquals(listOf(1, 1, 0), animals.map { it.free })
        assertEquals("svg/food/apple.svg", svgs.loadSvg(svgs.loadSvgsByCategory(ids[1]).map { it as Svg2 }[0].id).path)

        val first = categories.loadCategories()[0] as Category
        // displayText reads the static DisplayFlags switches. With both switches on it gives the
        // group's showName, and with secondary turned off it gives the plain name Animals.
        DisplayFlags.secondaryEnabled = true
        DisplayFlags.tertiaryEnabled = true
        assertEquals(groups[0].showName, first.displayText)
        DisplayFlags.secondaryEnabled = false
        assertEquals("Animals", first.displayText)
    }

    @Test
    fun palettesAreReplacedByTypeAndEditedOnlyWhereIdAndTypeMatch() {
        val colors = ColorRepository()
        // Each call replaces the whole palette of its type. The second type 0 call leaves only 4
        // and 5, while the type 1 palette holding 9 is kept.
        colors.replaceColors(intArrayOf(1, 2, 3), 0)
        colors.replaceColors(intArrayOf(9), 1)
        colors.replaceColors(intArrayOf(4, 5), 0)
        val type0 = colors.queryColorsByType(0).map { it as Color2 }
        assertEquals(listOf(4, 5), type0.map { it.colorIndex })
        assertEquals(listOf(9), colors.queryColorsByType(1).map { (it as Color2).colorIndex })

        // The first call pairs type 1 with a type 0 id and must change nothing. Only the second
        // call, whose type and id both match, sets the second colour to 8.
        colors.updateColorIndex(1, type0[0].id, 7)
        colors.updateColorIndex(0, type0[1].id, 8)
        assertEquals(listOf(4, 8), colors.queryColorsByType(0).map { (it as Color2).colorIndex })
    }

    @Test
    fun artworksComeNewestFirstAndBySvg() {
        val artworks = ArtworkRepository()
        val old = Image(null, 5, "a", "p1", "b", "c", 100)
        artworks.insertImage(old)
        val newer = Image(null, 5, "a", "p2", "b", "c", 300)
        artworks.insertImage(newer)
        artworks.insertImage(Image(null, 6, "a", "p3", "b", null, 200))
        // loadImages is expected newest first by the last constructor argument: p2 at 300, then p3
        // at 200, then p1 at 100.
        assertEquals(listOf("p2", "p3", "p1"), artworks.loadImages().map { (it as Image).path })
        // findImageBySvgId gives the newest image for that svg id. Lowering p2's time to 50 makes
        // p1, at 100, the answer; deleting p1 brings p2 back; an svg id with no images gives null.
        assertEquals("p2", artworks.findImageBySvgId(5).path)
        newer.updateTime = 50
        artworks.updateImage(newer)
        assertEquals("p1", artworks.findImageBySvgId(5).path)
        artworks.deleteImage(artworks.loadImage(old.id))
        assertEquals("p2", artworks.findImageBySvgId(5).path)
        assertNull(artworks.findImageBySvgId(7))
    }

    @Test
    fun upgradeKeepsTheSavedArtworks() {
        val file = context.getDatabasePath("upgrade.db").apply { parentFile!!.mkdirs() }
        // The older table is written with raw SQL and stamped as version 1, so opening the file
        // through UpgradeHelper runs its upgrade from that version.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // an older form of the table: no thumbnail or data column yet
            execSQL("CREATE TABLE t_image (_id INTEGER PRIMARY KEY AUTOINCREMENT, svg_id INTEGER NOT NULL, name TEXT, path TEXT, update_time INTEGER NOT NULL)")
            execSQL("INSERT INTO t_image (svg_id, path, update_time) VALUES (?, ?, ?)", arrayOf(3, "saved.png", 42))
            version = 1
            close()
        }
        val session = SchemaDaoMaster(UpgradeHelper(context, "upgrade.db", null).writableDatabase).newSession()
        val image = session.imageDao.loadAll().single()
        // The saved row's svg id, path and time must survive the upgrade. The data column, which
        // the old table lacked, must read as null.
        assertEquals(listOf(3L, "saved.png", 42L, null), listOf(image.svgId, image.path, image.updateTime, image.data))
    }
}
