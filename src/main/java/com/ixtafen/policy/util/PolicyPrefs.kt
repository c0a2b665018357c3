package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.config.shared_preferences.SafePrefs

/**
 * Typed reads of the policy preferences file; a stored value of another type reads as the default.
 */
internal object PolicyPrefs {

    fun preferences(context: Context): SafePrefs = SafePrefs(PolicyPrefsProvider.get(context))

    fun getLong(context: Context, key: String, def: Long): Long = preferences(context).getLong(key, def)

    fun getInt(context: Context, key: String, def: Int): Int = preferences(context).getInt(key, def)

    fun getBoolean(context: Context, key: String, def: Boolean): Boolean =
        preferences(context).readValue(key, def) { sp, k, v -> sp.getBoolean(k, v as Boolean) } as Boolean
}
