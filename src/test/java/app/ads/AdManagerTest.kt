package app.ads

import android.os.Looper
import android.view.View
import app.event.EventDatabaseHelper
import app.event.entity.EventEntity
import com.adjust.sdk.Adjust
import com.applovin.mediation.MaxAd
import com.ixtafen.ads.AdsComponent2
import com.ixtafen.event.database.dao.EventDaoMaster
import com.ixtafen.learn_to_draw.activity.MainActivity
import com.ixtafen.policy.R as PolicyR
import com.ixtafen.sdkx.AdType
import state.AppState
import app.ads.AdTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.waitUntil
import vip.VipStateNotifier

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    @Test
    fun anInterstitialShownByTheScreensManagerReachesThePlatformTheTrackerAndAdjust() {
        // The app as it starts: MyApplication has built the ad platform with its AdEventListener.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Its start runs the launch flow: the privacy dialog, unless agreed before.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog()?.findViewById<View>(PolicyR.id.ew_policy_accept)?.performClick()
        MaxAd.standInRevenue = 0.01
        AdsComponent2.initWithFeature(home, "")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AdManager.isAdReady(AdType.INTERSTITIAL))

        val revenues = Adjust.adRevenues.size
        AdTracker.tracker.logShow("scene")
        AdManager.showAd(AdType.INTERSTITIAL)
        shadowOf(Looper.getMainLooper()).idle()

        // The platform's interstitial logs ad_ok, the screen's tracker ad_show with its scene.
        val session = EventDaoMaster(EventDatabaseHelper(home.application).readableDatabase).newSession()
        var names = listOf<String>()
        waitUntil {
            names = session.loadAll<EventEntity, Any>(EventEntity::class.java).map { it.name }
            "ad_ok" in names && "ad_show" in names
        }
        // AdEventListener hands the revenue to Adjust under the mediation's name.
        assertEquals(0.01, Adjust.adRevenues.drop(revenues).single { it.source == "applovin" }.revenue!!, 1e-9)
        MaxAd.standInRevenue = 0.0
    }

    @Test
    fun aShowWithNothingLoadedFailsAndHoldsNoLaterInterstitialBack() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog()?.findViewById<View>(PolicyR.id.ew_policy_accept)?.performClick()
        AdsComponent2.initWithFeature(home, "") // the ads are built anew; none has loaded yet
        val videoEnds = mutableListOf<Boolean>()
        val list = VipStateNotifier.Callback { videoEnds += it }
        VipStateNotifier.CallbackRegistry.getInstance().register(list)
        val last = AppState.lastInterstitialTime
        AdManager.showAd(AdType.INTERSTITIAL)
        AdManager.showAd(AdType.VIDEO)
        shadowOf(Looper.getMainLooper()).idle()
        // A list waiting for an unlock hears the video ended unrewarded; no full-screen ad is up.
        assertEquals(listOf(false), videoEnds)
        assertFalse(AppState.interstitialShown)
        assertEquals(last, AppState.lastInterstitialTime)
        VipStateNotifier.CallbackRegistry.getInstance().unregister(list)
    }
}
