// Stand-in for the renlarix video player's settings (not served by any registry): plain values
// the host sets.
package com.renlarix.videoplayer

import com.renlarix.sdk.rtb.ApiFramework
import com.renlarix.videoplayer.model.utils.EnumValue

/** Settings the VAST macros read. */
object VideoPlayerSettings {
    var supportedApiFrameworks: List<ApiFramework> = emptyList()
    var deviceIp: String? = null
    var advertisingId: String? = null
    var isLimitTrackingEnabled: Boolean = false
    var supportedVideoContainers: List<String> = emptyList()
    var applicableDataRegulations: List<EnumValue> = emptyList()
    var supportedVastVersions: List<EnumValue> = emptyList()
}
