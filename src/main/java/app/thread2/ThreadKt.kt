package app.thread2

/**
 * Creates a thread that runs [block], applies the given options and starts it when [start] is true.
 */
fun createThread(
        start: Boolean = true,
        daemon: Boolean = false,
        loader: ClassLoader? = null,
        name: String? = null,
        priority: Int = -1,
        block: () -> Unit
): Thread {
    // Subclassing Thread runs block directly on the new thread; no Runnable is passed.
    val thread = object : Thread() {
        override fun run() {
            block()
        }
    }
    if (daemon) {
        thread.isDaemon = true
    }
    // Only positive values are applied, so the default -1 keeps the priority the thread inherited.
    if (priority > 0) {
        thread.priority = priority
    }
    if (name != null) {
        thread.name = name
    }
    if (loader != null) {
        thread.contextClassLoader = loader
    }
    // Options are set before start because daemon status cannot be changed on a running thread.
    if (start) {
        thread.start()
    }
    return thread
}
