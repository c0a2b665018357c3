/*
 * Loads default config values from the raw resource ew_default_config on a background thread. They
 * are exposed as two maps: the config section as strings and the params section as JsonHelper
 * objects. Both maps are built separately and then swapped into volatile fields, so readers see
 * either the previous maps or the newly built ones. Until load has run, both getters return the
 * initial empty maps.
 */
package com.ixtafen.config.core

import android.content.Context
import com.ixtafen.analytics.config.R
import debugger.DebuggerUtils
import params.JsonHelper
import org.json.JSONObject
import java.util.HashMap

/**
 * 默认配置加载器，负责从 raw 资源中读取预设的远程配置默认值。
 */
object DefaultConfigLoader {
    @Volatile private var defaults  = HashMap<String, String>()
    @Volatile private var defaultParams  = HashMap<String, JsonHelper>()

    private fun loadDefaults(context: Context) {
        // A null read returns early and leaves the current maps untouched.
        val content = DebuggerUtils.readRawResource(context, R.raw.ew_default_config) ?: return
        val loaded = HashMap<String, String>()
        val loadedParams = HashMap<String, JsonHelper>()

        try {
            val json = JSONObject(content)
            json.optJSONObject("config")?.let { map ->
                for (key in map.keys()) {
                    // Non-string values, such as numbers or nested objects, are stored in their
                    // toString form.
                    map.opt(key)?.toString()?.let { value ->
                        loaded[key] = value
                    }
                }
            }
            json.optJSONObject("params")?.let { map ->
                for (key in map.keys()) {
                    // Entries that are not JSON objects are skipped.
                    val value = map.optJSONObject(key) ?: continue
                    loadedParams[key] = JsonHelper.fromJson(value)
                }
            }
        } catch (e: Exception) {}
        // A parse failure still reaches this swap, publishing whatever entries were collected
        // before the exception.
        defaults = loaded
        defaultParams = loadedParams
    }

    fun getDefaults(): HashMap<String, String> { return defaults }
    fun getDefaultParams(): HashMap<String, JsonHelper> { return defaultParams }

    fun load(context: Context) {
        // Loading runs on a new thread, so getDefaults may return an empty map
        // until it finishes.
        Thread { loadDefaults(context) }.start()
    }
}
