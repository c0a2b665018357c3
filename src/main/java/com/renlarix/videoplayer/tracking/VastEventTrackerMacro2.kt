/*
 * Builds this macro's value from the configured supported API frameworks and ignores the error
 * argument.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.rtb.ApiFramework
import com.renlarix.videoplayer.VideoPlayerSettings
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

object VastEventTrackerMacro2 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        // Each framework's value becomes a string, and the whole list goes to encodeUriComponent,
        // which produces the single returned string.
        return encodeUriComponent(VideoPlayerSettings.supportedApiFrameworks.map { framework: ApiFramework ->
            framework.value.toString()
        })
    }
}
