/*
 * Returns the advertising ID from settings without URI encoding, falling back to -1 when none is
 * set.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro29 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return VideoPlayerSettings.advertisingId ?: "-1"
    }
}
