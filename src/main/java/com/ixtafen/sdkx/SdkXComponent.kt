package com.ixtafen.sdkx

/**
 * The sdkX core as the SDKs see it. Every member has a default, so the component used before one
 * is injected answers no online value and drops events and properties.
 */
interface SdkXComponent {

    fun getOnlineParam(key: String): String = ""

    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {}

    fun trackEvent(endPoint: EventEndPoint, key: String, map: Map<String, Any?>?) {}
}
