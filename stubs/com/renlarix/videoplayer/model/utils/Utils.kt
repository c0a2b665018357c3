// Stand-in for the renlarix video player's macro helpers (not served by any registry).
package com.renlarix.videoplayer.model.utils

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** An enum entry with the numeric value it has on the wire. */
interface EnumValue {
    val value: Int
}

/** URI-encodes [s] (spaces as %20). */
fun encodeUriComponent(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

/** URI-encodes the items joined by commas. */
fun encodeUriComponent(items: List<String>): String = encodeUriComponent(items.joinToString(","))

/** The values joined by commas. */
fun Collection<EnumValue>.enumCollectionToString(): String = joinToString(",") { it.value.toString() }

/** The current time in ISO 8601 (UTC). */
val iso8601Timestamp: String
    get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
