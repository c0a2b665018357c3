/*
 * Reports the device IP from settings, URI-encoded, or -1 when no IP is set; the error argument is
 * unused.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

object VastEventTrackerMacro22 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return VideoPlayerSettings.deviceIp?.let { encodeUriComponent(it) } ?: "-1"
    }
}
