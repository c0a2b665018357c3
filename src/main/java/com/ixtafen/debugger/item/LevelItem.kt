/*
 * Adds a view-type query to DebugItem and exposes a shared integer table through its companion.
 */
package com.ixtafen.debugger.item

import android.view.View

abstract class LevelItem(listener: ((View) -> Unit)?) : DebugItem(listener) {
    abstract fun getViewType(): Int

    companion object {
        private val LEVELS = intArrayOf(
            -1,-2,-3,-4,-5
        )

        val levels get() = LEVELS
    }
}
