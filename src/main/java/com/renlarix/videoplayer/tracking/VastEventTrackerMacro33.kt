/*
 * Turns the limit-tracking setting into a flag string: 1 when it is enabled, 0 otherwise; the
 * error argument is ignored.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro33 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return if (VideoPlayerSettings.isLimitTrackingEnabled) {
            "1"
        } else {
            "0"
        }
    }
}
