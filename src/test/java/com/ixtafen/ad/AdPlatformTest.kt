/*
 * Tests the ad platform that is built through SdkxAdPlatform's builder and registered with
 * AdBannerLoader. The tests cover sdkx callbacks routed to the app's AdListener, banner placement
 * and reports, fullscreen show and close notices, the doubling retry delay after load errors, and
 * ad counting events that go out once. Every test calls start first, which rebuilds the platform
 * with a fresh RecordingListener. Main-looper work is driven by hand through the Robolectric
 * looper shadow, so posted callbacks run only when a test idles it.
 */
package com.ixtafen.ad

import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import com.ixtafen.ad.base.AdBase
import java.time.Duration
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.ads2.InterstitialAd
import com.ixtafen.ad.sdkx.RewardedVideoAd
import listener.AdShowingListener
import app.ads2.BannerAd
import callback.AdListener
import com.applovin.mediation.ads.MaxAdView
import com.ixtafen.ad.base.AdBannerLoader
import com.ixtafen.ad.base.AdPlatform
import com.ixtafen.ad.base.AdType
import com.ixtafen.ad.sdkx.SdkxAdPlatform
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdRevenue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import com.ixtafen.event.EwEventSDK
import com.ixtafen.shared_preferences.PrefValue
import com.ixtafen.sp_state_notifier.SpFlagState
import config.EventConfig
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ixtafen.sdkx.AdListener as SdkxListener

@RunWith(RobolectricTestRunner::class)
class AdPlatformTest {
    /** Records the app listener calls as "call:type". */
    private class RecordingListener : AdListener {
        /**
         * Calls are kept in arrival order. revenue holds only the most recently reported amount.
         */
        val calls = mutableListOf<String>()
        var revenue = 0.0
        override fun onAdLoad(tag: String?, adType: AdType) { calls += "load:$adType" }
        override fun onAdRevenue(adType: AdType, tag: String?, revenue: Double, currencyUnit: String?, sourceName: String?, thirdPart: Any?) { calls += "revenue:$adType"; this.revenue = revenue }
        override fun onAdShow(tag: String?, adType: AdType) { calls += "show:$adType" }
        override fun onAdClick(tag: String?, adType: AdType) { calls += "click:$adType" }
        override fun onAdClose(tag: String?, adType: AdType) { calls += "close:$adType" }
        override fun onAdFail(tag: String?, adType: AdType) { calls += "fail:$adType" }
    }

    /** MyApplication's chain, handed to AdBannerLoader.init. */
    private fun start(listener: AdListener, bannerId: String): AdPlatform {
        // The builder result is cast to AdPlatform. Auto load and the listener are set on the base
        // builder that asBaseBuilder returns.
        val platform = SdkxAdPlatform.Builder().setBanner(bannerId, true).setVersion("1.30.24")
            .setActionCallback { _, _ -> }.asBaseBuilder().enableAutoLoad().setAdListener(listener).build()
        // After init, AdBannerLoader.builder must be this very platform, as the first test
        // asserts, so its static helpers use the listener passed here.
        AdBannerLoader.init(RuntimeEnvironment.getApplication(), platform)
        return platform as AdPlatform
    }

    @Test
    fun builderChainGivesThePlatformThatRoutesSdkxEventsToTheAppListener() {
        val listener = RecordingListener()
        val platform = start(listener, "banner-unit")
        assertSame(platform, AdBannerLoader.builder)
        // The sdkx layer reports to the platform it was given in initialize.
        val sdkxListener = platform as SdkxListener
        sdkxListener.onAdClicked(Ad(com.ixtafen.sdkx.AdType.BANNER, "max", "u"))
        sdkxListener.onAdRevenue(Ad(com.ixtafen.sdkx.AdType.INTERSTITIAL, "max", "u", AdRevenue(0.5, "USD")))
        assertEquals(listOf("click:BANNER", "revenue:INTERSTITIAL"), listener.calls)
        assertEquals(0.5, listener.revenue, 1e-9)
    }

    @Test
    fun bannerShowsAtTheBottomOfAFrameLayoutAndReportsLoadAndShow() {
        val listener = RecordingListener()
        start(listener, "banner-unit")
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val root = FrameLayout(activity)
        val banner = AdBannerLoader.createBannerAd(activity, root)
        assertTrue(banner is BannerAd)
        banner.showBanner(root, Gravity.BOTTOM)
        // Idling runs what the banner posted to the main looper, so the attached MaxAdView is the
        // root's first child when it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val view = root.getChildAt(0) as MaxAdView
        // Asking for BOTTOM in a FrameLayout gives BOTTOM combined with CENTER_HORIZONTAL in the
        // view's layout params. The reported banner height must equal BannerAd.maxHeight.
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (view.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(BannerAd.maxHeight, AdBannerLoader.getBannerHeight(activity))
        // The stand-in MAX banner also pays revenue on load.
        assertEquals(listOf("load:BANNER", "show:BANNER", "revenue:BANNER"), listener.calls)
        // The activity pool is shared across tests.
        controller.pause().stop().destroy()
    }

    @Test
    fun fullscreenAdsReportShowAndCloseAndVideoClosesWithItsReward() {
        val listener = RecordingListener()
        start(listener, "banner-unit")
        val closes = mutableListOf<String>()
        val showing = object : AdShowingListener {
            override fun onAdShowing(type: AdType, rewarded: Boolean) { closes += "$type:$rewarded" }
        }
        // The showing listener goes on the static interstitial notifier and is removed at the end,
        // so later tests do not feed it their closes.
        AdBannerLoader.interstitialNotifier.addListener(showing)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        // Building the interstitial starts its load, and idling lets that load finish before show
        // is called.
        val interstitial = InterstitialAd(activity, "inter-unit")
        shadowOf(Looper.getMainLooper()).idle()
        interstitial.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // After the close the next ad loads at once.
        assertEquals(listOf("load:INTERSTITIAL", "show:INTERSTITIAL", "revenue:INTERSTITIAL", "close:INTERSTITIAL", "load:INTERSTITIAL"), listener.calls)

        val video = RewardedVideoAd(activity)
        // The rewarded video callbacks are driven directly. Shown, then rewarded, then closed must
        // report VIDEO:true.
        video.onAdShown("max")
        video.onAdRewarded("max")
        video.onAdClosed("max")
        // A reward left from the earlier show does not count for the next one.
        video.onAdShown("max")
        video.onAdClosed("max")
        // The notifier's calls are only seen after idling. The interstitial's close comes first as
        // INTERSTITIAL:false, followed by the two video closes in order.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("INTERSTITIAL:false", "VIDEO:true", "VIDEO:false"), closes)
        AdBannerLoader.interstitialNotifier.removeListener(showing)
        controller.pause().stop().destroy()
    }

    @Test
    fun bannerRetriesAfterErrorsWithDoublingDelaysUntilALoad() {
        start(RecordingListener(), "banner-unit")
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var loads = 0
        // This AdBase subclass only counts loadAd calls, so the retry timing can be read from the
        // count. fail and fill expose the protected error and loaded callbacks.
        val banner = object : AdBase(controller.get()) {
            override fun loadAd() { loads++ }
            override fun destroy() {}
            override fun attachBanner(group: ViewGroup, gravity: Int) {}
            override fun removeBanner(group: ViewGroup?) {}
            fun fail() = onAdError("max")
            fun fill() = onAdLoaded("max")
        }
        val looper = shadowOf(Looper.getMainLooper())
        // idleFor moves the looper clock forward and runs whatever falls due, so each delay is
        // checked to the millisecond.
        fun waitMs(ms: Long) = looper.idleFor(Duration.ofMillis(ms))
        // After the first error the reload is due at 4000 ms, so nothing has run at 3999. After
        // the second error the delay doubles to 8000 ms, so the count is still 1 at 7999.
        banner.fail()
        waitMs(3_999); assertEquals(0, loads)
        waitMs(1); assertEquals(1, loads)
        banner.fail()
        waitMs(7_999); assertEquals(1, loads)
        waitMs(1); assertEquals(2, loads)
        // A load resets the backoff to 4 s.
        banner.fill()
        // After the fill, a single error waits the base 4000 ms again before the third load.
        banner.fail()
        waitMs(4_000); assertEquals(3, loads)
        controller.pause().stop().destroy()
    }

    @Test
    fun adCountingRequestAndFillGoOutOnceAcrossBanners() {
        start(RecordingListener(), "banner-unit")
        // The flags are kept in a JVM-wide state: start them over.
        (SpFlagState::class.java.getDeclaredField("state").apply { isAccessible = true }
            .get(AdBannerLoader.adSpStateStore) as PrefValue).setValue(0L)
        val counted = mutableListOf<Any?>()
        // The events SDK's default config is read by reflection. The listener keeps the target_key
        // of every ad_counting event it sees.
        val events = EwEventSDK::class.java.getDeclaredField("defaultConfig").apply { isAccessible = true }.get(null) as EventConfig
        val listener = object : EventConfig.Listener {
            override fun onEvent(event: String, params: Map<String, Any>?) { if (event == "ad_counting") counted += params!!["target_key"] }
            override fun onPropertySet(name: String, value: String) {}
        }
        events.addListener(listener)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Two banners each report one load. The expected list holds ad_request and ad_fill once
        // each, so the second banner must not send them again while the flag store, reset to 0
        // above, records that they went out.
        repeat(2) {
            object : AdBase(controller.get()) {
                override fun loadAd() {}
                override fun destroy() {}
                override fun attachBanner(group: ViewGroup, gravity: Int) {}
                override fun removeBanner(group: ViewGroup?) {}
                init { onAdLoaded("max") }
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ad_request", "ad_fill"), counted)
        events.removeListener(listener)
        controller.pause().stop().destroy()
    }
}
