package app.events

open class ObserverSet<T> {
    private val observers = HashSet<T>()

    open fun add(o: T) {
        observers.add(o)
    }

    open fun remove(o: T) {
        observers.remove(o)
    }

    // Iterates over a snapshot so observers may be added or removed during the call
    fun dispatch(call: T.() -> Unit) {
        if (observers.isEmpty())
            return
        val copy = HashSet<T>().apply {
            addAll(observers)
        }
        // Each observer is re-checked against the live set, so one removed earlier in this
        // dispatch is skipped and one added during it waits for the next dispatch.
        for (observer in copy)
            if (observers.contains(observer))
                observer.call()
    }
}
