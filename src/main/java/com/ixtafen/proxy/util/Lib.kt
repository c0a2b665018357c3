/*
 * Lists optional third-party dependencies, each with a probe lambda and a missing-dependency error
 * message. Each probe runs once when its constant is initialized, and the result is cached in
 * isSupport, which require() checks.
 */
package com.ixtafen.proxy.util

enum class Lib(private val message: String, action: () -> Unit) {
    EwEventSDK("未集成com.ixtafen:ew-analytics-event依赖库", {
    }), EwConfigSDK("未集成com.ixtafen:ew-analytics-config依赖库", {
    }),Adjust("未集成com.adjust.sdk:adjust-android依赖库", {
    }),Yifan("未集成com.fineboost.sdk:dataacqu依赖库", {
    }),Umeng("未集成com.umeng.umsdk:common依赖库", {
    }),TopOn("未集成com.topon.libs:anythink_core依赖库", {
        // Referencing the class loads it, so if the dependency is absent this throws
        // NoClassDefFoundError and isSupport becomes false.
        com.anythink.core.api.ATSDK::class.java
    }),IxtafenAdCard("未集成com.ixtafen.ad:card依赖库", {
    }),IxtafenFeedback("未集成com.ixtafen.android:feedback依赖库", {
    }),IxtafenRate("未集成com.ixtafen.dialog:rate依赖库", {
    }),Debugger("未集成com.ixtafen.glibrary:debugger依赖库", {
    });

    // The library counts as present when its probe runs without throwing
    val isSupport: Boolean = try {
        action()
        true
    } catch (_: Throwable) {
        false
    }
    fun require() {
        // Throws IllegalArgumentException carrying this constant's message when the probe failed.
        require(isSupport) { message }
    }
}
