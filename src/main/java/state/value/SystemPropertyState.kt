/*
 * Reads the Android system property named by the holder's key through reflection on the hidden
 * SystemProperties class and stores its string as pending at level 500. The as-methods parse that
 * string: non-numeric text gives null, and asBoolean is true only for "true" in any case.
 */
package state.value

import com.ixtafen.pool.PoolReader

/** Reads an Android system property and parses it from its string form. */
class SystemPropertyState : StateValue() {
    override fun asBoolean(): Boolean? = (getValue() as? String)?.toBoolean()
    override fun asDouble(): Double? = (getValue() as? String)?.toDoubleOrNull()
    override fun asFloat(): Float?  = (getValue() as? String)?.toFloatOrNull()
    override fun asInteger(): Int?  = (getValue() as? String)?.toIntOrNull()
    override fun asLong(): Long?    = (getValue() as? String)?.toLongOrNull()
    override fun asString(): String? = getValue() as? String

    override fun onLoad() {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val getMethod = clazz.getMethod("get", String::class.java)
            getMethod?.isAccessible = true
            val value = getMethod?.invoke(null, stateHolder.getKey())?.toString()
            setPending(value, 500)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attach(stateValue: PoolReader) {
        super.attach(stateValue)
        stateValue.addFlag(8)
    }
}
