/*
 * Robolectric tests of the ad-card flow: how AdManagerFactory takes up, orders and falls back from
 * the remote card config, and how NativeAdCardDialog handles taps, installed apps and button text
 * size. The config tests write a JSON file into a temporary folder, start the config service with
 * the card URL, reset and init the factory, then poll its static state; each stops the service in
 * a finally block. The dialog tests build an AdCardManager by hand, show the dialog, give it focus
 * and lay the pager's inner RecyclerView out at 1080x1920 so holders exist to read or click. The
 * factory's static state is cleared after every test.
 */
package ad.card3

import ad.card2.NativeAdCardDialog
import ad.model.AdCardItem
import ad.model.AdCardManager
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixtafen.ad.card.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.stopServiceConfig
import standin.startServiceConfig
import standin.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdCardRulesTest {
    /**
     * A fresh directory per test, deleted afterwards, so served files never leak between tests.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * One card entry as JSON text; a null pkg leaves the "pkg" key out, which is the case the skip
     * rule is tested on. Title and hash repeat the id, so cards are told apart by adId.
     */
    private fun item(id: String, weight: Int, pkg: String?) =
        """{"ad_id": "$id", "adgroup_id": "g", "ad_type": "card", "weight": $weight, ${if (pkg == null) "" else "\"pkg\": \"$pkg\","}
            "locales": {"en": {"caption": "c", "alternativeText": "t", "title": "$id", "mime": "image/png", "url": "https://cdn.appvendor.example/card/$id.png", "hash": "$id"}}}"""

    /** The factory's state is JVM-wide: not ready, no config. */
    @After
    fun startOver() {
        // config is a private static field with no setter here, so reflection nulls it; a config
        // left over would make a later wait on getConfig() != null pass at once.
        AdManagerFactory.ready = false
        AdManagerFactory::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, null)
    }

    /**
     * startOver runs after the service starts and before init, so the second init in the fallback
     * test starts clean; the service handle is returned for the caller to stop.
     */
    private fun initWithCardUrl(root: File, cardUrl: String) = startServiceConfig(root, app, """{"ad_card_url": "$cardUrl"}""").also {
        startOver()
        AdManagerFactory.init(app)
    }

    @Test
    fun servedConfigSkipsCardsWithoutPackageAndSortsByWeightKeepingTies() {
        val root = tmp.newFolder()
        // The file sits under root at the card URL's host and path; parent folders are made first
        // because writeText does not create them. Weights in file order: tie1 1, nopkg 5, tie2 1,
        // heavy 4.
        File(root, "cdn.config.example/ad-configs/card_rules89.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"title": {"en": "T"}, "button": {"en": "B"}, "cdTime": 30, "isOpen": true, "offset": 1, "maxShow": 3,
                "loopCount": 1, "closeStartDelay": 0, "configs": [${item("tie1", 1, "com.example.t1")}, ${item("nopkg", 5, null)},
                ${item("tie2", 1, "com.example.t2")}, ${item("heavy", 4, "com.example.h")}]}""")
        val server = initWithCardUrl(root, "https://cdn.config.example/ad-configs/card_rules89.json")
        try {
            waitUntil { AdManagerFactory.ready }
            // Worked: nopkg is dropped though heaviest, having no pkg; the rest sort by weight
            // descending, heavy 4 first, then tie1 and tie2 (both 1) in file order, so ties keep
            // their order.
            assertEquals(listOf("heavy", "tie1", "tie2"), AdManagerFactory.getConfig().items.map { it.adId })
            // At least one card is left, so an ad is available.
            assertTrue(AdManagerFactory.hasAd(app))
        } finally {
            server.stopServiceConfig()
        }
    }

    @Test
    fun aFailedDownloadFallsBackToTheBundledConfigAndAnEmptyUrlMeansNoCards() {
        // An empty folder has no file at this path, so the download fails.
        val server = initWithCardUrl(tmp.newFolder(), "https://cdn.config.example/ad-configs/card_absent89.json")
        try {
            // Waits on the config rather than on ready, because after the fallback ready is
            // expected to stay false.
            waitUntil { AdManagerFactory.getConfig() != null }
            // the bundled cards, and still not ready, so the remote config is asked for again
            assertEquals(listOf("card_paint", "card_puzzle"), AdManagerFactory.getConfig().items.map { it.adId })
            assertFalse(AdManagerFactory.ready)
        } finally {
            server.stopServiceConfig()
        }
        // An empty URL is expected to end ready with a null config and no ad, so there is no
        // fallback to the bundled cards here.
        val empty = initWithCardUrl(tmp.newFolder(), "")
        try {
            waitUntil { AdManagerFactory.ready }
            assertNull(AdManagerFactory.getConfig())
            assertFalse(AdManagerFactory.hasAd(app))
        } finally {
            empty.stopServiceConfig()
        }
    }

    @Test
    fun aCardWithoutLinkOpensItsStorePageInThePlayStoreAndAnApkCardOpensNothing() {
        // setup() drives the activity to resumed so the dialog has a live host window.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = AdCardManager().apply { open = true; title = "T" }
        // Two cards: one with a null link, one whose link ends in .apk.
        for ((pkg, target) in listOf("com.example.nolink" to null, "com.example.apk" to "https://cdn.appvendor.example/app.apk")) {
            manager.addItem(activity, AdCardItem().apply {
                adId = pkg; packageName = pkg; link = target; url = "https://cdn.appvendor.example/card/$pkg.png"
                mime = "image/png"; mediaType = 1; previewUrl = url
                title = pkg; buttonText = "Get"; caption = "c"; alternativeText = "t"
            })
        }
        val dialog = NativeAdCardDialog(activity, manager)
        dialog.show()
        // Focus is handed in by hand, as in the other dialog tests; the installed-app test shows
        // the dialog re-checks its cards on focus.
        dialog.onWindowFocusChanged(true)
        val pager = dialog.findViewById<ViewPager2>(R.id.viewPager)
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child.
        val list = pager.getChildAt(0) as RecyclerView
        // Scrolls so the position gets a holder, then measures and lays out by hand;
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, hence
        // the non-null assertion.
        fun click(position: Int) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.tvGo).performClick()
        }

        click(0)
        // nextStartedActivity pops the latest started intent, so each read consumes one.
        val market = shadowOf(activity).nextStartedActivity
        // With no link the card opens its store details page, aimed at the store app by package.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.nolink", market.dataString)
        assertEquals("com.android.vending", market.`package`)
        click(1)
        // The apk card starts nothing, so nothing is left to pop after the first read.
        assertNull(shadowOf(activity).nextStartedActivity)
        // both cards were marked clicked through
        assertEquals(listOf(1, 1), manager.items.map { it.state })
    }

    /**
     * Every card gets a link; only the button text varies, which the text-size test relies on.
     */
    private fun dialogWithCards(vararg cards: Pair<String, String>): NativeAdCardDialog {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = AdCardManager().apply { open = true; title = "T" }
        for ((pkg, button) in cards) {
            manager.addItem(activity, AdCardItem().apply {
                adId = pkg; packageName = pkg; link = "https://app.adjust.com/$pkg"; url = "https://cdn.appvendor.example/card/$pkg.png"
                mime = "image/png"; mediaType = 1; previewUrl = url
                title = pkg; buttonText = button; caption = "c"; alternativeText = "t"
            })
        }
        return NativeAdCardDialog(activity, manager).apply { show(); onWindowFocusChanged(true) }
    }

    /** Lays the pager's list out at full screen, as the window's traversals do, until no change is left pending. */
    private fun NativeAdCardDialog.laidOutList() = (findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView).apply {
        // requestLayout each pass makes the list measure again; the loop repeats while adapter
        // updates are still queued, since changes posted on focus apply only at the next layout.
        do {
            requestLayout()
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        } while (hasPendingAdapterUpdates())
    }

    /** The app of [pkg] gets installed while another window is in front; the dialog then regains focus. */
    private fun NativeAdCardDialog.returnAfterInstalling(pkg: String) {
        // Losing and regaining focus mirrors leaving for the store and coming back; the install
        // lands in between through the shadow package manager.
        onWindowFocusChanged(false)
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        onWindowFocusChanged(true)
    }

    @Test
    fun aCardWhoseAppGotInstalledDropsOutOnTheNextFocusAndThePagerShowsTheRest() {
        val dialog = dialogWithCards("com.example.one" to "Get", "com.example.two" to "Get", "com.example.three" to "Get")
        // Three cards before any install.
        assertEquals(3, dialog.laidOutList().adapter!!.itemCount)
        dialog.returnAfterInstalling("com.example.one")
        val list = dialog.laidOutList()
        // Worked: 3 cards minus the installed one leaves 2, with the others in their original
        // order.
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("com.example.two", "com.example.three"),
            (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitle).text.toString() })
    }

    @Test
    fun aShortButtonTextShownInTheHolderOfALongOneIsBackAtTheOriginalSize() {
        // The first button text is long enough to be shrunk; the second is short.
        val dialog = dialogWithCards("com.example.long" to "Install for free", "com.example.short" to "Get")
        val list = dialog.laidOutList()
        // The short card's size, taken before any change, is the reference.
        val original = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvGo).textSize
        // the long text is shrunk
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvGo).textSize < original)
        // the long card drops out, and the short one is bound to a holder again
        dialog.returnAfterInstalling("com.example.long")
        // After the long card goes, the short card is at position 0; a size left over from the
        // shrunk text would fail the check below, with 0.01 allowing for float rounding.
        val button = dialog.laidOutList().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvGo)
        assertEquals("Get", button.text.toString())
        assertEquals(original, button.textSize, 0.01f)
    }
}
