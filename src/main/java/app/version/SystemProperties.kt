package app.version

import com.ixtafen.pool.StatePool

/**
 * Android system properties (settable with `adb shell setprop`), read through the state pool,
 * which loads "debug." keys from them afresh on each read.
 */
object SystemProperties {

    @JvmStatic
    fun getString(key: String): String? = StatePool.getState(key).getString()

    /** True only for the text "true" (any case). */
    @JvmStatic
    fun getBoolean(key: String): Boolean = StatePool.getState(key).getBoolean() == true
}
