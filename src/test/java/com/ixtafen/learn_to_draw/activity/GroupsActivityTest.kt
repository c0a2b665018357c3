/*
 * Drives the picture screen, GroupsActivity, under Robolectric, with the billing, ad and global
 * state that the before and after hooks reset around each test. launch seeds the categories and
 * pictures from the raw resource list as the splash does, then starts the screen with colorMode
 * and zoom bounds. grid takes the first page's RecyclerView, waits for its view and lays it out at
 * 1080 by 1920 so its cells exist, while cell, tap and locked read and click one position. The
 * last tests start from the app's launcher instead, accept the policy dialog, and move between
 * screens with open to count interstitial, app-open and revenue events.
 */
package com.ixtafen.learn_to_draw.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ads.AdManager
import app.event.EventDatabaseHelper
import app.event.entity.EventEntity
import com.ixtafen.event.database.dao.EventDaoMaster
import com.ixtafen.ads.AdsComponent2
import app.model.Category
import app.model.Image
import app.repository.ArtworkRepository
import app.repository.CategoryRepository
import app.repository.SvgListRepository
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.ixtafen.learn_to_draw.R
import com.ixtafen.learn_to_draw.bean.Group
import com.ixtafen.sdkx.AdType
import state.AppState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.close
import standin.resetAdList
import standin.resetServiceConfig
import standin.startStandIn
import standin.waitUntil
import ad.list.AdListConfig
import com.ixtafen.service.core.FileDownloader
import com.ixtafen.service.core.IxtafenServiceConfig
import utils.ResourceReader
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.adjust.sdk.Adjust
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.ixtafen.ad.base.AdBannerLoader
import com.ixtafen.policy.R as PolicyR
import launcher.launch as startApp
import org.robolectric.android.controller.ActivityController
import standin.resetAds
import standin.resetBilling
import java.time.Duration

/** The picture screen as the home screen opens it: seeded as the splash seeds, bounds for the zoom. */
@RunWith(RobolectricTestRunner::class)
class GroupsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A house-ad list an earlier test's served config loaded would fill these grids. */
    @Before
    fun noAdListYet() = resetAdList()

    @After
    fun reset() {
        // AppState is global, so the no-ad, unlock and video flags, the billing flow state, the
        // owned purchases and the ad revenue are reset after each test; otherwise a purchase in
        // one test would change the locks seen by the next.
        AppState.noAd = false; AppState.unlockState = 0; AppState.videoUnlockEnabled = false
        BillingClient.testFlowState = Purchase.PurchaseState.UNSPECIFIED_STATE
        BillingClient.ownedPurchases.clear()
        resetBilling()
        MaxAd.standInRevenue = 0.0
    }

    private fun launch(colorMode: Boolean = true, extra: Category? = null): GroupsActivity {
        // Each group's category id comes from getOrCreateCategory and every svg of the group is
        // stored under it, which gives the ids the tests tap: svg 1 in the first cell and svg 3 as
        // the locked third.
        for (group in ResourceReader.loadList(app, com.teldarix.learn_to_draw.res.R.raw.resourse, Group::class.java)) {
            val id = CategoryRepository().getOrCreateCategory(group.category)
            group.svgs.forEach { SvgListRepository().insertSvg(it.svg.apply { categoryId = id }) }
        }
        extra?.let { CategoryRepository().insertCategory(it) }
        // The bounds 10, 20, 110 and 120 are passed as left, top, right and bottom extras for the
        // zoom.
        val intent = Intent(app, GroupsActivity::class.java).putExtra("colorMode", colorMode)
            .putExtra("left", 10).putExtra("top", 20).putExtra("right", 110).putExtra("bottom", 120)
        return Robolectric.buildActivity(GroupsActivity::class.java, intent).setup().get()
    }

    /** The first page's grid, laid out on a phone-sized screen. */
    private fun grid(a: GroupsActivity): RecyclerView {
        // getItem(0) is the first tab's fragment; its view may not exist right after setup, hence
        // the wait.
        val page = (a.findViewById<ViewPager>(R.id.pager).adapter as com.ixtafen.learn_to_draw.frgment.SvgPagerAdapter).getItem(0)
        waitUntil { page.view != null }
        return (page.view as RecyclerView).relayout()
    }

    private fun RecyclerView.relayout() = apply {
        // Without a measure and layout pass the RecyclerView creates no view holders; relayout is
        // rerun after data changes so cells are rebound.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * The !! fails if that position has no view holder because it is not laid out.
     */
    private fun RecyclerView.cell(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * The tap goes to the cell's mask view.
     */
    private fun RecyclerView.tap(i: Int) { cell(i).findViewById<View>(R.id.mask).performClick() }
    private fun RecyclerView.locked(i: Int) = cell(i).findViewById<View>(R.id.lock).visibility == View.VISIBLE
    /**
     * Reads from the latest dialog, which after a tap is the one that tap opened.
     */
    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    @Test
    fun colourModeShowsOneTabPerCategoryAndZoomsInFromTheButton() {
        val a = launch()
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        // The three seeded categories, in fixed tab mode; in colour mode the action bar title is
        // the color string.
        assertEquals(listOf("Animals", "Food", "Vehicles"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(TabLayout.MODE_FIXED, tabs.tabMode)
        assertEquals(a.getString(R.string.color), a.supportActionBar!!.title)
        // The content stays invisible until window focus starts the zoom in, after which it turns
        // visible.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.main_content).visibility)
        a.onWindowFocusChanged(true)
        waitUntil { a.findViewById<View>(R.id.main_content).visibility == View.VISIBLE }
    }

    @Test
    fun backZoomsOutToTheOneHomeScreenWithNothingAboveIt() {
        val a = launch()
        // Back starts the home screen; the resolved activity must be MainActivity with singleTask
        // launch mode.
        a.onBackPressed()
        var home: Intent? = null
        waitUntil { shadowOf(a).nextStartedActivity?.also { home = it } != null }
        val info = app.packageManager.resolveActivity(home!!, 0)!!.activityInfo
        assertEquals(MainActivity::class.java.name, info.name)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode)
    }

    @Test
    fun tabTitleComesFromListNameElseTheCategoryName() {
        // A category added with only primaryText gets it as its tab title, after the three seeded
        // ones.
        val a = launch(colorMode = false, extra = Category().apply { primaryText = "Space" })
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Animals", "Food", "Vehicles", "Space"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(a.getString(R.string.learn), a.supportActionBar!!.title)
    }

    @Test
    fun gridHasTwoColumnsOfRenderedThumbnails() {
        val rv = grid(launch())
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        // Three seeded pictures in two columns; the first thumbnail's drawable is set later, hence
        // the wait.
        assertEquals(3, rv.adapter!!.itemCount)
        waitUntil { rv.cell(0).findViewById<ImageView>(R.id.img).drawable != null }
    }

    @Test
    fun aHouseAdTakesItsPlaceInTheGridAndATapOpensItsStorePage() {
        val server = startStandIn()
        try {
            // The service config is cleared and reinitialised so it is fetched from the server,
            // and the ad list must have loaded before launch for the grid to include the ad.
            resetServiceConfig()
            IxtafenServiceConfig.init(app)
            waitUntil { AdListConfig.configInfo != null }
            val a = launch()
            val rv = grid(a)
            // With the house ad the grid holds 4 items: the ad at position 2, and the locked
            // picture moved to 3.
            assertEquals(4, rv.adapter!!.itemCount)
            waitUntil { FileDownloader.getFile("https://cdn.appvendor.example/card/paint.png").exists() } // the ad's picture
            assertTrue(rv.locked(3))
            rv.tap(2)
            assertEquals("market://details?id=com.example.paint_by_number", shadowOf(a).nextStartedActivity.dataString)
        } finally {
            server.close()
            IxtafenServiceConfig.cleanCache() // the cached cloud config would outlive this test
            resetServiceConfig()
            resetAdList()
        }
    }

    @Test
    fun aFreePictureOpensThePaintingScreen() {
        val a = launch()
        grid(a).tap(0)
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(PaintingActivity::class.java.name, opened.component!!.className)
        // The first cell is svg 1, a free picture, so it opens painting directly with sId 1 and
        // colour mode on.
        assertEquals(1L, opened.getLongExtra("sId", -1))
        assertTrue(opened.getBooleanExtra("colorMode", false))
    }

    @Test
    fun savedWorkOpensTheDialogAndEditContinuesIt() {
        // A saved image for svg 1 makes the tap show the work dialog instead; its edit button
        // passes that image's id as iId.
        val iId = ArtworkRepository().insertImage(Image().apply { svgId = 1; path = "/nowhere.png"; updateTime = 1 })
        val a = launch()
        grid(a).tap(0)
        dialogView(R.id.dialog_edit).performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(PaintingActivity::class.java.name, opened.component!!.className)
        assertEquals(iId, opened.getLongExtra("iId", -1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture is drawn for real
    fun buyingAllThroughTheShopLeavesThePictureLockedUntilPaid() {
        val a = launch()
        val rv = grid(a)
        // Waits until billing has loaded the vip product's offer token before the locked picture
        // is tapped.
        waitUntil { com.ixtafen.billing.GooglePlayBilling.getInstance()!!.findItemById("vip")!!.offerToken != null }
        rv.tap(2)
        // the shipped settings show the picture (white lines told apart from the background), the price and the video button
        val picture = dialogView(R.id.purchase_img) as ImageView
        waitUntil { picture.drawable != null }
        val size = picture.layoutParams.width.also { picture.measure(it, it); picture.layout(0, 0, it, it) }
        val shot = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { picture.draw(Canvas(it)) }
        // Collects the distinct pixel colours of the rendered preview.
        val colours = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }.toSet()
        assertTrue(Color.WHITE in colours && colours.size > 1)
        assertEquals(View.VISIBLE, dialogView(R.id.purchase_view).visibility) // holds the video and buy-all buttons
        assertEquals("4.99", (dialogView(R.id.purchase_all_button) as TextView).text.toString())
        dialogView(R.id.purchase_all_button).performClick()
        // With the default flow state the purchase ends unpaid: the dialog closes, pay_start and
        // pay_cancel are logged, and the picture stays locked with noAd false.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // the events the app logs land in its event database
        fun events() = EventDaoMaster(EventDatabaseHelper(app).readableDatabase).newSession().loadAll<EventEntity, Any>(EventEntity::class.java).map { it.name }
        waitUntil { events().containsAll(listOf("pay_start", "pay_cancel")) }
        assertTrue(rv.locked(2))
        assertFalse(AppState.noAd)

        BillingClient.testFlowState = Purchase.PurchaseState.PURCHASED // paid, from test code only
        rv.tap(2)
        dialogView(R.id.purchase_all_button).performClick()
        // A PURCHASED flow sets noAd, after which a relayout shows the cell unlocked.
        waitUntil { AppState.noAd }
        rv.relayout()
        assertFalse(rv.locked(2))
        // MyApplication reports the verified purchase to Adjust as the app's billing event.
        waitUntil { com.adjust.sdk.Adjust.events.any { it.callbackParameters["sku"] == "vip" && it.revenue != null } }
    }

    @Test
    fun aRewardedVideoUnlocksThatPictureForGood() {
        val a = launch()
        val rv = grid(a)
        // the ads (the shipped units) are built as the launch chain does once the privacy dialog is accepted
        AdsComponent2.initWithFeature(a, "")
        // The rewarded video has to be loaded before the video button is checked as enabled.
        waitUntil { AdManager.isAdReady(AdType.VIDEO) }
        assertTrue(rv.locked(2))
        rv.tap(2)
        assertTrue(dialogView(R.id.purchase_img_button).isEnabled)
        dialogView(R.id.purchase_img_button).performClick()
        // The reward sets free to 1 for svg 3 in the database and the cell unlocks on a later
        // layout, so both are polled together.
        waitUntil { SvgListRepository().loadSvg(3).free == 1 && !rv.relayout().locked(2) }
        rv.tap(2) // taps work again once the video has ended
        assertEquals(3L, shadowOf(a).nextStartedActivity.getLongExtra("sId", -1))
    }

    @Test
    fun theSaveBroadcastShowsTheNewWorkInItsCell() {
        val rv = grid(launch())
        // Cell 1 starts with no preview; a saved image for svg 2 plus the save broadcast for
        // category 1 makes it visible without relaunching.
        assertEquals(View.INVISIBLE, rv.cell(1).findViewById<View>(R.id.preview).visibility)
        ArtworkRepository().insertImage(Image().apply { svgId = 2; path = "/nowhere.png"; updateTime = 1 })
        app.sendBroadcast(Intent("com.learn_to_draw.save_action").putExtra("cId", 1L).putExtra("sId", 2L))
        waitUntil { rv.relayout().cell(1).findViewById<View>(R.id.preview).visibility == View.VISIBLE }
    }

    @Test
    fun aListViewMadeAgainKeepsOneSaveReceiver() {
        val a = launch()
        val page = (a.findViewById<ViewPager>(R.id.pager).adapter as com.ixtafen.learn_to_draw.frgment.SvgPagerAdapter).getItem(0)
        grid(a)
        fun receivers() = shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("com.learn_to_draw.save_action") }
        val before = receivers()
        // Detaching and attaching recreates the page's view, and the number of receivers for the
        // save action must stay the same.
        a.supportFragmentManager.beginTransaction().detach(page).commitNow()
        a.supportFragmentManager.beginTransaction().attach(page).commitNow()
        assertEquals(before, receivers())
    }

    @Test
    fun lockRuleNotFreeAndNotVipAndNotUnlockedAndNoWorkYet() {
        val a = launch()
        val rv = grid(a)
        // notifyDataSetChanged and relayout rebind the three cells so each lock reflects the
        // current AppState.
        fun lockedCells() = rv.run { adapter!!.notifyDataSetChanged(); relayout(); (0..2).map { locked(it) } }
        // Only the third picture starts locked; unlockState 1 or noAd true each unlock it, and so
        // does a saved work for svg 3 once its broadcast, sent with cId -1, is processed.
        assertEquals(listOf(false, false, true), lockedCells())
        AppState.unlockState = 1
        assertEquals(listOf(false, false, false), lockedCells())
        AppState.unlockState = 0; AppState.noAd = true
        assertEquals(listOf(false, false, false), lockedCells())
        AppState.noAd = false
        // a locked picture with saved work shows no lock
        ArtworkRepository().insertImage(Image().apply { svgId = 3; path = "/nowhere.png"; updateTime = 1 })
        app.sendBroadcast(Intent("com.learn_to_draw.save_action").putExtra("cId", -1L).putExtra("sId", 3L))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false, false), lockedCells())
    }

    @Test
    fun aVipPurchaseInTheStoreIsRestoredAtTheStartUnlockingEveryPictureWithoutAds() {
        resetAds()
        resetBilling() // a new install: nothing owned in the app's data, and a paid "vip" in the store (test code only)
        // MyApplication's billing start has only posted its connection; it queries the store once startApp runs the looper.
        BillingClient.ownedPurchases += Purchase::class.java.declaredConstructors.single().apply { isAccessible = true }
            .newInstance("vip", "inapp", Purchase.PurchaseState.PURCHASED, "token-restored", "GPA.restored", 0L) as Purchase
        // startApp returns the home screen's controller; accepting the policy dialog lets the ads
        // start loading.
        val home = startApp()
        ShadowDialog.getLatestDialog().findViewById<View>(PolicyR.id.ew_policy_accept).performClick()
        waitUntil { AdManager.isAdReady(AdType.INTERSTITIAL) }
        val interstitials = AdBannerLoader.interstitialShownCount.value
        // The home colouring button starts GroupsActivity, which open creates over the home
        // screen.
        val groups = home.open(home.get().findViewById<View>(R.id.home_coloring).performClick().let { shadowOf(home.get()).nextStartedActivity })
        val rv = grid(groups.get() as GroupsActivity)
        assertEquals(listOf(false, false, false), (0..2).map { rv.locked(it) })
        // With vip restored no cell is locked, and opening the grid leaves the interstitial count
        // unchanged.
        assertEquals(interstitials, AdBannerLoader.interstitialShownCount.value)
        groups.pause().stop()
    }

    /** Opens [intent]'s screen over this one, as Android does: paused, the new one shown, then stopped. */
    private fun ActivityController<out Activity>.open(intent: Intent): ActivityController<Activity> {
        // The next screen's class is loaded from the intent's component name, so the intent has to
        // be explicit.
        pause()
        @Suppress("UNCHECKED_CAST")
        val next = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        stop()
        return next
    }

    @Test
    fun fromTheAppsStartTheScreensShowTheirAdsAndTheAppOpenAdOnReturn() {
        resetAds()
        // Each impression reports this revenue, so each adds an entry to Adjust.adRevenues,
        // counted from the size taken here.
        MaxAd.standInRevenue = 0.01
        val revenues = Adjust.adRevenues.size
        val home = startApp()
        ShadowDialog.getLatestDialog().findViewById<View>(PolicyR.id.ew_policy_accept).performClick()
        waitUntil { AdManager.isAdReady(AdType.INTERSTITIAL) && AdManager.isAdReady(AdType.VIDEO) }

        // The grid shows an interstitial; its video unlocks a picture from the shop.
        val interstitials = AdBannerLoader.interstitialShownCount.value
        val groups = home.open(home.get().findViewById<View>(R.id.home_coloring).performClick().let { shadowOf(home.get()).nextStartedActivity })
        val rv = grid(groups.get() as GroupsActivity)
        // Opening the grid shows exactly one interstitial.
        assertEquals(interstitials + 1, AdBannerLoader.interstitialShownCount.value)
        rv.tap(2)
        dialogView(R.id.purchase_img_button).performClick()
        // The video unlocks picture 2, and the next interstitial must be loaded before the
        // painting screen opens.
        waitUntil { !rv.relayout().locked(2) && AdManager.hasAd(AdType.INTERSTITIAL) }

        // The painting screen, inside the interval, shows no interstitial, only its banner.
        rv.tap(0)
        val painting = groups.open(shadowOf(groups.get()).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        // The count is still one above the start, and the painting root holds a MaxAdView banner.
        assertEquals(interstitials + 1, AdBannerLoader.interstitialShownCount.value)
        val root = painting.get().findViewById<ViewGroup>(R.id.root)
        assertTrue((0 until root.childCount).any { root.getChildAt(it) is MaxAdView })

        // Back from the background, the app-open ad shows.
        val splashes = AdBannerLoader.splashShownCount.value
        painting.pause().stop()
        // One second in the background, then restart and resume bring the app back to the
        // foreground, after which an app-open ad must have shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        painting.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // (it may show more than once here: each earlier test's app left its process observer, JVM-wide)
        assertTrue(AdBannerLoader.splashShownCount.value > splashes)
        // Each impression paid Adjust, the interstitial and the video once each.
        val units = Adjust.adRevenues.drop(revenues).map { it.unit }
        // The unit list is the failure message, so a failing check shows every unit that reported
        // revenue.
        assertTrue(units.toString(), listOf("interstitial", "rewarded", "banner", "app_open").all { "learn_to_draw_$it" in units })
        assertEquals(units.toString(), listOf(1, 1), listOf("interstitial", "rewarded").map { u -> units.count { it == "learn_to_draw_$u" } })
        painting.pause().stop() // the process lifecycle, JVM-wide, ends in the background
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
