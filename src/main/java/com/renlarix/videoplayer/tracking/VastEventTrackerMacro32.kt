/*
 * Reports the last known location as latitude and longitude joined by a comma, unless limit
 * tracking is on.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.device.lastKnownLocationData
import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro32 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        // Limit tracking is checked first, so -2 wins even when a location is known.
        return if (VideoPlayerSettings.isLimitTrackingEnabled) {
            "-2"
        } else {
            // No location gives -1; latitude 52.5 and longitude 13.4 give 52.5,13.4.
            lastKnownLocationData?.run {
                "$latitude,$longitude"
            } ?: "-1"
        }
    }
}
