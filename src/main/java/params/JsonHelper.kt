package params

import org.json.JSONObject

/**
 * One A/B test of the params config ("params_config", or "params" of the raw defaults), read from
 * a JSON object such as
 * `{"booleanValue": true, "targetKey": "t", "fallbackOnly": false, "userProperty": true,
 * "filters": {"vip": "1"}}`; every field is optional.
 */
class JsonHelper private constructor(
    private val booleanValue: Boolean?,
    private val targetKey: String?,
    private val fallbackOnly: Boolean,
    private val userProperty: Boolean,
    private val filters: List<Pair<String, String>>
) {
    /** Whether a remote value that differs from the saved one replaces it; null leaves it to the app. */
    fun getBooleanValue(): Boolean? = booleanValue

    /** The user property this test sets. */
    fun getTargetKey(): String? = targetKey

    /** The property is set only for a key that had no saved value. */
    fun isFallbackOnly(): Boolean = fallbackOnly

    /** The value is also sent to Yifan as "abtest". */
    fun isUserProperty(): Boolean = userProperty

    /** Filter name to value, in the order given. */
    fun getFilters(): List<Pair<String, String>> = filters

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): JsonHelper {
            val filters = ArrayList<Pair<String, String>>()
            json.optJSONObject("filters")?.let { map ->
                for (name in map.keys()) filters.add(name to map.optString(name))
            }
            return JsonHelper(
                if (json.has("booleanValue")) json.optBoolean("booleanValue") else null,
                json.optString("targetKey").takeIf { it.isNotEmpty() },
                json.optBoolean("fallbackOnly"),
                json.optBoolean("userProperty"),
                filters
            )
        }
    }
}
