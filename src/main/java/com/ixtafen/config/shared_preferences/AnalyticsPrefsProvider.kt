/*
 * Opens the private "ew_analytics" shared preferences file and wraps it in SafePrefs.
 */
package com.ixtafen.config.shared_preferences

import android.content.Context

internal object AnalyticsPrefsProvider {

    fun getAnalyticsPrefs(context: Context): SafePrefs {
        return SafePrefs(context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE))
    }
}
