package com.ixtafen.dialog.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import app.ixtafen.ClassUtils

/**
 * Click guard, class probe and store link of the rate dialog.
 */
object RateHelper {
    private var lastClickTime = 0L

    /**
     * True for a click within 500 ms of the one before, which is then ignored.
     */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = lastClickTime != 0L && now - lastClickTime < 500
        lastClickTime = now
        return fast
    }

    fun isClassPresent(name: String): Boolean = ClassUtils.isClassPresent(name)

    /**
     * Opens the app's store page, in the store app if there is one, else in the browser.
     */
    fun openStore(activity: FragmentActivity) {
        val id = activity.packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}
