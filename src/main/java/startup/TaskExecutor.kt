package startup

/**
 * Tasks that need the events SDK started: held from [SdkInitializer.register] until
 * [SdkInitializer.initialize], then run at once.
 */
object TaskExecutor {
    private val pending = ArrayList<() -> Unit>()
    private var ready = false

    @Synchronized
    fun register(task: () -> Unit) {
        if (ready) task() else pending.add(task)
    }

    @Synchronized
    internal fun hold() {
        ready = false
    }

    @Synchronized
    internal fun start() {
        ready = true
        pending.forEach { it() }
        pending.clear()
    }
}
