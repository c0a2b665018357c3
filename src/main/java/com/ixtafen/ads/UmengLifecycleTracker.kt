/*
 * Reports each activity's resume and pause to Umeng analytics, so session timing follows the
 * activity lifecycle.
 */
package com.ixtafen.ads

import android.app.Activity
import com.umeng.analytics.MobclickAgent

class UmengLifecycleTracker : ActivityLifecycleAdapter() {
    override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
    }
}
