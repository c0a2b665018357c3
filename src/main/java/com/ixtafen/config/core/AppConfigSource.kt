/*
 * Resolves a key without consulting any local cache. A debug override wins; otherwise a non-blank
 * platform value is used; otherwise the default is wrapped as STATIC. The chosen value is then
 * restamped FORCE_APP, logged with a source label when debug logging is on, handed back to the
 * platform with applyValue, and reported to RemoteConfigDebugger.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.debugger.RemoteConfigDebugger
import app.config.ConfigValue
import app.config.StringConfigValue
import app.debug.DebugLog

/**
 * 应用配置源实现类
 *
 * 持有对应的来源辅助器实例，处理本地回退逻辑，并进行回调通知和来源标记。
 */
class AppConfigSource(requested: Int) : ConfigSource(requested) {
    override fun resolve(key: String, defaultValue: String): ConfigValue {
        val result = getDebugOverride(key) ?: run {
            // takeIf treats a null value and a blank string alike, so an empty platform entry
            // falls through to the default.
            val platform = getPlatform().getValue2(key).takeIf { !it?.getString().isNullOrBlank() }
            platform ?: StringConfigValue(ValueSource.STATIC, defaultValue)
        }

        result.setFromRemote(true)
        // setSource is called between setFromRemote(true) and setFromRemote(false), on every path
        // through this method.
        result.setSource(ValueSource.FORCE_APP)
        EwConfigSDK.getUpdateListener()
        EwConfigSDK.getLoadListener()
        result.setFromRemote(false)

        val logger = DebugLog.whenEnabled()
        logger?.log("${key}=${result.getString()}", when (result.getSource()) {
            ValueSource.STATIC -> "来源(Def):默认值"
            ValueSource.STATIC_FOR_USE -> "来源(Def):默认使用值"
            ValueSource.LOCAL_CONFIG -> "来源(Def):本地配置"
            ValueSource.LOCAL_SAVED -> "来源(Def):本地记录"
            ValueSource.REMOTE -> "来源(Def):服务器(${getPlatform().getSourceName()})"
            ValueSource.CONDITION -> "来源(Def):服务器条件匹配(${getPlatform().getSourceName()})"
            ValueSource.FORCE_ADB -> "来源(Def):adb命令设置"
            ValueSource.FORCE_APP -> "来源(Def):应用限制"
            ValueSource.FORCE_REMOTE -> "来源(Def):服务器限制(${getPlatform().getSourceName()})"
            ValueSource.FORCE_DEBUG -> "来源(Def):控制台限制"
        })

        // The third argument is always true here, while RemoteConfigSource passes whether the key
        // had no cached value.
        getPlatform().applyValue(key, result, true)
        RemoteConfigDebugger.setValue(key, result)
        return result
    }
}
