/*
 * Base class for config sources. It turns a requested platform number into a mode, builds the
 * matching platform handler once at construction, and leaves the resolve policy to subclasses. The
 * typed getters all go through resolveValue, which calls resolve with the default's toString and
 * parses the result only when its source is not STATIC, so both pure defaults and parse failures
 * return the caller's typed default. getDebugOverride checks the remote console switch before the
 * ADB system property, so a console value wins when both are set.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.debugger.RemoteConfigDebugger
import com.ixtafen.config.platform.BaseConfigSource
import com.ixtafen.config.platform.EmptyConfigSource
import com.ixtafen.config.platform.FirebaseConfigSource
import com.ixtafen.config.platform.SdkxConfigSource
import com.ixtafen.config.platform.UmengConfigSource
import com.ixtafen.config.platform.YifanConfigSource
import app.config.ConfigValue
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import debugger.DebuggerRegistry
import app.version.SourceGate
import app.version.SystemProperties

/**
 * 远程配置基础来源抽象
 *
 * 负责逻辑判定:
 * 1. 调试覆盖层 (RemoteConfigDebugger / ADB)
 * 2. 远程数据蓝图 (Firebase / SdkX)
 * 3. 安全降级逻辑 (硬编码默认值)
 */
abstract class ConfigSource(requested: Int) {
    /** 实际采用的配置源类型, 对应平台不可用时为 6 */
    private val mode = when (requested) {
        // Requests 1 to 4 each need their platform gate to pass, and a failing gate gives 6; any
        // other number, e.g. 0 or 5, is kept unchanged as the mode.
        1 -> if (SourceGate.isFirebaseAvailable()) requested else 6
        2 -> if (SourceGate.isUmengAvailable()) requested else 6
        3 -> if (SourceGate.isYifanAvailable()) requested else 6
        4 -> if (SourceGate.isSdkxAvailable()) requested else 6
        else -> requested
    }

    /** 实际采用的配置源处理器 */
    private val platform: BaseConfigSource = when (mode) {
        // Mode 6 and every number outside 1 to 4 get an EmptyConfigSource.
        1 -> FirebaseConfigSource()
        2 -> UmengConfigSource()
        3 -> YifanConfigSource()
        4 -> SdkxConfigSource()
        else -> EmptyConfigSource()
    }

    /**
     * 应用层配置处理入口
     *
     * 决策逻辑:
     * 1. 优先匹配调试覆盖层 (Debug模式/远程控制台)
     * 2. 访问当前启用的数据蓝图 (Firebase/SdkX 等) 获取最新真值
     * 3. 数据链路完全断开时，最终降级为硬编码默认值
     *
     * @param key 配置键
     * @param defaultValue 编译时硬编码的默认值
     */
    abstract fun resolve(key: String, defaultValue: String): ConfigValue

    /**
     * Does nothing by default; RemoteConfigSource overrides it to persist values.
     */
    open fun save(key: String, value: String) {}

    protected fun getPlatform(): BaseConfigSource {
        return platform
    }

    fun getMode(): Int {
        return mode
    }

    /**
     * Returns the platform handler's sourcePriority, not the mode number.
     */
    fun getPlatformVersion(): Int {
        return platform.sourcePriority
    }

    /**
     * Example: getInt(key, 5) calls resolve(key, "5"). If the value's source is STATIC, 5 is
     * returned without parsing; otherwise it tries getInt on the value, and any exception falls
     * back to 5.
     */
    private fun <T> resolveValue(key: String, defaultValue: T, getter: (ConfigValue) -> T): T {
        val value = resolve(key, defaultValue.toString())
        return if (value.getSource() == ValueSource.STATIC) {
            defaultValue
        } else try {
            getter(value)
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return resolveValue(key, defaultValue) { it.getBoolean() }
    }

    fun getDouble(key: String, defaultValue: Double): Double {
        return resolveValue(key, defaultValue) { it.getDouble() }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return resolveValue(key, defaultValue) { it.getFloat() }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return resolveValue(key, defaultValue) { it.getInt() }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return resolveValue(key, defaultValue) { it.getLong() }
    }

    fun getString(key: String, defaultValue: String): String {
        return resolveValue(key, defaultValue) { it.getString() }
    }

    companion object {
        /** 调试模式开关 */
        val isDebugEnabled: Boolean
            get() = _isDebugEnabled

        /**
         * Read once, when the companion is initialised, so later changes to the property are not
         * seen by this process.
         */
        private val _isDebugEnabled = SystemProperties.getBoolean("debug.ewanalytics.config")

        /** 调试覆盖值 (控制台 / ADB), 未设置时返回 null */
        fun getDebugOverride(key: String): FallbackConfigValue? {
            /* 1. 远程控制台校验 */
            if (RemoteConfigDebugger.isSwitchEnabled()) {
                // The console state key is the config key with a config_ prefix.
                val s = DebuggerRegistry.stateFactory.getState("config_$key", true).getString()
                if (s?.isNotBlank() == true) {
                    return StringConfigValue(ValueSource.FORCE_DEBUG, s)
                }
            }

            /* 2. 本地 ADB 校验 */
            if (isDebugEnabled) {
                /* ADB 属性: debug.ewanalytics.config.<key> */
                val s = SystemProperties.getString("debug.ewanalytics.config.$key")
                    ?.takeIf { it.isNotBlank() }
                // Blank property values count as unset, so an empty property never overrides.
                if (s != null) {
                    return StringConfigValue(ValueSource.FORCE_ADB, s)
                }
            }

            // Null tells callers to go on to the platform value.
            return null
        }
    }
}
