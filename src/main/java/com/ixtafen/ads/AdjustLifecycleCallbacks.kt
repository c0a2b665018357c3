/*
 * Forwards every activity pause and resume to Adjust.onPause and Adjust.onResume; other lifecycle
 * events fall back to the adapter's no-op defaults.
 */
package com.ixtafen.ads

import android.app.Activity
import com.adjust.sdk.Adjust

class AdjustLifecycleCallbacks : ActivityLifecycleAdapter() {

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }

    override fun onActivityResumed(activity: Activity) {
        Adjust.onResume()
    }
}
