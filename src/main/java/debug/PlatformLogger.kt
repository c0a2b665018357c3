/*
 * Holds an optional debug logger and turns analytics platform bitmasks into readable labels. Each
 * label is cached by mask value. Log output is dropped while no logger is set.
 */
package debug

import com.ixtafen.debugger.util.DebugLogger
import com.ixtafen.event.EwEventSDK

object PlatformLogger {
    var logger: DebugLogger? = null

    fun log(msg: String, vararg outs: Any?) {
        logger?.info(msg, *outs)
    }


    /**
     * Returns this object only when a logger exists and has an active printer, so callers can
     * chain with ?.
     */
    fun checkReady(): PlatformLogger? {
        return if (logger != null && logger!!.getActivePrinter() != null) this else null
    }

    private val platformMap: MutableMap<Int, String> = HashMap(8)


    /**
     * Example: a mask with the firebase and umeng bits gives "平台:[firebase,友盟]". A zero mask gives
     * "平台:[]". The trailing comma is stripped before the bracket is closed.
     */
    fun describePlatforms(platforms: Int): String {
        var s: String? = platformMap.get(platforms)
        if (s == null) {
            val sb: StringBuilder = StringBuilder("平台:[")
            if (platforms and EwEventSDK.firebasePlatform.value != 0) {
                sb.append("firebase,")
            }
            if (platforms and EwEventSDK.umengPlatform.value != 0) {
                sb.append("友盟,")
            }
            if (platforms and EwEventSDK.yifanPlatform.value != 0) {
                sb.append("一帆")
            }
            s = sb.toString().removeSuffix(",") + "]"
            platformMap.put(platforms, s)
        }
        return s!!
    }
}
