/*
 * Provides a mutable set of map entries whose contains and remove are final and routed to two
 * abstract hooks. Subclasses implement only containsEntryInternal and removeEntry, plus the
 * members that AbstractMutableSet leaves abstract.
 */
package app.entry

internal abstract class EntrySetBase : AbstractMutableSet<Map.Entry<*, *>>() {
    abstract fun containsEntryInternal(element: Map.Entry<*, *>): Boolean

    abstract fun removeEntry(element: Map.Entry<*, *>): Boolean

    fun containsEntry(element: Map.Entry<*, *>): Boolean {
        return containsEntryInternal(element)
    }

    final override fun remove(element: Map.Entry<*, *>): Boolean {
        return removeEntry(element)
    }

    final override fun contains(element: Map.Entry<*, *>): Boolean {
        return containsEntry(element)
    }
}
