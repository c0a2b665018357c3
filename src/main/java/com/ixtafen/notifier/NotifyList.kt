/*
 * Extends ArrayList so that each change made through its methods is reported to registered
 * NotifyListener objects as item, range, move, empty and non-empty callbacks. Mutations run under
 * itemLock and capture what the callbacks need, such as prior emptiness, the old size or an index,
 * then release that lock before notifying. Listener calls happen on the calling thread while
 * listenerLock is held, and that lock also guards adding and removing listeners. onNotEmpty and
 * onEmpty follow the item callback when a change crosses between empty and non-empty.
 */
package com.ixtafen.notifier

open class NotifyList<T> : ArrayList<T> {
    private val listeners = HashSet<NotifyListener>()
    private val listenerLock = Any()
    private val itemLock = Any()

    constructor() : super()
    constructor(c: Collection<T>) : super(c)


    /**
     * Callbacks run under listenerLock, so a listener added or removed from another thread waits
     * until the loop ends.
     */
    private inline fun notifyListeners(crossinline call: NotifyListener.() -> Unit) {
        if (listeners.isEmpty()) return
        synchronized(listenerLock) {
            listeners.forEach { listener -> listener.call() }
        }
    }

    override val size: Int get() = super.size

    override fun add(element: T): Boolean {
        var isEmpty = false
        var index = 0
        // Prior emptiness and the insertion index (the old size) are read inside the lock, so
        // adding to a 3-item list reports onItemInserted(3, element).
        val result = synchronized(itemLock) {
            isEmpty = isEmpty()
            index = size
            super.add(element)
        }
        notifyListeners {
            onItemInserted(index, element)
            if (isEmpty) onNotEmpty()
        }
        return result
    }

    override fun add(index: Int, element: T) {
        var isEmpty = false
        synchronized(itemLock) {
            isEmpty = isEmpty()
            super.add(index, element)
        }
        notifyListeners {
            onItemInserted(index, element)
            if (isEmpty) onNotEmpty()
        }
    }

    override fun addAll(elements: Collection<T>): Boolean {
        if (elements.isEmpty()) return false
        var isEmpty = false
        var index = 0
        val result = synchronized(itemLock) {
            isEmpty = isEmpty()
            index = size
            super.addAll(elements)
        }
        // Listeners hear one range insert starting at the old end, so 2 items added to 5 give
        // onRangeInserted(5, 2), followed by onNotEmpty only if the list had been empty.
        if (result) {
            notifyListeners {
                onRangeInserted(index, elements.size)
                if (isEmpty) onNotEmpty()
            }
        }

        return result
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        if (elements.isEmpty()) return false
        var isEmpty = false
        val result = synchronized(itemLock) {
            isEmpty = isEmpty()
            super.addAll(index, elements)
        }
        if (result) {
            notifyListeners {
                onRangeInserted(index, elements.size)
                if (isEmpty) onNotEmpty()
            }
        }
        return result
    }

    open fun addListener(o: Any){
        addListener(o as NotifyListener)
    }

    open fun addListener(listener: NotifyListener) {
        synchronized(listenerLock) {
            listeners.add(listener)
        }
    }

    /**
     * Appends under the lock but sends no callbacks, so listeners may need a later range update to
     * learn of it.
     */
    open fun addWithoutNotify(element: T) {
        synchronized(itemLock) {
            super.add(element)
        }
    }

    override fun clear() {
        var size = 0
        synchronized(itemLock) {
            size = this.size
            super.clear()
        }
        // Callbacks fire only if something was removed: onRangeRemoved over the whole old size,
        // then onEmpty.
        if (size > 0) {
            notifyListeners {
                onRangeRemoved(0, size)
                onEmpty()
            }
        }
    }

    protected open fun hasListeners(): Boolean {
        return listeners.isNotEmpty()
    }

    /**
     * Scans in order under itemLock and returns the first item the predicate accepts, or null; the
     * lock is held while the predicate runs.
     */
    open fun find(predicate: (index: Int, item: T) -> Boolean): T? {
        synchronized(itemLock) {
            for (i in 0 until size) {
                val item = get(i)
                if (predicate.invoke(i, item)) {
                    return item
                }
            }
            return null
        }
    }

    open fun forEachIndexed(action: (index: Int, element: T) -> Unit) {
        synchronized(itemLock) {
            for (i in 0 until size) {
                action(i, get(i))
            }
        }
    }

    open fun hasListener(listener: NotifyListener): Boolean {
        return listeners.contains(listener)
    }

    open fun move(fromIndex: Int, toIndex: Int, newValue: T? = null, flag:Int = 0) {
        if (fromIndex == toIndex) return
        var changed = false
        synchronized(itemLock) {
            // The base removeAt and add are used, so listeners are sent only onMoved for the
            // move itself.
            val old = super.removeAt(fromIndex)
            super.add(toIndex, newValue ?: old)
            // Change is reported when a different value was given or flag is non-zero; with flag
            // set and newValue null, the moved item itself is reported.
            changed = (newValue != null && newValue !== old) || flag != 0
        }
        notifyListeners {
            onMoved(fromIndex, toIndex)
            if (changed) onItemChanged(toIndex, newValue ?: get(toIndex), flag)
        }
    }

    override fun removeAt(index: Int): T {
        var isEmpty = false
        val result = synchronized(itemLock) {
            // Emptiness is checked after the removal, so taking the last item reports
            // onItemRemoved then onEmpty.
            super.removeAt(index).also { isEmpty = isEmpty() }
        }
        notifyListeners {
            onItemRemoved(index)
            if (isEmpty) onEmpty()
        }
        return result
    }

    open fun removeListener(o: Any) {
        removeListener(o as NotifyListener)
    }

    open fun removeListener(listener: NotifyListener) {
        synchronized(listenerLock) {
            listeners.remove(listener)
        }
    }

    open fun replaceList(src: Collection<T>, flag:Int = 0) {
        val lastSize = size
        // clear is the shrink in size: 5 items replaced by 3 gives clear = 2, so onRangeRemoved(3,
        // 2) then onRangeChanged(0, 3, flag); 2 replaced by 5 gives clear = -3, so
        // onRangeInserted(2, 3) then onRangeChanged(0, 2, flag).
        val clear = lastSize - src.size
        synchronized(itemLock) {
            super.clear()
            super.addAll(src)
        }
        when {
            clear < 0 -> {
                notifyListeners {
                    onRangeInserted(lastSize, -clear)
                    onRangeChanged(0, lastSize, flag)
                }
            }
            clear > 0 -> {
                notifyListeners {
                    onRangeRemoved(lastSize-clear, clear)
                    onRangeChanged(0, lastSize-clear, flag)
                }
            }
            else -> {
                notifyListeners {
                    onRangeChanged(0, lastSize, flag)
                }
            }
        }
    }

    override fun remove(element: T): Boolean {
        // The index is looked up before removal so onItemRemoved names the first matching
        // position, the one super.remove deletes.
        val index = super.indexOf(element)
        if (index < 0) return false
        val result = synchronized(itemLock) {
            super.remove(element)
        }
        if (result) {
            val isEmpty = isEmpty()
            notifyListeners {
                onItemRemoved(index)
                if (isEmpty) onEmpty()
            }
        }
        return result
    }

    override fun set(index: Int, element: T): T {
        val isEmpty = isEmpty()
        val old = get(index)
        // Writing is skipped when the same instance is already there, but listeners are still told
        // of a change.
        val result = if (old === element) element else synchronized(itemLock) {
            super.set(index, element)
        }
        notifyListeners {
            if (isEmpty) {
                onItemInserted(index, element)
                onNotEmpty()
            } else onItemChanged(index, element, 0)
        }
        return result
    }

    /**
     * Like set but with a flag passed to onItemChanged and no return value; listeners are notified
     * even when element is the instance already stored.
     */
    open fun updateItem(index: Int, element: T, flag: Int = 0) {
        val old = get(index)
        if (old !== element) {
            synchronized(itemLock) {
                super.set(index, element)
            }
        }
        notifyListeners {
            onItemChanged(index, element, flag)
        }
    }

    /**
     * Touches no items and only sends onRangeChanged with the given values, which are not checked
     * against the list bounds.
     */
    open fun updateItemRange(index:Int, count: Int, flag: Int) {
        notifyListeners {
            onRangeChanged(index, count, flag)
        }
    }

}
