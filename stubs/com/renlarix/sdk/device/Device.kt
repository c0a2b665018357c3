// Stand-in for the renlarix ad SDK's device info (not served by any registry): the user agent and
// the last known location the SDK keeps; no location is known until one is set.
package com.renlarix.sdk.device

/** The device's user agent as the SDK reports it. */
class UserAgentInfo(val userAgent: String)

/** A known device location. */
class LocationData(val latitude: Double, val longitude: Double)

var userAgentInfo: UserAgentInfo = UserAgentInfo(System.getProperty("http.agent") ?: "Android")

var lastKnownLocationData: LocationData? = null
