/*
 * Holds a config value as a string and parses it on demand into the requested type. When the
 * source is STATIC and there is no text, each read returns a zero-like default instead of parsing.
 * A malformed number is rethrown as IllegalArgumentException naming the value and the target type.
 */
package app.config

import com.ixtafen.config.EwConfigSDK

internal class StringConfigValue(private var source: EwConfigSDK.ValueSource, value: String?, fallbackValue: String? = null) : FallbackConfigValue() {
    companion object


    /**
     * Uses value when it is non-empty or when there is no fallback. For example, value "" with
     * fallback "5" gives "5", and value null with no fallback stays null.
     */
    private val rawValue: String? = if (value?.isNotEmpty() == true || fallbackValue == null) {
        value
    } else {
        fallbackValue
    }

    /**
     * Reads through getString(), so a linked fallback's text is the one parsed, and surrounding
     * whitespace is removed: " 42 " reads as 42.
     */
    private val trimmedValue: String
        get() = getString().trim()

    override fun readBoolean(): Boolean {
        if (source == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return false
        }
        val stringValue = trimmedValue
        try {
            // Kotlin's toBoolean() gives true only for "true" in any letter case; any other text,
            // including "1", gives false.
            return stringValue.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("[Value: %s] cannot be converted to a %s.".format(stringValue, "boolean"), e)
        }
    }

    override fun readDouble(): Double {
        if (source == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0.0
        }
        val stringValue = trimmedValue
        try {
            return stringValue.toDouble()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("[Value: %s] cannot be converted to a %s.".format(stringValue, "double"), e)
        }
    }

    override fun readFloat(): Float {
        if (source == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0.0f
        }
        val stringValue = trimmedValue
        try {
            return stringValue.toFloat()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("[Value: %s] cannot be converted to a %s.".format(stringValue, "float"), e)
        }
    }

    override fun readInt(): Int {
        if (source == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0
        }
        val stringValue = trimmedValue
        // A null or empty value from a non-STATIC source arrives here as "" and fails to parse, so
        // the read throws IllegalArgumentException.
        try {
            return stringValue.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("[Value: %s] cannot be converted to a %s.".format(stringValue, "int"), e)
        }
    }

    override fun readLong(): Long {
        if (source == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return 0
        }
        val stringValue = trimmedValue
        try {
            return stringValue.toLong()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("[Value: %s] cannot be converted to a %s.".format(stringValue, "long"), e)
        }
    }

    override fun readString(): String {
        if (source == EwConfigSDK.ValueSource.STATIC && rawValue.isNullOrEmpty()) {
            return ""
        }
        return rawValue ?: ""
    }

    override fun readSource(): EwConfigSDK.ValueSource {
        return source
    }

    /**
     * Changes the source used by readSource() and by the STATIC empty-value defaults in every read
     * method.
     */
    fun updateSource(source: EwConfigSDK.ValueSource) {
        this.source = source
    }

    override fun toString(): String {
        return getString()
    }
}
