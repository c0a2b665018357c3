/*
 * Returns the user agent string from userAgentInfo, URI-encoded for use inside a tracking URL;
 * ignores the error.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.device.userAgentInfo
import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.utils.encodeUriComponent

object VastEventTrackerMacro23 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return encodeUriComponent(userAgentInfo.userAgent)
    }
}
