/*
 * Robolectric tests that call SDK helpers directly: VAST macros for an error code and the device
 * location, a resource-manifest parser, and readers that give null or a default from data
 * retrievers and converters. The first test changes the shared location and limit-tracking
 * settings and sets the location back to null at its end, so later tests start without one.
 */
package com.renlarix

import bidmachine.data.DataConverterUtil
import bidmachine.data.DataRetrieverUtil
import com.bytedance.sdk.openadsdk.wTS.rdk.BUe
import com.renlarix.sdk.device.LocationData
import com.renlarix.sdk.device.lastKnownLocationData
import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.tracking.VastEventTrackerMacro26
import com.renlarix.videoplayer.tracking.VastEventTrackerMacro32
import io.bidmachine.utils.data.DataConverter
import io.bidmachine.utils.data.DataRetriever
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SDK fragments of the first commit against their stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SdkFragmentsTest {

    @Test
    fun vastMacrosResolveErrorAndLocation() {
        // The error macro gives the error's code as text, and -1 when no error is passed.
        assertEquals("402", VastEventTrackerMacro26(VastError(402)))
        assertEquals("-1", VastEventTrackerMacro26(null))
        lastKnownLocationData = LocationData(40.5, -74.0)
        VideoPlayerSettings.isLimitTrackingEnabled = true
        // With limit tracking on, the location macro gives -2 even though a location is set.
        assertEquals("-2", VastEventTrackerMacro32(null))
        VideoPlayerSettings.isLimitTrackingEnabled = false
        // With tracking allowed, latitude and longitude are joined by a comma: 40.5 and -74.0 give
        // 40.5,-74.0.
        assertEquals("40.5,-74.0", VastEventTrackerMacro32(null))
        lastKnownLocationData = null
    }

    @Test
    fun manifestSplitsTypesAndCapsSecondaryAtTen() {
        // Twelve type-2 entries, u1 to u12; the manifest adds one type-1 entry and one entry that
        // has only a url.
        val items = (1..12).joinToString(",") { """{"url":"u$it","md5":"m","type":2}""" }
        val manifest = BUe.rdk("""{"version":"3","resources":[{"url":"a","md5":"m","type":1},$items,{"url":"x"}]}""")!!
        assertEquals("3", manifest.BUe())
        assertEquals(1, manifest.rdk().size)
        // Twelve type-2 entries go in, but SX() is expected to return only ten of them.
        assertEquals(10, manifest.SX().size)
        // Input that is not JSON gives null rather than an exception.
        assertNull(BUe.rdk("not json"))
    }

    @Test
    fun missingOrBadValuesGiveNullOrDefault() {
        // The retriever holds only n, so reads of k find nothing.
        val retriever = DataRetriever(mapOf("n" to "12"))
        assertNull(DataRetrieverUtil.getBooleanOrNull(retriever, "k"))
        assertNull(DataRetrieverUtil.getIntegerOrNull(retriever, "k"))
        // The stored string 12 is read back as the integer 12.
        assertEquals(12, DataRetrieverUtil.getIntegerOrNull(retriever, "n"))
        val converter = DataConverter()
        assertNull(DataConverterUtil.getIntegerOrNull(converter, "x"))
        assertNull(DataConverterUtil.getDoubleOrNull(converter, null))
        // For x the OrNull reader gives null, while getIntegerOrDefault gives the passed default
        // of 7.
        assertEquals(7, DataConverterUtil.getIntegerOrDefault(converter, "x", 7))
    }
}
