package com.ixtafen.notifier

/**
 * Hears what a [NotifyList] or an observed value reports; each callback does nothing unless
 * overridden.
 */
interface NotifyListener {
    fun onItemInserted(index: Int, item: Any?) {}

    fun onItemRemoved(index: Int) {}

    fun onItemChanged(index: Int, item: Any?, flag: Int) {}

    fun onMoved(fromIndex: Int, toIndex: Int) {}

    fun onRangeInserted(index: Int, count: Int) {}

    fun onRangeRemoved(index: Int, count: Int) {}

    fun onRangeChanged(index: Int, count: Int, flag: Int) {}

    fun onEmpty() {}

    fun onNotEmpty() {}

    /** A watched value changed to [value]; [source] is what holds it. */
    fun onValueChanged(value: Any, source: Any) {}
}
