/*
 * Returns the iso8601Timestamp value, passed through encodeUriComponent for use inside a tracking
 * URL; the error argument is ignored.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent
import com.renlarix.videoplayer.model.utils.iso8601Timestamp

object VastEventTrackerMacro47 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return encodeUriComponent(iso8601Timestamp)
    }
}
