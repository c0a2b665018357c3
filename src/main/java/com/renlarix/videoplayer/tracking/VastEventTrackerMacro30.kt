/*
 * Always reports the value of IfaType.ANDROID_ID, regardless of settings or the error.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.sdk.rtb.IfaType
import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro30 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return IfaType.ANDROID_ID.value
    }
}
