package com.ixtafen.ads

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.adjust.sdk.Adjust
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val quiet = object : AdListener {
        override fun onAdClosed(ad: Ad) {}
        override fun onAdClicked(ad: Ad) {}
        override fun onAdShown(ad: Ad) {}
        override fun onAdRewarded(ad: Ad) {}
    }

    @Test
    fun aLoadedAdBeatsAnUnloadedOneAndATieGoesToTheSecond() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val a = AppLovinInterstitial(activity, "a", quiet)
        val b = AppLovinInterstitial(activity, "b", quiet)
        assertSame(b, BaseBannerAd.select(a, b))
        a.loadAd2()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(a, BaseBannerAd.select(a, b))
        assertSame(a, BaseBannerAd.select(null, a))
    }

    @Test
    fun revenueTrackerReportsPastTheThresholdThenStartsAgain() {
        val prefs = app.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
        val tracker = RevenueTracker(quiet, app, FirebaseAnalytics.getInstance(app), "sum", "taichi_event", 0.1f)
        val ad = Ad(AdType.INTERSTITIAL, "AppLovin", "u", AdRevenue(0.06, "USD"))
        tracker.onAdRevenue(ad)
        assertEquals(0.06f, prefs.getFloat("sum", -1f), 1e-6f)
        tracker.onAdRevenue(ad)
        assertEquals(0f, prefs.getFloat("sum", -1f), 1e-6f)
    }

    @Test
    fun adUnitIdsFollowTheCountryAndAreWrittenBack() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            putConfig("sdkX_splashId", "")
            putConfig("sdkX_initAdUnitIds", "cn:v2,i2,b2;us:v1,i1,b1,s1")
            assertEquals(listOf("v1", "i1", "b1", "s1"), getAdUnitIds(app))
            assertEquals("i1", getConfigValue("sdkX_interstitialId"))
            assertEquals("s1", getConfigValue("sdkX_splashId"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun adjustEventsCarryRevenueInUsdAndNamedParameters() {
        SdkXCore.trackEvent(EventEndPoint.ADJUST, "tok", mapOf("revenue" to "1.5", "partner" to "level@3"))
        val event = Adjust.events.last()
        assertEquals("tok", event.eventToken)
        assertEquals(1.5, event.revenue!!, 1e-9)
        assertEquals("USD", event.currency)
        assertEquals(mapOf("level" to "3"), event.partnerParameters)
    }

    @Test
    fun toAdRenamesNetworksFoldsRewardedInterstitialAndDropsZeroRevenue() {
        fun maxAd(network: String, format: MaxAdFormat) = object : MaxAd("u", format) {
            override fun getNetworkName() = network
        }
        val pangle = maxAd("Pangle", MaxAdFormat.REWARDED_INTERSTITIAL).toAd(0.0)
        assertEquals(AdType.INTERSTITIAL, pangle.type)
        assertEquals("toutiao", pangle.networkName)
        assertNull(pangle.revenue)
        val unity = maxAd("Unity Ads", MaxAdFormat.REWARDED).toAd(0.3)
        assertEquals("unityads" to AdType.VIDEO, unity.networkName to unity.type)
        assertEquals(0.3, unity.revenue!!.value, 1e-9)
        assertEquals("Vungle", maxAd("Vungle", MaxAdFormat.BANNER).toAd().networkName)
        // the retry delay doubles only for these two load errors
        assertEquals(listOf(2, 2, 1), listOf(-2051, -1001, 204).map { getErrorType(MaxError(it, "")) })
    }

    @Test
    fun remoteParamsReadEmptyWithoutAFirebaseAppIdAndAnEmptyEcpmLayerSkipsTheSplashOnce() {
        FirebaseRemoteConfig.remoteValues["videoEcpmLayers"] = "[\"1.5:layer\"]"
        try {
            AdsComponent2.isSkipSplashOnce = false
            SdkXCore.initSdk(app)
            // the shipped google_app_id is a placeholder, so Firebase never starts
            assertEquals("", SdkXCore.getOnlineParam("videoEcpmLayers"))
            assertTrue(AdsComponent2.isSkipSplashOnce)
        } finally {
            FirebaseRemoteConfig.remoteValues.clear()
        }
    }
}
