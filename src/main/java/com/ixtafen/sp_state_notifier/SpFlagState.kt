/*
 * Stores a Long bit set under one preference key and ORs new bits into it.
 */
package com.ixtafen.sp_state_notifier

import com.ixtafen.shared_preferences.PrefValue

class SpFlagState(prefName: String?, key: String, defaultValue: Long) {
  private val state = PrefValue(prefName, key, defaultValue, null, null)

  constructor(key: String, default: Long = 0): this(null, key, default)

  fun addFlag(flag: Long) {
    state.setValue((state.getValue() as Number).toLong() or flag)
  }

  /**
   * Returns true when none of flag's bits were set, even if addAction then declines. For example,
   * stored 0b01 and flag 0b10 give true, and the bit is saved only if addAction returns true.
   */
  fun addFlagIfNotSet(flag: Long, addAction: () -> Boolean): Boolean {
    val canAdd = (state.getValue() as Number).toLong() and flag == 0L
    if (canAdd && addAction.invoke()) {
      addFlag(flag)
    }
    return canAdd
  }
}
