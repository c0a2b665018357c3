/*
 * Records a system shutdown broadcast by storing true under "shutdown"; other actions and a null
 * context are ignored.
 */
package com.ixtafen.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.prefs.PrefsHelper

open class ShutdownReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        if (Intent.ACTION_SHUTDOWN == intent?.action) {
            PrefsHelper.putDefault("shutdown", true)
        }
    }
}
