/*
 * Binds one shared preferences key to a StatePool entry, created on first use, and reads it back
 * typed by the default value's type.
 */
package com.ixtafen.shared_preferences

import com.ixtafen.pool.PoolReader
import com.ixtafen.pool.StatePool
import debugger.SharedPreferenceItem
import app.prefs.PrefsHelper
import state.value.PrefsState

open class PrefValue(
  private val prefName: String?,
  val key: String,
  val defaultValue: Any?,
  val group: String?,
  private val defaultProvider: (() -> Any?)?,
) {
  private var cache: PoolReader? = null

  /**
   * The pool name is the bare key for the default file, else "file-key". For example, prefName
   * "user" and key "a" give "user-a". The result is cached, so the lookup runs once.
   */
  val store: PoolReader
    get() = cache ?: run {
      val spName = prefName ?: PrefsHelper.defaultSpName
      val storeName = if (spName == PrefsHelper.defaultSpName) key else "$spName-$key"
      StatePool.getState(storeName, false).apply {
        if (hasFlag(1)) {
          setSource(PrefsState.create(key, spName) {
            defaultProvider?.invoke() ?: defaultValue as Any
          })
        }
        cache = this
      }
    }

  init {
    // Only values given a group are registered with SharedPreferenceItem.
    if (group != null) {
      SharedPreferenceItem.registerInner(SharedPreferenceItem(this))
    }
  }

  fun getValue(): Any? {
    val store = store.apply {
      setTracking(true)
    }
    // The default's type picks the typed getter, and a null read falls back to the default. A null
    // or other-typed default is returned without reading the store.
    return when (defaultValue) {
      is Int -> store.getInt() ?: defaultValue
      is Boolean -> store.getBoolean() ?: defaultValue
      is Float -> store.getFloat() ?: defaultValue
      is Long -> store.getLong() ?: defaultValue
      is String -> store.getString() ?: defaultValue
      else -> defaultValue
    }
  }

  fun setValue(value: Any?) {
    store.setValue(value)
  }
}
