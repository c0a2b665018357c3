/*
 * Display name and optional description for one config key.
 */
package com.ixtafen.config.debugger

data class ParamDesc(
    val key: String,
    val name: String,
    val desc: String?
)
