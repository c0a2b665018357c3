/*
 * Caches one preference value, typed by the runtime class of its current value. The first get
 * loads the stored value, or writes the default when the key is absent; later gets return the
 * cache. set writes through to preferences and updates the cache.
 */
package prefs

import android.content.Context
import com.ixtafen.policy.util.PolicyPrefsProvider
import org.json.JSONArray
import org.json.JSONObject

internal class PreferenceValue(
    private val context: Context,
    private val spName: String,
    private var value: Any?,
    private val defaultProvider: (() -> Any?)? = null
) {

    /**
     * Turns true after the first read or write, after which resolve no longer touches preferences.
     */
    private var loaded = false

    // Reads the stored value once; when nothing is stored yet, stores the default instead.
    private fun resolve(default: Any?): Any? {
        var v = default
        if (!loaded) {
            val preferences = PolicyPrefsProvider.get(context)
            if (preferences.contains(spName)) {
                // The getter is picked from the default's runtime type, so a Long default reads
                // with getLong; other types keep the default.
                v = when (default) {
                    is Int -> preferences.getInt(spName, 0)
                    is Boolean -> preferences.getBoolean(spName, true)
                    is Float -> preferences.getFloat(spName, 0f)
                    is Long -> preferences.getLong(spName, 0L)
                    is String -> preferences.getString(spName, "")
                    is JSONObject -> JSONObject(preferences.getString(spName, ""))
                    is JSONArray -> JSONArray(preferences.getString(spName, ""))
                    else -> v
                }
            } else {
                // A provider result wins over the passed default; a null provider result falls
                // back to it.
                v = defaultProvider?.invoke() ?: default
                val edit = preferences.edit()
                when (v) {
                    is Int -> edit.putInt(spName, v)
                    is Boolean -> edit.putBoolean(spName, v)
                    is Float -> edit.putFloat(spName, v)
                    is Long -> edit.putLong(spName, v)
                    is String -> edit.putString(spName, v)
                }
                edit.apply()
            }
            loaded = true
        }
        return v
    }

    fun <T : Any> get(): T {
        val resolved = resolve(value)
        // Once loaded, resolve returns the cached value itself, so this only changes value on the
        // first read.
        if (resolved != value) {
            value = resolved
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    fun set(newValue: Any?) {
        // The first set writes even when equal, because the stored value may differ from the
        // cache.
        if (newValue != value || !loaded) {
            loaded = true
            val editor = PolicyPrefsProvider.get(context).edit()
            when (newValue) {
                is Int -> editor.putInt(spName, newValue)
                is Boolean -> editor.putBoolean(spName, newValue)
                is Float -> editor.putFloat(spName, newValue)
                is Long -> editor.putLong(spName, newValue)
                is String -> editor.putString(spName, newValue)
                is JSONObject -> editor.putString(spName, newValue.toString())
                is JSONArray -> editor.putString(spName, newValue.toString())
            }
            editor.apply()
            value = newValue
        }
    }

}
