/*
 * Robolectric tests that pin down the ad layer's rules. They cover which of two interstitials gets
 * picked, when summed ad revenue is reported, how a country-keyed list of ad unit ids is read, how
 * Adjust events are shaped, how MAX ads map onto the SDK's Ad model, how load retries back off,
 * and when YF and Umeng events are held or sent. Much of this runs through process-wide state:
 * static flags of SdkXCore reached by reflection, the default locale, the remote values map and
 * the event lists kept by Adjust, YFDataAgent and MobclickAgent. Several tests therefore put that
 * state back in a finally block. Time-based steps move the main looper forward by hand instead of
 * waiting.
 */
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
import androidx.appcompat.app.AppCompatActivity
import com.applovin.mediation.MaxAdListener
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.analytics.MobclickAgent
import com.ixtafen.sdkx.LaunchAction
import org.junit.Assert.assertFalse
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Listener that ignores every callback, for ads whose events no test checks.
     */
    private val quiet = object : AdListener {
        override fun onAdClosed(ad: Ad) {}
        override fun onAdClicked(ad: Ad) {}
        override fun onAdShown(ad: Ad) {}
        override fun onAdRewarded(ad: Ad) {}
    }

    @Test
    fun aLoadedAdBeatsAnUnloadedOneAndATieGoesToTheSecond() {
        // A set-up FragmentActivity gives the interstitials a host; these ads are only loaded
        // here, not shown.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val a = AppLovinInterstitial(activity, "a", quiet)
        val b = AppLovinInterstitial(activity, "b", quiet)
        // Neither ad is loaded yet, so select falls to its second argument.
        assertSame(b, BaseBannerAd.select(a, b))
        a.loadAd2()
        // idle() runs what loadAd2 posted to the main looper, so a counts as loaded before it is
        // compared.
        shadowOf(Looper.getMainLooper()).idle()
        // Now a is loaded and b is not, so a wins even as the first argument; a null candidate
        // loses to a loaded one.
        assertSame(a, BaseBannerAd.select(a, b))
        assertSame(a, BaseBannerAd.select(null, a))
    }

    @Test
    fun revenueTrackerReportsPastTheThresholdThenStartsAgain() {
        // The tracker keeps its running sum in the .taichi preferences under the key given as its
        // fourth argument.
        val prefs = app.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
        val tracker = RevenueTracker(quiet, app, FirebaseAnalytics.getInstance(app), "sum", "taichi_event", 0.1f)
        val ad = Ad(AdType.INTERSTITIAL, "AppLovin", "u", AdRevenue(0.06, "USD"))
        // The first 0.06 stays under the 0.1 threshold and is stored as the sum.
        tracker.onAdRevenue(ad)
        assertEquals(0.06f, prefs.getFloat("sum", -1f), 1e-6f)
        // 0.06 + 0.06 = 0.12 crosses 0.1, after which the stored sum starts again from 0.
        tracker.onAdRevenue(ad)
        assertEquals(0f, prefs.getFloat("sum", -1f), 1e-6f)
    }

    @Test
    fun adUnitIdsFollowTheCountryAndAreWrittenBack() {
        val locale = Locale.getDefault()
        // The country is read from the default locale, so it is set to US here and put back in
        // finally.
        Locale.setDefault(Locale.US)
        try {
            // The splash id starts empty, so the last assert shows it was written back from the
            // list.
            putConfig("sdkX_splashId", "")
            // Entries are country:ids joined by semicolons; within an entry the second id is the
            // interstitial and the fourth the splash, and the cn entry has only three.
            putConfig("sdkX_initAdUnitIds", "cn:v2,i2,b2;us:v1,i1,b1,s1")
            // With a US locale only the us entry comes back.
            assertEquals(listOf("v1", "i1", "b1", "s1"), getAdUnitIds(app))
            assertEquals("i1", getConfigValue("sdkX_interstitialId"))
            assertEquals("s1", getConfigValue("sdkX_splashId"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun adjustEventsCarryRevenueInUsdAndNamedParameters() {
        // Revenue goes in as the string "1.5"; the partner value uses name@value form and becomes
        // the partner parameter level=3.
        SdkXCore.trackEvent(EventEndPoint.ADJUST, "tok", mapOf("revenue" to "1.5", "partner" to "level@3"))
        // The last recorded Adjust event is the one just sent.
        val event = Adjust.events.last()
        assertEquals("tok", event.eventToken)
        assertEquals(1.5, event.revenue!!, 1e-9)
        assertEquals("USD", event.currency)
        assertEquals(mapOf("level" to "3"), event.partnerParameters)
    }

    @Test
    fun toAdRenamesNetworksFoldsRewardedInterstitialAndDropsZeroRevenue() {
        // A MaxAd with unit id u whose network name is the only overridden member.
        fun maxAd(network: String, format: MaxAdFormat) = object : MaxAd("u", format) {
            override fun getNetworkName() = network
        }
        // Pangle is reported as toutiao, a rewarded interstitial counts as a plain INTERSTITIAL,
        // and zero revenue yields a null revenue.
        val pangle = maxAd("Pangle", MaxAdFormat.REWARDED_INTERSTITIAL).toAd(0.0)
        assertEquals(AdType.INTERSTITIAL, pangle.type)
        assertEquals("toutiao", pangle.networkName)
        assertNull(pangle.revenue)
        // Unity Ads is lower-cased without its space, REWARDED maps to VIDEO, and 0.3 revenue is
        // kept.
        val unity = maxAd("Unity Ads", MaxAdFormat.REWARDED).toAd(0.3)
        assertEquals("unityads" to AdType.VIDEO, unity.networkName to unity.type)
        assertEquals(0.3, unity.revenue!!.value, 1e-9)
        // A network without a rename passes through as is, and toAd() also works without a revenue
        // argument.
        assertEquals("Vungle", maxAd("Vungle", MaxAdFormat.BANNER).toAd().networkName)
        // the retry delay doubles only for these two load errors
        assertEquals(listOf(2, 2, 1), listOf(-2051, -1001, 204).map { getErrorType(MaxError(it, "")) })
    }

    @Test
    fun remoteParamsReadEmptyWithoutAFirebaseAppIdAndAnEmptyEcpmLayerSkipsTheSplashOnce() {
        // The server side holds a layer for videoEcpmLayers, yet getOnlineParam must read empty,
        // and that empty layer list is what sets the skip flag.
        FirebaseRemoteConfig.remoteValues["videoEcpmLayers"] = "[\"1.5:layer\"]"
        try {
            // Cleared first so the assert shows that initSdk itself set it.
            AdsComponent2.isSkipSplashOnce = false
            SdkXCore.initSdk(app)
            // the shipped google_app_id is a placeholder, so Firebase never starts
            assertEquals("", SdkXCore.getOnlineParam("videoEcpmLayers"))
            assertTrue(AdsComponent2.isSkipSplashOnce)
        } finally {
            FirebaseRemoteConfig.remoteValues.clear()
        }
    }

    @Test
    fun loadRetriesWaitTwoToTheNSecondsDoubledForNetworkErrorsCappedAndResetByALoad() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var loads = 0
        // Overriding loadAd2 counts each retry instead of starting a real load.
        val ad = object : AppLovinInterstitial(activity, "inter", quiet) { override fun loadAd2() { loads++ } }
        // Reflection reaches the private MAX interstitial and then the listener field on its
        // superclass, so load results can be fed in directly.
        val max = AppLovinInterstitial::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(ad)
        val listener = max.javaClass.superclass.getDeclaredField("listener").apply { isAccessible = true }.get(max) as MaxAdListener
        val looper = shadowOf(Looper.getMainLooper())
        // The retry comes at the delay plus under 2 s of jitter.
        fun failThenRetryAfter(code: Int, seconds: Long) {
            val before = loads
            listener.onAdLoadFailed("inter", MaxError(code, ""))
            // One millisecond before the delay no retry may have run; the further 2001 ms covers
            // all jitter, after which exactly one must have run.
            looper.idleFor(Duration.ofMillis(seconds * 1000 - 1))
            assertEquals(before, loads)
            looper.idleFor(Duration.ofMillis(2001))
            assertEquals(before + 1, loads)
        }
        // The first failure waits 2^2 = 4 s; 204 is not one of the doubled codes.
        failThenRetryAfter(204, 4)
        // The second waits 2^3 = 8 s, doubled to 16 because -1001 is one of the doubled codes.
        failThenRetryAfter(-1001, 16)
        // Later 204 failures wait 16, 32 and 64 s; the repeated 64 shows the cap.
        listOf(16L, 32L, 64L, 64L).forEach { failThenRetryAfter(204, it) }
        // A successful load resets the count, so -2051 waits 2^2 = 4 s doubled to 8.
        listener.onAdLoaded(MaxAd("inter", MaxAdFormat.INTERSTITIAL))
        failThenRetryAfter(-2051, 8)
    }

    @Test
    fun yfEventsWaitForTheDataAgentAndGoOutWhenTheLaunchCompletes() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SdkXCore.initSdk(app)
        // needsPolicyAccept is a private static flag; finally clears it so later tests start
        // without consent pending.
        val consentPending = SdkXCore::class.java.getDeclaredField("needsPolicyAccept").apply { isAccessible = true }
        // With the data agent marked not ready, the YF event is held back instead of sent.
        dataAgentReady = false
        SdkXCore.trackEvent(EventEndPoint.YF, "held_for_agent", null)
        assertFalse("held_for_agent" in YFDataAgent.events)
        // with the MAX consent pending at start, the agent starts when the launch chain ends
        consentPending.set(null, true)
        try {
            // A launch chain with only the permission check; its end, run on the main looper,
            // starts the agent and sends the held event.
            SdkXCore.launchFlow(activity, listOf(LaunchAction.CHECK_PERMISSIONS)) { _, _ -> }
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("held_for_agent" in YFDataAgent.events)
        } finally {
            consentPending.set(null, false)
        }
    }

    @Test
    fun umengEventsWaitForUmengAndAreDroppedWithoutAnUmengId() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SdkXCore.initSdk(app)
        // Opens a private static flag of SdkXCore so the test can set it.
        fun flag(name: String) = SdkXCore::class.java.getDeclaredField(name).apply { isAccessible = true }
        // Umeng not started, no policy flow begun and no Umeng id yet.
        flag("umengReady").set(null, false)
        flag("policyFlowStarted").set(null, false)
        flag("umengIdReady").set(null, false)
        // Sent while there is no Umeng id, so it is dropped rather than held.
        SdkXCore.trackEvent(EventEndPoint.UMENG, "no_umeng_id", null)
        flag("umengIdReady").set(null, true)
        // With the id ready, this event waits until Umeng starts.
        SdkXCore.trackEvent(EventEndPoint.UMENG, "held_for_umeng", null)
        assertFalse("held_for_umeng" in MobclickAgent.events)
        // the launch chain's end starts Umeng and sends what waited; the dropped event never goes
        SdkXCore.launchFlow(activity, listOf(LaunchAction.CHECK_PERMISSIONS)) { _, _ -> }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("held_for_umeng" in MobclickAgent.events)
        assertFalse("no_umeng_id" in MobclickAgent.events)
    }
}
