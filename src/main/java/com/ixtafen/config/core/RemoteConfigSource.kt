/*
 * Resolves keys against a persistent per-platform cache, as well as debug overrides, the platform
 * and bundled defaults, and writes chosen values back to SharedPreferences. Construction maps the
 * RemoteSource enum to a mode number, loads the saved JSON for the platform's data name into the
 * cache, migrates an older config_data entry when needed, and only then initialises the platform.
 * resolve compares the cached value with the current one and uses the platform's per-key Boolean
 * to decide which one wins. save keeps the cache and JSON in step and rewrites the whole JSON
 * string each time.
 */
package com.ixtafen.config.core

import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.EwConfigSDK.ValueSource
import com.ixtafen.config.debugger.RemoteConfigDebugger
import app.config.ConfigValue
import app.config.FallbackConfigValue
import app.config.StringConfigValue
import app.debug.DebugLog
import app.events.ObserverSet
import listeners.ParamLoadedListener
import org.json.JSONObject
import app.prefs.PrefsHelper
import app.version.LibVersionTracker
import java.util.HashMap
import java.util.HashSet

/**
 * 远程配置源实现类
 *
 * 负责持久化管理，处理本地回退逻辑，并进行回调通知和来源标记。
 * 包含缓存区读写、状态标记保存及策略合并机制。
 */
class RemoteConfigSource(
    application: Application,
    source: EwConfigSDK.RemoteSource,
    listener: ObserverSet<ParamLoadedListener>
) : ConfigSource(
    when (source) {
        /**
         * These numbers are the ones ConfigSource checks against its gates, so an unavailable
         * platform still falls back to mode 6.
         */
        EwConfigSDK.RemoteSource.FIREBASE -> 1
        EwConfigSDK.RemoteSource.UMENG -> 2
        EwConfigSDK.RemoteSource.YIFAN -> 3
        EwConfigSDK.RemoteSource.SDKX -> 4
    }
) {

    /** 持久化管理器 */
    private val preferences: SharedPreferences = PrefsHelper.getPreferences("ew_analytics")!!

    /** 本地缓存区 */
    private val cache = HashMap<String, String>()
    // Mirror of the persisted JSON; save mutates it and serialises the whole object.
    private val json: JSONObject

    // Keys saved while another save is in progress; they are written into json at the start of the
    // next non-nested save.
    private val pendingKeys = HashSet<String>()
    /** 保存状态标记，防止无限递归保存  */
    private var saving = false

    init {
        // Each platform keeps its data under its own preference name, so switching platforms
        // starts from a separate cache.
        var content = preferences.getString(getPlatform().getDataName(), "{}") ?: "{}"
        /* 处理旧版本数据转移 */
        if (LibVersionTracker.getLastVersion() < 42 && content.length == 2) {
            // Reached only when the last recorded version is below 42 and the stored value is a
            // two-character string such as the "{}" default; the old entry is copied only if it
            // holds more than two characters.
            val oldData = preferences.getString("config_data", "{}") ?: "{}"
            if (oldData.length > 2) {
                preferences.edit {
                    putString(getPlatform().getDataName(), oldData)
                }
            }
            // content is replaced even when oldData is itself "{}", which parses to an empty
            // cache.
            content = oldData
        }
        // Stored text that does not parse yields an empty object instead of failing construction.
        json = try {
            JSONObject(content)
        } catch (e: Exception) {
            JSONObject()
        }
        json.keys().forEach { key ->
            val s = json.optString(key)
            // optString turns every stored value into a string, so nested values enter the cache
            // as their JSON text.
            cache[key] = s
        }
        // Called last, after the cache has been filled from storage.
        getPlatform().initialize(application, listener)
    }

    override fun resolve(key: String, defaultValue: String): ConfigValue {
        DebugLog.whenEnabled()?.log("开始获取参数[$key]")
        // localValue is what was persisted earlier for this key, marked LOCAL_SAVED.
        val localValue = getCached(key)?.let { StringConfigValue(ValueSource.LOCAL_SAVED, it) }

        var result: FallbackConfigValue? = getDebugOverride(key)
            ?: getPlatform().getValue2(key).takeIf { !it?.getString().isNullOrBlank() }

        // A result whose source value is at or above FORCE_ADB's skips all reconciliation below
        // and is returned as found, without being saved.
        if (result == null || result.getSource().value < ValueSource.FORCE_ADB.value) {
            if (localValue == null) {
                // With nothing cached, the candidate is the override or platform value, then the
                // bundled default from DefaultConfigLoader, then the caller's default.
                var value: FallbackConfigValue = result
                    ?: DefaultConfigLoader.getDefaults()[key]?.let { StringConfigValue(ValueSource.LOCAL_CONFIG, it) }
                    ?: StringConfigValue(ValueSource.STATIC, defaultValue)
                // Unless the platform flag for the key is true and a result exists, the candidate
                // is restamped FORCE_APP and replaced by its detached fallback when detachFallback
                // returns one.
                if (getPlatform().getBoolean(key) != true || result == null) {
                    value.setFromRemote(true)
                    value.setSource(ValueSource.FORCE_APP)
                    EwConfigSDK.getLoadListener()
                    EwConfigSDK.getUpdateListener()
                    value.setFromRemote(false)
                    value = value.detachFallback() ?: value
                }
                result = value
                // Only saveAble sources with a non-empty string are persisted.
                if (value.getSource().saveAble && value.getString().isNotEmpty()) {
                    save(key, value.getString())
                }
            } else if (result != null) {
                // Both values exist here. A source ranked below REMOTE, or a match with the cached
                // string, just re-saves the current value when its source allows it.
                if (result.getSource().value < ValueSource.REMOTE.value || localValue.getString() == result.getString()) {
                    if (result.getSource().saveAble) save(key, result.getString())
                } else {
                    // On a mismatch the platform flag decides. False keeps the cached value,
                    // tagged FORCE_REMOTE. True saves the new value and returns it as
                    // FORCE_REMOTE. Null restamps it FORCE_APP and saves it only if it differs
                    // from the cache.
                    when (getPlatform().getBoolean(key)) {
                        false -> {
                            localValue.updateSource(ValueSource.FORCE_REMOTE)
                            result = localValue
                        }
                        true -> {
                            EwConfigSDK.getLoadListener()
                            EwConfigSDK.getUpdateListener()
                            if (result.getSource().saveAble) save(key, result.getString())
                            result = StringConfigValue(ValueSource.FORCE_REMOTE, result.getString())
                        }
                        else -> {
                            result.setFromRemote(true)
                            result.setSource(ValueSource.FORCE_APP)
                            EwConfigSDK.getLoadListener()
                            EwConfigSDK.getUpdateListener()
                            result.setFromRemote(false)
                            result = result.detachFallback() ?: result
                            if (result.getString() != localValue.getString() && result.getSource().saveAble) {
                                save(key, result.getString())
                            }
                        }
                    }
                }
            } else {
                // No current value, so the cached value is returned as LOCAL_SAVED.
                result = localValue
            }
        }

        DebugLog.whenEnabled()?.log("${key}=${result.getString()}", when (result.getSource()) {
            ValueSource.STATIC -> "来源:默认值"
            ValueSource.STATIC_FOR_USE -> "来源:默认使用值"
            ValueSource.LOCAL_CONFIG -> "来源:本地配置"
            ValueSource.LOCAL_SAVED -> "来源:本地记录"
            ValueSource.REMOTE -> "来源:服务器(${getPlatform().getSourceName()})"
            ValueSource.CONDITION -> "来源:服务器条件匹配(${getPlatform().getSourceName()})"
            ValueSource.FORCE_ADB -> "来源:adb命令设置"
            ValueSource.FORCE_APP -> "来源:应用限制"
            ValueSource.FORCE_REMOTE -> "来源:服务器限制(${getPlatform().getSourceName()})"
            ValueSource.FORCE_DEBUG -> "来源:控制台限制"
        })

        // The third argument tells the platform whether this key had no cached value before this
        // call.
        getPlatform().applyValue(key, result, localValue == null)
        RemoteConfigDebugger.setValue(key, result)
        return result
    }

    override fun save(key: String, value: String) {
        // The cache is updated immediately, even when the write to storage is deferred.
        cache[key] = value
        // A call made while a save is in progress only queues its key; it is written into json by
        // the next save, not the current one.
        if (saving) { pendingKeys.add(key); return }
        saving = true

        try {
            if (pendingKeys.isNotEmpty()) {
                // The pending set is copied before clearing, and each key's current cache value is
                // what gets written.
                val temp = HashSet(pendingKeys)
                pendingKeys.clear()
                for (k in temp) {
                    val v = cache[k] ?: continue
                    json.put(k, v)
                }
            }
            json.put(key, value)
            // The whole JSON object is rewritten under the platform's data name on every save.
            preferences.edit {
                putString(getPlatform().getDataName(), json.toString())
            }
        } catch (e: Exception) {}
        // Because the catch absorbs every Exception, this reset runs after both successful and
        // failed writes.
        saving = false
    }

    /** 获取本地缓存值 
     * @param key 配置键
     */
    fun getCached(key: String): String? {
        // Reflects saves made in this process even when their write to storage failed.
        return cache[key]
    }
}
