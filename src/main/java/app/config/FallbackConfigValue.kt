/*
 * Implements every ConfigValue getter by asking a linked fallback value first and, when none is
 * linked, the subclass's protected read method, so subclasses supply only raw reads. The getters
 * are final, so no subclass can change that order.
 */
package app.config

import com.ixtafen.config.EwConfigSDK

abstract class FallbackConfigValue : ConfigValue() {

    /**
     * When non-null, all seven getters return this value's answer instead of this object's own
     * read methods.
     */
    private var fallback: FallbackConfigValue? = null

    private var fromRemote: Boolean = false

    private var source: EwConfigSDK.ValueSource = EwConfigSDK.ValueSource.LOCAL_SAVED

    protected abstract fun readBoolean(): Boolean
    protected abstract fun readDouble(): Double
    protected abstract fun readFloat(): Float
    protected abstract fun readInt(): Int
    protected abstract fun readLong(): Long
    protected abstract fun readString(): String
    protected abstract fun readSource(): EwConfigSDK.ValueSource

    final override fun getBoolean(): Boolean {
        return fallback?.getBoolean() ?: readBoolean()
    }

    final override fun getDouble(): Double {
        return fallback?.getDouble() ?: readDouble()
    }

    final override fun getFloat(): Float {
        return fallback?.getFloat() ?: readFloat()
    }

    final override fun getInt(): Int {
        return fallback?.getInt() ?: readInt()
    }

    final override fun getLong(): Long {
        return fallback?.getLong() ?: readLong()
    }

    final override fun getString(): String {
        return fallback?.getString() ?: readString()
    }

    final override fun getSource(): EwConfigSDK.ValueSource {
        return fallback?.getSource() ?: readSource()
    }

    /**
     * Unlinks the fallback and returns it, so later getters fall through to the read methods;
     * returns null if no fallback was linked.
     */
    fun detachFallback(): FallbackConfigValue? {
        val value = fallback
        fallback = null
        return value
    }

    fun setFromRemote(fromRemote: Boolean) {
        this.fromRemote = fromRemote
    }

    fun setSource(source: EwConfigSDK.ValueSource) {
        this.source = source
    }
}
