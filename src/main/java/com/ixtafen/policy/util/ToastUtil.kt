/*
 * Shows a short toast whose view is inflated from ew_policy_toast and carries the given string.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.ixtafen.policy.R

/**
 * Short toast in the SDK's own look (layout ew_policy_toast).
 */
object ToastUtil {

    fun show(context: Context, @StringRes resId: Int) {
        // The layout's root must be a TextView, or this cast throws.
        val view = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        view.setText(resId)
        @Suppress("DEPRECATION")
        Toast(context.applicationContext).apply {
            duration = Toast.LENGTH_SHORT
            this.view = view
        }.show()
    }
}
