/*
 * Exposes one preference as a typed value property and notifies registered listeners whenever its
 * pool entry updates. Reads and writes go through PrefValue, and the listener is attached once
 * when the state is built.
 */
package com.ixtafen.sp_state_notifier

import com.ixtafen.notifier.Notifier
import com.ixtafen.notifier.NotifyListener
import com.ixtafen.pool.PoolReader
import com.ixtafen.shared_preferences.PrefValue
import app.listener.PoolListener

class SpStateNotifier<T>(
  prefName: String?,
  key: String,
  defaultValue: T,
  group: String?,
  defaultProvider: (() -> Any?)?,
) : Notifier<NotifyListener>() {
  private val state = PrefValue(prefName, key, defaultValue, group, defaultProvider).apply {
    store.addListener(object : PoolListener {
      override fun onUpdate(target: PoolReader, oldValue: Any?, newValue: Any?) {
        // Updates to null are dropped, so clearing the value notifies no one.
        newValue ?: return
        notifyListeners { onValueChanged(newValue, this@SpStateNotifier) }
      }
    })
  }

  constructor(key: String, defaultValue: T, group: String? = null) : this(
    null,
    key,
    defaultValue,
    group,
    null,
  )

  /**
   * The cast is unchecked, so T must match the default's type.
   */
  @Suppress("UNCHECKED_CAST")
  var value: T
    get() = state.getValue() as T
    set(value) {
      this.state.setValue(value)
    }
}
