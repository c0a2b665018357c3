package com.ixtafen.sdkx

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * The sdkX core as the SDKs see it. Every member has a default, so the component used before one
 * is injected answers no online value, drops events and properties, and shows nothing.
 */
interface SdkXComponent {

    /** The store channel the app was shipped to. */
    val channel: String
        get() = "Google Play"

    fun getOnlineParam(key: String): String = ""

    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {}

    fun trackEvent(endPoint: EventEndPoint, key: String, map: Map<String, Any?>?) {}

    /**
     * Runs [actions] (SHOW_POLICY when null) in order; [callback] gets the failed action and false,
     * or the first action and true. The default continues at once.
     */
    fun launchFlow(activity: AppCompatActivity, actions: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit) {
        callback(actions?.firstOrNull() ?: LaunchAction.SHOW_POLICY, true)
    }

    fun showRateDialog(activity: Activity, canSkip: Boolean) {}

    fun showRateDialog(activity: Activity, canSkip: Boolean, threshold: Int, callback: ((Int) -> Unit)? = null) {}

    fun showFeedback() {}

    fun showTerms(activity: Activity) {}

    fun showPrivatePolicy(activity: Activity) {}

    fun getUniqueId(): String = ""

    fun checkNetworkAvailable(activity: Activity): Boolean = false

    fun verifyPurchase(purchase: Purchase) {}

    fun hasAdCard(): Boolean = false

    fun showAdCard(eventParams: Map<String, Any?>) {}
}
