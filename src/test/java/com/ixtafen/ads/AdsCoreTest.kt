/*
 * Tests the ads SDK core on a bare Application, without the app's start chain. SdkXCore is checked
 * for its start broadcast, the privacy launch flow, the feedback dialog, event and property
 * routing, and the unique id. AdsComponent2 is checked for interstitials, videos, banners, splash,
 * native ads, backup ads and revenue tracking. AdsComponent2 and the policy state are JVM-wide, so
 * the helpers reset what a test relies on: adsBuiltWith clears the disabled ad types and re-inits
 * with one extra unit, dropBackupAds puts the backup and feature fields back, and
 * startedWithPolicyNotAgreed reloads fresh policy prefs. Config is set through putConfig before
 * init, and main-looper work runs only when idle is called.
 */
package com.ixtafen.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.util.AuthStateManager
import com.ixtafen.sdkx.LaunchAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import prefs.PolicyStateRecord
import feedback.ui.FeedbackDialog
import com.ixtafen.policy.R as PolicyR
import org.junit.Assert.assertTrue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adjust.sdk.Adjust
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.ixtafen.sdkx.NativeAdParams
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.proxy.base.ProxyBuilder
import com.ixtafen.sdkx.EventEndPoint
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
// The SDK alone, without the app's start chain.
@Config(application = android.app.Application::class)
class AdsCoreTest {
    /**
     * Runs every main-looper task that is due now, including tasks those tasks post.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * recorder fills this list in arrival order, as shown:type and closed:type only.
     */
    private val seen = mutableListOf<String>()
    private val recorder = object : AdListener {
        override fun onAdClosed(ad: Ad) { seen += "closed:${ad.type}" }
        override fun onAdClicked(ad: Ad) {}
        override fun onAdShown(ad: Ad) { seen += "shown:${ad.type}" }
        override fun onAdRewarded(ad: Ad) {}
    }

    /** Builds the ads with one more unit configured, reporting to [recorder]. */
    private fun adsBuiltWith(key: String, unit: String, feature: String = ""): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The component is JVM-wide: a type the app's launch disabled in an earlier test is allowed again.
        (AdsComponent2::class.java.getDeclaredField("disabledAdTypes").apply { isAccessible = true }.get(null) as MutableSet<*>).clear()
        // The extra unit is put into the config before initWithFeature, so the build sees it
        // alongside units set by earlier tests.
        putConfig(key, unit)
        AdsComponent2.setAdListener(recorder)
        AdsComponent2.initWithFeature(activity, feature)
        idle()
        return activity
    }

    /** Puts the JVM-wide component back without a feature mode, double loading or backup ads. */
    private fun dropBackupAds() {
        // Clearing remoteValues drops remote flags that a test added, such as isDoubleLoadAd. The
        // blank second ids remove the backup units from the config.
        FirebaseRemoteConfig.remoteValues.clear()
        putConfig("sdkX_videoId2", "")
        putConfig("sdkX_interstitialId2", "")
        // Each named static field of AdsComponent2 is set by reflection: the feature and the two
        // backup ads to null, and the three booleans to false.
        mapOf("feature" to null, "videoBackupAd" to null, "interstitialBackupAd" to null, "doubleLoadEnabled" to false,
            "highValueReplacesVideo" to false, "interstitialReplacesNotFill" to false).forEach { (name, fresh) ->
            AdsComponent2::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, fresh)
        }
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    private fun startedWithPolicyNotAgreed(): AppCompatActivity {
        val app = RuntimeEnvironment.getApplication()
        // The policy SDK's state outlives a test; start from the fresh prefs.
        AuthStateManager.stateHolder().copyFrom(PolicyStateRecord(app, "policy_state"))
        // With the UnAuth mode and the fresh state, the launch flow has no stored agreement, so it
        // shows the privacy dialog.
        AuthStateManager.setMode(EwPolicySDK.AuthMode.UnAuth)
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also { SdkXCore.initSdk(app) }
    }

    @Test
    fun initSdkSendsTheAppLovinBroadcast() {
        val app = RuntimeEnvironment.getApplication()
        var received = false
        // The receiver is registered as not exported. received only turns true once idle delivers
        // the APPLOVIN_INITIALIZED broadcast that initSdk sends.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received = true }
        }, IntentFilter("APPLOVIN_INITIALIZED"), Context.RECEIVER_NOT_EXPORTED)
        SdkXCore.initSdk(app)
        idle()
        assertTrue(received)
    }

    @Test
    fun launchFlowShowsThePrivacyDialogAndAcceptContinues() {
        val app = RuntimeEnvironment.getApplication()
        val activity = startedWithPolicyNotAgreed()
        var outcome: Pair<LaunchAction, Boolean>? = null
        // A null action list is passed. The callback must not fire before the dialog is answered;
        // accepting then reports SHOW_POLICY with true and marks the policy agreed.
        SdkXCore.launchFlow(activity, null) { action, ok -> outcome = action to ok }
        idle()
        assertNull(outcome)
        ShadowDialog.getLatestDialog().findViewById<View>(PolicyR.id.ew_policy_accept).performClick()
        idle()
        assertEquals(LaunchAction.SHOW_POLICY to true, outcome)
        assertTrue(EwPolicySDK.isAgreed(app))
    }

    @Test
    fun showFeedbackOpensTheFeedbackDialogOnTheCurrentActivity() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SdkXCore.initSdk(RuntimeEnvironment.getApplication())
        // currentActivity is set to this activity before the call, and the latest dialog after
        // idling must be a FeedbackDialog.
        currentActivity = activity
        SdkXCore.showFeedback()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is FeedbackDialog)
    }

    @Test
    fun interstitialEndsCompleteWithRevenueToTheAppAndVideoEndsReward() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        putConfig("sdkX_interstitialId", "inter-unit")
        putConfig("sdkX_videoId", "video-unit")
        // Each shown MaxAd reports the amount in standInRevenue. The 0.002 must come back
        // unchanged on the single revenue event, which belongs to the interstitial.
        MaxAd.standInRevenue = 0.002
        val revenues = mutableListOf<Ad>()
        AdsComponent2.setAdListener(object : AdListener {
            override fun onAdRevenue(ad: Ad) { revenues += ad }
            override fun onAdClosed(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onAdShown(ad: Ad) {}
            override fun onAdRewarded(ad: Ad) {}
        })
        // Builds the ads whether or not another test has started the component already.
        AdsComponent2.initWithFeature(activity, "")
        idle()
        assertTrue(AdsComponent2.hasAd(AdType.INTERSTITIAL))
        var result: AdResult? = null
        // The interstitial must end with COMPLETE. The video from video-unit, shown next through
        // the same result variable, must end with REWARD.
        AdsComponent2.showAd(AdType.INTERSTITIAL) { result = it }
        idle()
        assertEquals(AdResult.COMPLETE, result)
        assertEquals(AdType.INTERSTITIAL, revenues.single().type)
        assertEquals(0.002, revenues.single().revenue!!.value, 1e-9)
        AdsComponent2.showAd(AdType.VIDEO) { result = it }
        idle()
        assertEquals(AdResult.REWARD, result)
    }

    @Test
    fun proxyStartRoutesEventsPropertiesAndAStoredUniqueId() {
        val app = RuntimeEnvironment.getApplication()
        ProxyBuilder(app).withAutoInit().init()
        // sdkX is read once per JVM and other tests may read it first, so the core is called by name.
        SdkXCore.trackEvent(EventEndPoint.YF, "level_done", mapOf("level" to 3))
        // YF events and user properties must reach YFDataAgent, and the name of an ADJUST event
        // arrives as the Adjust event token.
        SdkXCore.setUserProperty(EventEndPoint.YF, "tier", "gold")
        SdkXCore.trackEvent(EventEndPoint.ADJUST, "adj_tok", null)
        assertEquals("level_done", YFDataAgent.events.last())
        assertEquals("gold", YFDataAgent.userProperties["tier"])
        assertEquals("adj_tok", Adjust.events.last().eventToken)
        // The unique id must be non-empty and equal to the value stored under sdkx_uniqueId in the
        // .ads prefs.
        val id = SdkXCore.getUniqueId()
        assertTrue(id.isNotEmpty())
        assertEquals(id, app.getSharedPreferences(".ads", Context.MODE_PRIVATE).getString("sdkx_uniqueId", null))
    }

    @Test
    fun launchChainReportsTheFirstActionOrTheDeclinedStep() {
        val activity = startedWithPolicyNotAgreed()
        val outcomes = mutableListOf<Pair<LaunchAction, Boolean>>()
        // Both flows run on the same activity. The first, led by LOGIN, reports LOGIN with true.
        // The second holds SHOW_POLICY, and declining the dialog makes it report SHOW_POLICY with
        // false; nothing is reported for CHECK_PERMISSIONS.
        SdkXCore.launchFlow(activity, listOf(LaunchAction.LOGIN, LaunchAction.CHECK_PERMISSIONS)) { a, ok -> outcomes += a to ok }
        SdkXCore.launchFlow(activity, listOf(LaunchAction.CHECK_PERMISSIONS, LaunchAction.SHOW_POLICY)) { a, ok -> outcomes += a to ok }
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(PolicyR.id.ew_policy_disagree).performClick()
        idle()
        // Disagreeing may bring up a further dialog; the ?. clicks exit only if the latest dialog
        // has that view.
        ShadowDialog.getLatestDialog().findViewById<View>(PolicyR.id.ew_policy_exit)?.performClick()
        idle()
        assertEquals(listOf(LaunchAction.LOGIN to true, LaunchAction.SHOW_POLICY to false), outcomes)
    }

    @Test
    fun revenueReachesAdjustAndTheThresholdTrackersUnlessTurnedOff() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val taichi = activity.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
        putConfig("sdkX_interstitialId", "inter-unit")
        putConfig("sdkX_adjustId", "adjust-app")
        putConfig("sdkX_ads_revenue_not_track", "") // the app ships "adjust"
        MaxAd.standInRevenue = 0.04
        // Each show re-runs initWithFeature so the changed config is read, then shows one
        // interstitial with no callback.
        val showOnce = {
            AdsComponent2.initWithFeature(activity, "")
            idle()
            AdsComponent2.showAd(AdType.INTERSTITIAL, null)
            idle()
        }
        try {
            // Adjust revenues are counted from the size before the first show, because the list
            // keeps entries added by earlier tests.
            val before = Adjust.adRevenues.size
            showOnce()
            assertEquals(before + 1, Adjust.adRevenues.size)
            // 0.04 stays in the 0.1 sum and passes the 0.01 threshold, which reports and resets.
            assertEquals(0.04f, taichi.getFloat("total", -1f), 1e-6f)
            assertEquals(0f, taichi.getFloat("total001", -1f), 1e-6f)
            // With both trackers turned off, the second show leaves both the Adjust count and the
            // stored total as they were.
            putConfig("sdkX_ads_revenue_not_track", "adjust,taichi")
            showOnce()
            assertEquals(before + 1, Adjust.adRevenues.size)
            assertEquals(0.04f, taichi.getFloat("total", -1f), 1e-6f)
        } finally {
            // The config is put back even if an assertion fails, so later tests see no Adjust id
            // and no trackers turned off.
            putConfig("sdkX_adjustId", "")
            putConfig("sdkX_ads_revenue_not_track", "")
        }
    }

    @Test
    fun bannerShowsAtTheAskedVerticalGravityCentredAndHides() {
        val activity = adsBuiltWith("sdkX_bannerId", "banner-unit")
        currentActivity = activity
        // Only the vertical gravity is asked for. The expected TOP combined with CENTER shows that
        // the banner is centred horizontally in the content frame and is visible.
        AdsComponent2.showBanner(Gravity.TOP)
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val banner = content.children().single { it is MaxAdView }
        assertEquals(Gravity.TOP or Gravity.CENTER, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(View.VISIBLE, banner.visibility)
        // Hiding must detach the banner view from its parent, not only change its visibility.
        AdsComponent2.hideBanner()
        idle()
        assertNull(banner.parent)
    }

    @Test
    fun maxSplashShowsWhenReadyAndALoadWithinThreeSecondsOfAReturnShowsToo() {
        val activity = adsBuiltWith("sdkX_splashId", "splash-unit")
        assertTrue(AdsComponent2.hasAd(AdType.SPLASH))
        // The splash is loaded by the time of the first call, so that call shows it at once. The
        // recorder then expects shown and closed twice, in that order.
        AdsComponent2.showSplashIfReady(true)
        // the shown ad is spent; the reload it starts finishes within the window and shows
        AdsComponent2.showSplashIfReady(true)
        idle()
        assertEquals(listOf("shown:SPLASH", "closed:SPLASH", "shown:SPLASH", "closed:SPLASH"), seen)
    }

    @Test
    fun nativeAdRendersOnceAtItsPlaceThenMovesAndCloses() {
        val activity = adsBuiltWith("sdkX_nativeId", "native-unit")
        AdsComponent2.showNative(NativeAdParams(alignBottom = true, marginVertical = 20))
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The native view sits one level down, inside a container added to the content frame.
        // alignBottom gives BOTTOM combined with CENTER_HORIZONTAL, and marginVertical becomes the
        // bottom margin.
        val view = content.children().filterIsInstance<ViewGroup>().flatMap { it.children() }.single { it is MaxNativeAdView }
        val lp = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL to 20, lp.gravity to lp.bottomMargin)
        // The second call moves the same view rather than rendering a new one. Top alignment with
        // a start margin gives TOP combined with LEFT, and the vertical margin becomes the top
        // margin.
        AdsComponent2.showNative(NativeAdParams(alignBottom = false, marginVertical = 5, marginStart = 8))
        idle()
        assertEquals(Gravity.TOP or Gravity.LEFT to 5, (view.layoutParams as FrameLayout.LayoutParams).let { it.gravity to it.topMargin })
        // Hiding detaches the view. The recorder holds a single shown and a single closed for both
        // placements, so moving the view does not count as a new show.
        AdsComponent2.hideNative()
        idle()
        assertNull(view.parent)
        assertEquals(listOf("shown:NATIVE", "closed:NATIVE"), seen)
    }

    @Test
    fun aReadyBackupAloneIsAnAdToShowWhileThePrimaryReloads() {
        putConfig("sdkX_videoId", "video-unit")
        putConfig("sdkX_videoId2", "video-backup")
        putConfig("sdkX_interstitialId", "inter-unit")
        // double loading on, and no interstitial stands in for a video
        FirebaseRemoteConfig.remoteValues += mapOf("isDoubleLoadAd" to "true",
            "isHighValueInterstitialReplaceVideo" to "false", "isInterstitialReplaceNotFillVideo" to "false")
        MaxAd.standInRevenue = 0.002
        try {
            // The interstitial backup is added through adsBuiltWith with the doubleLoadAd feature,
            // while the video backup id was put into the config directly above.
            adsBuiltWith("sdkX_interstitialId2", "inter-backup", feature = "doubleLoadAd")
            for (type in listOf(AdType.VIDEO, AdType.INTERSTITIAL)) {
                // on a tie the backup shows; it comes back with a lower bid, so the next show spends the primary
                AdsComponent2.showAd(type, null)
                // The revenue is lowered before idling, so the backup's reload reports the lower
                // amount. It is raised again after the second show, so the primary's queued reload
                // reports 0.002.
                MaxAd.standInRevenue = 0.001
                idle()
                AdsComponent2.showAd(type, null)
                MaxAd.standInRevenue = 0.002
                // the primary's reload is still queued; the backup is ready, and showing would pick it
                assertTrue("$type", AdsComponent2.hasAd(type))
                idle()
            }
        } finally {
            // Revenue and the backup setup are put back even on failure, so later tests see one
            // unit per type and no double loading.
            MaxAd.standInRevenue = 0.0
            dropBackupAds()
        }
    }
}
