/*
 * Wraps a SharedPreferences instance so that typed reads fall back to the caller's default instead
 * of throwing. getInt, getLong and getString all go through readValue, which checks that the key
 * exists, runs a typed lambda and casts the result back. Writes go straight through the raw editor
 * returned by edit().
 */
package com.ixtafen.config.shared_preferences

import android.content.SharedPreferences

class SafePrefs(instance: SharedPreferences) {
    private val prefs = instance

    fun hasKey(key: String): Boolean {
        return prefs.contains(key)
    }

    fun edit(): SharedPreferences.Editor {
        return prefs.edit()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return readValue(key, defaultValue) { sp, k, value ->
            sp.getInt(k, (value as Number).toInt())
        } as Int
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return readValue(key, defaultValue) { sp, k, value ->
            sp.getLong(k, (value as Number).toLong())
        } as Long
    }

    fun getString(key: String, defValue: String): String {
        return readValue(key, defValue) { sp, k, value ->
            sp.getString(k, value as String) ?: value
        } as String
    }

    // Keeps the given value when the key is missing or reading it fails
    fun readValue(key: String, value: Any?, call: (sp: SharedPreferences, key: String, value: Any?) -> Any?): Any? {
        var defaultValue = value
        if (prefs.contains(key)) {
            try {
                // If the stored value has another type, the typed getter throws ClassCastException
                // and the default is kept. For example, "5" stored as a String makes getInt(key,
                // 0) return 0.
                defaultValue = call(prefs, key, defaultValue)
            } catch (_: Exception) {
            }
        }
        return defaultValue
    }
}
