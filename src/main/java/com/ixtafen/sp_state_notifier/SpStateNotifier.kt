package com.ixtafen.sp_state_notifier

import com.ixtafen.notifier.Notifier
import com.ixtafen.pool.PoolReader
import com.ixtafen.shared_preferences.PrefValue
import app.listener.PoolListener

class SpStateNotifier(
  prefName: String?,
  key: String,
  defaultValue: Any?,
  group: String?,
  defaultProvider: (() -> Any?)?,
) : Notifier() {
  private val state = PrefValue(prefName, key, defaultValue, group, defaultProvider).apply {
    // Listener lives as long as the store, so every update notifies this notifier's listeners.
    store.addListener(object : PoolListener {
      override fun onUpdate(target: PoolReader, value: Any, saltRaw: Any?) {
        // Null updates are dropped and never reach listeners.
        val newValue = value ?: return
        notifyListeners { onValueChanged(newValue, this@SpStateNotifier) }
      }
    })
  }

  constructor(key: String, defaultValue: Any?, group: String? = null) : this(
    null,
    key,
    defaultValue,
    group,
    null,
  )

  var value: Any?
    get() = state.getValue()
    set(value) {
      // Listeners hear of the change through the store listener, not from this setter.
      this.state.setValue(value)
    }
}
