/*
 * Returns the supported VAST versions from settings as text via enumCollectionToString, with no
 * URI encoding; the error is ignored.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.enumCollectionToString

object VastEventTrackerMacro50 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return VideoPlayerSettings.supportedVastVersions.enumCollectionToString()
    }
}
