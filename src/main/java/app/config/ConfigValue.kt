/*
 * Defines a typed config value that can be read as a boolean, a number or a string, together with
 * its source. Equality, hash and text all go through getString(), so two values with the same
 * string are equal even when their types or sources differ.
 */
package app.config

import com.ixtafen.config.EwConfigSDK

abstract class ConfigValue {

    companion object {}

    abstract fun getBoolean(): Boolean
    abstract fun getDouble(): Double
    abstract fun getFloat(): Float
    abstract fun getInt(): Int
    abstract fun getLong(): Long
    abstract fun getString(): String

    abstract fun getSource(): EwConfigSDK.ValueSource

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        return if (other !is ConfigValue) {
            false
        } else getString() == other.getString()
    }

    override fun hashCode(): Int {
        return getString().hashCode()
    }

    override fun toString(): String {
        return getString()
    }
}
