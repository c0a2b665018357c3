/*
 * Keeps per-parameter A/B test descriptors parsed from the "params_config" JSON, resolves values
 * through condition filters, and reports the chosen variant as user properties. loadParams fills
 * abTests and multiAbTestJson. getValue2 tries a matching filter first and otherwise falls back to
 * the subclass's fetchRemoteValue. applyValue looks up the target key of a remote value, resolves
 * that key through the same lookup order, and passes the result to setAbTestProperty. Until
 * loadParams has run, abTests is empty, so getBoolean returns null and applyValue does nothing.
 */
package com.ixtafen.config.platform

import app.config.ConfigValue
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import app.debug.DebugLog
import params.JsonHelper
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.ConfigSource
import com.ixtafen.config.core.DefaultConfigLoader
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import org.json.JSONObject
import java.util.HashMap

abstract class AbTestConfigSource : BaseConfigSource() {

    /**
     * Descriptors keyed by parameter name. loadParams adds or overwrites entries but never removes
     * them, so a key dropped from a later config keeps its old descriptor.
     */
    private val abTests = HashMap<String, JsonHelper>()
    /**
     * Replaced on every successful parse, and becomes null when the config has no "multi_abTest"
     * object.
     */
    private var multiAbTestJson: JSONObject? = null

    /**
     * Get Boolean value from config
     */
    override fun getBoolean(key: String): Boolean? {
        // Null when the key has no descriptor.
        return abTests[key]?.let { it.getBooleanValue() }
    }

    /**
     * Apply remote config value with A/B testing logic
     * @param key Parameter key
     * @param value Configuration value
     */

    override fun applyValue(
        key: String,
        value: ConfigValue,
        allowAbTest: Boolean
    ) {
        // Only values whose source is REMOTE trigger reporting. Sources are compared by their
        // underlying value.
        if (value.getSource().value != EwConfigSDK.ValueSource.REMOTE.value) return
        val abTest = abTests[key] ?: return
        val targetKey = abTest.getTargetKey() ?: return
        // A descriptor whose target key is the parameter itself is ignored.
        if (targetKey == key) {
            return
        }
        // ConfigSource.getDebugOverride wins over this source's own lookup, the same order loadParams uses.
        val fallbackValue = ConfigSource.getDebugOverride(targetKey) ?: getValue2(targetKey)
        // Reported only when the target value is non-empty and either allowAbTest is true or the
        // descriptor is not fallback-only.
        fallbackValue?.getString()?.let { targetValue ->
            if (targetValue.isNotEmpty() && (allowAbTest || !abTest.isFallbackOnly())) {
                val temp = multiAbTestJson
                val sb = StringBuilder()
                // The multi string is built only when multiAbTestJson lists targetKey. It starts
                // with targetValue, then appends each other key's current user property when that
                // property starts with the configured prefix. For example, with target "B" and
                // {"exp2":"v"} where user property exp2 is "v3", the result is "B,v3".
                if (temp != null && temp.has(targetKey)) {
                    sb.append(targetValue)
                    temp.keys().forEach { key ->
                        if (key != targetKey) {
                            val keyValue = temp.optString(key)
                            EwEventSDK.getUserProperty(key)?.let { localValue ->
                                if (localValue.startsWith(keyValue)) {
                                    sb.append(',').append(localValue)
                                }
                            }
                        }
                    }
                }
                // isUserProperty fills the allowAbTest parameter, which decides whether the
                // "abtest" property is also set. An empty string means abtest_multi is not sent.
                setAbTestProperty(targetKey, targetValue, abTest.isUserProperty(), sb.toString())
            }

        }
    }


    /**
     * Get value from condition filters
     * @param key Parameter key
     * @return Filtered value or null if no match
     */
    private fun findConditionValue(key: String): String? {
        // With no remote descriptor, the default params supply the filters.
        val abTest = abTests[key] ?: DefaultConfigLoader.getDefaultParams()[key]
        abTest?.getFilters()?.forEach { filter ->
            val filterName = filter.first
            val filterValue = filter.second
            // The first filter whose StatePool flag ("$ft_" plus the filter name) is true wins, so
            // filter order decides the result.
            if (StatePool.getBoolean("\$ft_" + filterName)) {
                DebugLog.log("参数${key}匹配过滤器[$filterName]成功，值=$filterValue")
                return filterValue
            }
        }
        return null
    }

    /**
     * Fetch remote value by key
     * @param key Parameter key
     * @return Configuration value
     */
    abstract fun fetchRemoteValue(key: String): FallbackConfigValue?

    final override fun getValue2(key: String): FallbackConfigValue? {
        // Declared final so every lookup passes through the condition filters before reaching the
        // subclass.
        val conditionValue = findConditionValue(key)
        return if (conditionValue != null) {
            StringConfigValue(EwConfigSDK.ValueSource.CONDITION, conditionValue)
        } else {
            fetchRemoteValue(key)
        }
    }

    /**
     * Load A/B test parameters from remote config
     */
    protected fun loadParams() {
        // The debug override takes precedence over the source's own value.
        val fallbackValue = ConfigSource.getDebugOverride("params_config") ?: getValue2("params_config")
        fallbackValue?.getString()?.let { value ->
            if (value.isNotEmpty()) {
                val json = try {
                    JSONObject(value)
                } catch (e: Exception) {
                    // Malformed JSON leaves the previously loaded descriptors untouched.
                    return
                }
                multiAbTestJson = json.optJSONObject("multi_abTest")
                // Every top-level key whose value is a JSON object becomes a descriptor, including
                // "multi_abTest" itself.
                json.keys().forEach { key ->
                    val item = json.optJSONObject(key)
                    item?.let { abTests[key] = JsonHelper.fromJson(it) }
                }
            }
        }
    }
}
