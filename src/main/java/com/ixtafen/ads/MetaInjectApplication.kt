package com.ixtafen.ads

import android.app.Application
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.os.Bundle

/**
 * The application as the data agent reads it: its manifest meta-data with APP_STORE set to the
 * channel, for manifests that have none.
 */
internal class MetaInjectApplication(base: Application) : ContextWrapper(base) {
    override fun getApplicationInfo(): ApplicationInfo = ApplicationInfo(super.getApplicationInfo()).apply {
        metaData = Bundle(metaData ?: Bundle()).apply { putString("APP_STORE", channel) }
    }
}
