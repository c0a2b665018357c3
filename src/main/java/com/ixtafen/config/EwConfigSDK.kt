/*
 * Config values are read through one selected RemoteSource, which is loaded from RemoteSourceStore
 * when the object starts and replaced by setRemoteSource. Each RemoteSource entry forwards reads
 * to a ConfigSource. Before createImpInstance, that is an AppConfigSource built with the entry's
 * number; after it, that is a RemoteConfigSource. Getters therefore work before init but read the
 * default implementation until Initializer.initialize has run.
 */
package com.ixtafen.config

import android.app.Application
import com.ixtafen.config.core.AppConfigSource
import com.ixtafen.config.core.ConfigSource
import com.ixtafen.config.core.DefaultConfigLoader
import com.ixtafen.config.core.RemoteConfigSource
import com.ixtafen.config.debugger.ParamDesc
import com.ixtafen.config.debugger.RemoteConfigDebugger
import com.ixtafen.pool.StatePool
import app.events.ObserverSet
import ftparams.FtValue
import listeners.LoadListener
import listeners.ParamLoadedListener
import listeners.UpdateListener
import app.config.ConfigValue
import version.AppVersionHelper
import app.version.LibVersionTracker
import version.RemoteSourceStore

object EwConfigSDK {

    @JvmStatic
    val firebaseSource = RemoteSource.FIREBASE
    @JvmStatic
    val umengSource = RemoteSource.UMENG

    private val yifanSource = RemoteSource.YIFAN
    private val sdkxSource = RemoteSource.SDKX

    private var currentSource: RemoteSource = RemoteSourceStore.load()

    /**
     * Adds a description to the debugger's map under key; a repeated key replaces the earlier
     * entry.
     */
    @JvmStatic
    fun putStaticConfig(key: String, name: String, value: String? = null) {
        RemoteConfigDebugger.paramDescs[key] = ParamDesc(key, name, value)
    }

    /**
     * Resolves key against the current source with an empty default.
     */
    @JvmStatic
    fun getConfig(key: String): ConfigValue {
        return currentSource.get(key)
    }

    @JvmStatic
    fun getBooleanValue2(key: String, default: Boolean): Boolean {
        return currentSource.getBooleanValue(key, default)
    }

    @JvmStatic
    fun getIntValue2(key: String, default: Int): Int {
        return currentSource.getIntValue(key, default)
    }

    /**
     * Returns null here, so notifyConfigUpdated finds no listener to call.
     */
    @JvmStatic
    fun getLoadListener(): LoadListener? {
        return null
    }

    @JvmStatic
    fun getUpdateListener(): UpdateListener? {
        return null
    }

    /** Tells the app's update listener, if any, that a source has loaded new params. */
    @JvmStatic
    fun notifyConfigUpdated() {
        getUpdateListener()?.onConfigUpdated()
    }

    @JvmStatic
    fun getStringValue2(key: String, default: String = ""): String {
        return currentSource.getStringValue(key, default)
    }

    /**
     * Saves the choice through RemoteSourceStore first, the same store currentSource is loaded
     * from, and then switches all later reads to the new source.
     */
    fun setRemoteSource(value: RemoteSource) {
        RemoteSourceStore.save(value)
        currentSource = value
    }

    @JvmStatic
    fun init(
        application: Application,
        remoteSource: RemoteSource
    ) {
        Initializer(application)
            .withRemoteSource(remoteSource)
            .initialize()
    }

    class Initializer internal constructor(private val application: Application) {

        fun withRemoteSource(remoteSource: RemoteSource): Initializer {
            // Sets the source before initialize runs, so currentSource already points at the
            // chosen entry when implementations are created.
            setRemoteSource(remoteSource)
            return this
        }

        fun initialize() {
            AppVersionHelper.checkVersion(application)
            LibVersionTracker.init(application)
            DefaultConfigLoader.load(application)
            // Every entry gets an implementation, not only the chosen one, so none of them keeps
            // reading its defaultImp. A second initialize replaces each imp, but each entry passes
            // the same listener set, so registered listeners carry over.
            RemoteSource.values().forEach {
                it.createImpInstance(application)
            }
            LibVersionTracker.saveVersions(application)
            // 触发调试器初始化
            RemoteConfigDebugger
            // Keys beginning with "$ft_" get an FtValue and all others get null. For example,
            // "$ft_color" yields FtValue("$ft_color") and "color" yields null.
            StatePool.registerStateFactory { key ->
                if (key.startsWith("\$ft_")) FtValue(
                    key
                ) else null
            }
        }
    }

    /**
     * The values run from 0 to 9 in declaration order. saveAble is false only for CONDITION,
     * FORCE_ADB and FORCE_DEBUG.
     */
    enum class ValueSource(val value: Int, val saveAble: Boolean) {
        /** 静态值，只做测试用 */
        STATIC(0, true),

        /** 静态值，真实使用 */
        STATIC_FOR_USE(1, true),

        /** 本地配置值 */
        LOCAL_CONFIG(2, true),

        /** 内存中的值 */
        LOCAL_SAVED(3, true),

        /** 远程配置值 */
        REMOTE(4, true),

        /** 条件结果的值，如国家，包名等 */
        CONDITION(5, false),

        /** 调试用，强制值 */
        FORCE_APP(6, true),

        /** 调试用，强制值 */
        FORCE_REMOTE(7, true),

        /** 安装 apk 时使用 adb 命令强制参数值*/
        FORCE_ADB(8, false),

        /** 安装 debug 包时，在控制台强制参数值*/
        FORCE_DEBUG(9, false)
    }

    /**
     * 在线参数管理的不同来源。
     */
    enum class RemoteSource(val source: Int) {

        FIREBASE(1),

        UMENG(2),

        YIFAN(3),

        SDKX(4),
        ;

        /**
         * This set belongs to the entry and is handed to RemoteConfigSource. Listeners added
         * before or after createImpInstance therefore land in the set that implementation
         * receives.
         */
        private var paramLoadedListeners = ObserverSet<ParamLoadedListener>()

        private val defaultImp = AppConfigSource(source)

        private var imp: ConfigSource? = null

        /**
         * Uses the created implementation once it exists and the default one otherwise.
         */
        internal fun getProxy(): ConfigSource {
            return imp ?: defaultImp
        }

        fun get(key: String): ConfigValue = getProxy().resolve(key, "")

        fun getBooleanValue(key: String, default: Boolean = false) =
            getProxy().getBoolean(key, default)

        fun getDoubleValue(key: String, default: Double = 0.0) = getProxy().getDouble(key, default)

        fun getFloatValue(key: String, default: Float = 0F) = getProxy().getFloat(key, default)

        fun getIntValue(key: String, default: Int = 0) = getProxy().getInt(key, default)

        fun getLongValue(key: String, default: Long = 0L) = getProxy().getLong(key, default)

        /**
         * Returns the string for any value whose source is other than REMOTE, and null when the
         * source is REMOTE.
         */
        fun getOnlineParam(key: String): String? {
            val value = get(key)
            return if (value.getSource() != ValueSource.REMOTE) value.getString() else null
        }

        fun getStringValue(key: String, default: String = ""): String {
            return getProxy().getString(key, default)
        }

        /**
         * Compares the proxy's mode with this entry's number; for example, UMENG is supported when
         * getMode() returns 2.
         */
        fun isSupport() = getProxy().getMode() == source

        fun loadState() = getProxy().getPlatformVersion()

        fun addOnParamsLoadedListener(listener: ParamLoadedListener) {
            paramLoadedListeners.add(listener)
        }

        fun removeOnParamsLoadedListener(listener: ParamLoadedListener) {
            paramLoadedListeners.remove(listener)
        }

        /**
         * Writes through whichever proxy is active, so a call made before createImpInstance goes
         * to defaultImp.
         */
        fun set(key: String, value: String) {
            getProxy().save(key, value)
        }

        /**
         * Each call builds a new RemoteConfigSource and drops the previous one.
         */
        fun createImpInstance(application: Application) {
            imp = RemoteConfigSource(application, this, paramLoadedListeners)
        }
    }
}
