package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.style.URLSpan
import android.view.View

/**
 * A link that opens its URL with ACTION_VIEW and ignores a URL nothing can open. With [inApp] the
 * intent is limited to this app, for the `ew://<package>` links of the Google Play text.
 */
class SafeURLSpan(url: String, private val inApp: Boolean) : URLSpan(url) {

    override fun onClick(widget: View) {
        val context = widget.context
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (inApp) intent.setPackage(context.packageName)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
