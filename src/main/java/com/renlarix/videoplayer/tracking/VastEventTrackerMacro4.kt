/*
 * Always returns the constant 1, ignoring the error argument.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro4 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return "1"
    }
}
