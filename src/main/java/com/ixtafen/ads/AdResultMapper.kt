/*
 * Converts AppLovin MAX ad data into the SDK's own Ad model, packs key/value pairs into an Android
 * Bundle, and chooses the starting ad unit ids from configuration strings. getAdUnitIds reads the
 * configured id string and picks an entry by one of two rules. If the string contains "ram" it
 * matches by device memory through getAdUnitIdsForRam and getDeviceMemoryLevel; otherwise it
 * matches by predicted country code. It stores the chosen ids back into config, or falls back to
 * the separately stored per-format ids. getErrorType feeds the interstitial's retry delay, and
 * getRemoteConfigBoolean tells set flags apart from absent ones.
 */
package com.ixtafen.ads

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import location.LocationUtils
import java.io.Serializable
import kotlin.math.roundToInt

/**
 * Network names as MAX reports them, mapped to the identifiers put into Ad; toAd passes any name
 * not listed through unchanged.
 */
private val AD_NAME_MAP = mapOf(
    "Unity Ads" to "unityads",
    "Pangle" to "toutiao",
    "ironSource" to "ironsrc",
    "Mintegral" to "mobvista",
)

/**
 * Builds a Bundle sized for the pairs and sends each value to the matching typed put method.
 * Branch order matters because a value can match several: a String is both a CharSequence and
 * Serializable, and it lands in putCharSequence. Any type not covered throws
 * IllegalArgumentException.
 */
fun toBundle(vararg pairs: Pair<String, Any?>): Bundle {
    return Bundle(pairs.size).apply {
        for ((key, value) in pairs) {
            when (value) {
                // A null value has no type of its own, so it is stored as a null String under the
                // key.
                null -> putString(key, null)
                is Boolean -> putBoolean(key, value)
                is Byte -> putByte(key, value)
                is Char -> putChar(key, value)
                is Double -> putDouble(key, value)
                is Float -> putFloat(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Short -> putShort(key, value)
                is Bundle -> putBundle(key, value)
                is CharSequence -> putCharSequence(key, value)
                is Parcelable -> putParcelable(key, value)
                is BooleanArray -> putBooleanArray(key, value)
                is ByteArray -> putByteArray(key, value)
                is CharArray -> putCharArray(key, value)
                is DoubleArray -> putDoubleArray(key, value)
                is FloatArray -> putFloatArray(key, value)
                is IntArray -> putIntArray(key, value)
                is LongArray -> putLongArray(key, value)
                is ShortArray -> putShortArray(key, value)

                is Array<*> -> {
                    // Primitive arrays were matched above, so only object arrays reach here, and
                    // componentType is never null for them.
                    val cls = value.javaClass.componentType!!
                    when {
                        Parcelable::class.java.isAssignableFrom(cls) -> @Suppress("UNCHECKED_CAST") putParcelableArray(
                            key, value as Array<Parcelable>
                        )

                        // Checked before CharSequence so that a String array is stored with
                        // putStringArray rather than as a CharSequence array.
                        String::class.java.isAssignableFrom(cls) -> @Suppress("UNCHECKED_CAST") putStringArray(
                            key, value as Array<String>
                        )

                        CharSequence::class.java.isAssignableFrom(cls) -> @Suppress("UNCHECKED_CAST") putCharSequenceArray(
                            key, value as Array<CharSequence>
                        )

                        // Other object arrays whose element class is Serializable are stored
                        // whole; e.g. arrayOf(1, 2) has element type Integer and goes here.
                        Serializable::class.java.isAssignableFrom(cls) -> putSerializable(
                            key, value
                        )

                        else -> {
                            val valueType = cls.canonicalName
                            throw IllegalArgumentException("Illegal value array type $valueType for key \"$key\"")
                        }
                    }
                }

                is Serializable -> putSerializable(key, value)
                is IBinder -> putBinder(key, value)
                is Size -> putSize(key, value)
                is SizeF -> putSizeF(key, value)

                else -> {
                    // Reached only by values that match none of the branches above, such as an
                    // arbitrary object, and fails with its class name in the message.
                    val valueType = value.javaClass.canonicalName
                    throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
                }
            }
        }
    }
}

/**
 * The MAX format picks the AdType: rewarded becomes VIDEO, app-open becomes SPLASH, and unlisted
 * formats become OTHER. The network name is renamed through AD_NAME_MAP, and the MaxAd itself is
 * attached. Revenue is attached in USD only when positive, so the default 0.0 gives no AdRevenue,
 * which is how close and click events are reported.
 */
fun MaxAd.toAd(revenue: Double = 0.0): Ad {
    val type = when(format) {
        MaxAdFormat.REWARDED -> AdType.VIDEO
        MaxAdFormat.INTERSTITIAL, MaxAdFormat.REWARDED_INTERSTITIAL -> AdType.INTERSTITIAL
        MaxAdFormat.BANNER -> AdType.BANNER
        MaxAdFormat.APP_OPEN -> AdType.SPLASH
        MaxAdFormat.NATIVE -> AdType.NATIVE
        else -> AdType.OTHER
    }
    return Ad(
        type,
        AD_NAME_MAP[networkName] ?: networkName,
        adUnitId,
        if (revenue > 0) AdRevenue(revenue, "USD") else null,
        this,
    )
}

// Multiplier applied to the retry delay after a failed load
fun getErrorType(error: MaxError): Int {
    // Returns 2 for two specific MAX error codes and 1 for all others; scheduleRetry multiplies
    // its backoff by this, so those errors wait twice as long.
    return if (error.code == -2051 || error.code == -1001) 2 else 1
}

private fun getDeviceMemoryLevel(context: Context): Int {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
    // totalMem is in bytes, so two divisions by 1024 give MiB, rounded to the nearest whole
    // number; e.g. 3,221,225,472 bytes gives 3072.
    val memoryTotal = memoryInfo.totalMem / 1024.0 / 1024.0
    return memoryTotal.roundToInt()
}

fun getRemoteConfigBoolean(key: String): Boolean? {
    val config = FirebaseRemoteConfig.getInstance().getValue(key)
    // A source of VALUE_SOURCE_STATIC means the key has neither a fetched nor an in-app default
    // value, and that case is reported as null instead of false.
    return if (config.source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) null else config.asBoolean()
}

/**
 * The configured string is a ';'-separated list of entries of the form prefix:id,id,id[,id]. Null
 * comes back only when that string is not valid; otherwise the result comes from a matching entry
 * or from the fallback list.
 */
fun getAdUnitIds(context: Context): List<String>? {
    var configAdIds: String? = getConfigValue("sdkX_initAdUnitIds")
    configAdIds = if (isValid(configAdIds)) configAdIds else null
    if (configAdIds != null) {
        // Any occurrence of "ram" switches the whole string to memory-based matching; a null
        // result from that lookup drops through to the fallback list below.
        if (configAdIds.contains("ram")) {
            val ramAdIds = getAdUnitIdsForRam(context, configAdIds)
            if (ramAdIds != null) {
                return ramAdIds.toMutableList()
            }
        } else {
            // Read before any putConfig so that an entry with no fourth id reuses the splash id
            // configured beforehand.
            val splashId = getConfigValue("sdkX_splashId")
            val brand = LocationUtils.getPredictionLocationCountryCode(context).lowercase()
            val strArray = configAdIds.split(";")
            for (s in strArray) {
                val brandAdIds = s.split(":")
                // The first entry whose lowercased prefix starts with the country code wins; e.g.
                // with code "us", an entry "US_A:v,i,b" matches. Each entry needs a ':' and at
                // least three ids, or indexing throws.
                if (brandAdIds[0].lowercase().startsWith(brand)) {
                    val adIds: MutableList<String> =
                        brandAdIds[1].split(",").map { it.trim() }.toMutableList()
                    // Positions are fixed: video, interstitial and banner, then an optional splash
                    // id.
                    putConfig("sdkX_videoId", adIds[0])
                    putConfig("sdkX_interstitialId", adIds[1])
                    putConfig("sdkX_bannerId", adIds[2])
                    if (adIds.size > 3) {
                        putConfig("sdkX_splashId", adIds[3])
                    } else if (isValid(splashId)) {
                        adIds.add(splashId)
                    }
                    return adIds
                }
            }
        }
        // Fallback used when no entry matched or the memory lookup gave nothing: the per-format
        // ids read back from config, with the splash id added only if it is valid.
        return mutableListOf(
            getConfigValue("sdkX_videoId"),
            getConfigValue("sdkX_interstitialId"),
            getConfigValue("sdkX_bannerId")
        ).also {
            getConfigValue("sdkX_splashId").let { splashId ->
                if (isValid(splashId)) {
                    it += splashId
                }
            }
        }
    }
    return null
}

// Picks the first entry whose limit (after a three-character prefix) exceeds the device memory in MB
private fun getAdUnitIdsForRam(context: Context, configAdIds: String): List<String>? {
    // With 3072 MiB of memory and entries ram2048 then ram4096, the first is skipped because 3072
    // is not below 2048, and the second is chosen.
    val splashId = getConfigValue("sdkX_splashId")
    val memLevel = getDeviceMemoryLevel(context)
    val strArray = configAdIds.split(";")
    for (s in strArray) {
        val ramAdIds = s.split(":")
        // The text after the first three characters must parse as an integer, or toInt throws
        // NumberFormatException.
        val ramRange = ramAdIds[0].substring(3).toInt()
        if (memLevel < ramRange) {
            val adIds: MutableList<String> =
                ramAdIds[1].split(",").map { it.trim() }.toMutableList()
            putConfig("sdkX_videoId", adIds[0])
            putConfig("sdkX_interstitialId", adIds[1])
            putConfig("sdkX_bannerId", adIds[2])
            if (adIds.size > 3) {
                putConfig("sdkX_splashId", adIds[3])
            } else if (isValid(splashId)) {
                adIds.add(splashId)
            }
            return adIds
        }
    }
    // Null when the device memory is at or above every entry's limit.
    return null
}
