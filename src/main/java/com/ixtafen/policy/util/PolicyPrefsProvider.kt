/*
 * Opens the policy SDK's private preferences file "ew_policy" each time it is asked.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The policy SDK's preferences file.
 */
internal object PolicyPrefsProvider {
    const val FILE_NAME = "ew_policy"

    fun get(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
}
