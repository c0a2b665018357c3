// Stand-in for the renlarix ad SDK's OpenRTB enums (not served by any registry).
package com.renlarix.sdk.rtb

import com.renlarix.videoplayer.model.utils.EnumValue

/** OpenRTB API frameworks. */
enum class ApiFramework(override val value: Int) : EnumValue {
    VPAID_1(1), VPAID_2(2), MRAID_1(3), ORMMA(4), MRAID_2(5), MRAID_3(6), OMID_1(7)
}

/** Kinds of advertising identifier. */
enum class IfaType(val value: String) {
    ANDROID_ID("aaid"), PPID("ppid")
}
