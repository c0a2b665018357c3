package app.events

open class ObserverSet() {
    private val observers = HashSet<Any?>()

    open fun add(o: Any?) {
        observers.add(o)
    }

    open fun remove(o: Any?) {
        observers.remove(o)
    }

    // Iterates over a snapshot so observers may be added or removed during the call
    fun dispatch(call: (Any?) -> Unit) {
        if (observers.isEmpty())
            return
        val copy = HashSet<Any?>().apply {
            addAll(observers)
        }
        // Each observer is re-checked against the live set, so one removed earlier in this
        // dispatch is skipped and one added during it waits for the next dispatch.
        for (observer in copy)
            if (observers.contains(observer))
                call(observer)
    }
}
