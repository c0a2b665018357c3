/*
 * A no-op config source: every lookup returns null and applyValue ignores its input, so no values
 * are supplied and no A/B properties are reported.
 */
package com.ixtafen.config.platform

import app.config.ConfigValue
import app.config.FallbackConfigValue

/**
 * Empty Remote Config Source
 * Returns null for all operations
 */
class EmptyConfigSource : BaseConfigSource() {
    override fun getSourceName() = "empty"
    override fun getDataName() = "empty_config_data"
    override fun getValue2(key: String): FallbackConfigValue? = null
    override fun getBoolean(key: String): Boolean? = null
    override fun applyValue(
        key: String,
        value: ConfigValue,
        allowAbTest: Boolean
    ) {
    }
}
