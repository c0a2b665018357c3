package com.ixtafen.config.platform

import android.app.Application
import app.config.ConfigValue
import app.config.FallbackConfigValue
import listener.ConfigListener
import app.events.ObserverSet
import app.version.SourceGate
import com.ixtafen.event.EwEventSDK

/**
 * Remote Config Source Interface
 * Providers: Firebase, Yifan Remote Config, Umeng CConfig
 */
abstract class BaseConfigSource {
    /**
     * Starts at 3. The sources shown set 1 on initialize and 2 once their params are loaded;
     * EmptyConfigSource keeps 3.
     */
    var sourcePriority: Int = 3
    private var application: Application? = null

    abstract fun getSourceName(): String
    abstract fun getDataName(): String

    open fun initialize(application: Application, listeners: ObserverSet<ConfigListener>) {
        this.application = application
    }
    abstract fun applyValue(key: String, value: ConfigValue, allowAbTest: Boolean)

    /**
     * @param key Parameter key
     * @return Configuration value
     */
    abstract fun getValue2(key: String): FallbackConfigValue?

    /**
     * Get Boolean value from config
     */
    abstract fun getBoolean(key: String): Boolean?

    /**
     * Set A/B test user property
     * @param propertyName Property name
     * @param propertyValue Property value
     */
    protected fun setAbTestProperty(
        propertyName: String,
        propertyValue: String,
        allowAbTest: Boolean,
        multiAbTestValue: String?
    ) {
        // Does nothing until initialize has stored the application.
        val app = application ?: return
        if (!SourceGate.isAllowed()) return
        // Writes only when the value differs from the stored user property, so repeating the same
        // value sends nothing, including the abtest properties.
        if (propertyValue != EwEventSDK.getUserProperty(propertyName)) {
            EwEventSDK.setStringUserProperty(app, propertyName, propertyValue)
            if (allowAbTest) {
                EwEventSDK.yifanPlatform.setUserProperty(app, "abtest", propertyValue)
            }
            // A null or empty multi value leaves abtest_multi untouched.
            if (multiAbTestValue?.isNotEmpty() == true) {
                EwEventSDK.yifanPlatform
                    .setUserProperty(app, "abtest_multi", multiAbTestValue)
            }
        }
    }
}
