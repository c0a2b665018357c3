/*
 * Always returns -1; neither the error nor settings change this value.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro7 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return "-1"
    }
}
