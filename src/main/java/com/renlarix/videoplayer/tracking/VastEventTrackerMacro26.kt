/*
 * Returns the error's code as text, or -1 when the error or its code is null.
 */
package com.renlarix.videoplayer.tracking

import com.renlarix.videoplayer.model.VastError

object VastEventTrackerMacro26 : Function1<VastError?, String> {
    override fun invoke(e: VastError?): String {
        return e?.errorCode?.toString() ?: "-1"
    }
}
