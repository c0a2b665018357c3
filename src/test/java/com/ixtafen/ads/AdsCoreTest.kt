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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsCoreTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun initSdkSendsTheAppLovinBroadcast() {
        val app = RuntimeEnvironment.getApplication()
        var received = false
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
        // The policy SDK's state outlives a test; start from the fresh prefs.
        AuthStateManager.stateHolder().copyFrom(PolicyStateRecord(app, "policy_state"))
        AuthStateManager.setMode(EwPolicySDK.AuthMode.UnAuth)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SdkXCore.initSdk(app)
        var outcome: Pair<LaunchAction, Boolean>? = null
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
        AdsComponent2.showAd(AdType.INTERSTITIAL) { result = it }
        idle()
        assertEquals(AdResult.COMPLETE, result)
        assertEquals(AdType.INTERSTITIAL, revenues.single().type)
        assertEquals(0.002, revenues.single().revenue!!.value, 1e-9)
        AdsComponent2.showAd(AdType.VIDEO) { result = it }
        idle()
        assertEquals(AdResult.REWARD, result)
    }
}
