/*
 * Always returns the literal text AdVerifications, whatever error is passed in.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro27 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return "AdVerifications"
    }
}
