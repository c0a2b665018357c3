package util

import android.content.Context
import com.ixtafen.pool.StatePool

/**
 * Developer properties: `gproperty.<name>` is read from the system property `debug.gproperty.<name>`
 * (set with `adb shell setprop`); unset reads as null.
 */
object Gproperty {
    @JvmStatic
    fun read(context: Context, key: String): String? =
        StatePool.getState("debug.$key").getString()?.takeIf { it.isNotEmpty() }
}
