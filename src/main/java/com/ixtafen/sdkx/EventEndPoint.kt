package com.ixtafen.sdkx

/**
 * The analytics platform an sdkX event or user property is sent to.
 */
enum class EventEndPoint {
    FIREBASE, UMENG, YF, ADJUST
}
