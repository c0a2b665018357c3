/*
 * URI-encodes the supported video containers from settings and ignores the error argument.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

object VastEventTrackerMacro34 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        // When encoding yields an empty string, -1 is returned instead, so this macro never comes
        // back blank.
        return encodeUriComponent(VideoPlayerSettings.supportedVideoContainers)
            .takeIf { it.isNotEmpty() }
            ?: "-1"
    }
}
