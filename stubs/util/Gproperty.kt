/*
 * Stand-in for the developer-property library (`util.Gproperty`) that billing reads for
 * "gproperty.billing". This build has no developer properties: every key reads as unset, so no
 * property can override the purchase state.
 */
package util

import android.content.Context

object Gproperty {
    @JvmStatic
    fun read(context: Context, key: String): String? = null
}
