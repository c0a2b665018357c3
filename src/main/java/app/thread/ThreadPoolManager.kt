/*
 * Runs PriorityRunnable tasks on a fixed-size executor. Its unbounded queue is ordered by
 * PriorityComparator. post wraps a plain Runnable with a priority, RUN_NOW by default, and passes
 * it to execute on the shared instance. execute submits only to queuePool and drops the task once
 * that pool is shut down. Both executors use non-daemon, normal-priority threads named with a
 * prefix and counter.
 */
package app.thread

import com.ixtafen.img_loader.thread.Priority
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ThreadPoolManager {

    private val workerPool: ThreadPoolExecutor
    private val queuePool: ThreadPoolExecutor

    init {
        val cpuCount = Runtime.getRuntime().availableProcessors()

        // PriorityBlockingQueue is unbounded, so tasks wait in priority order rather than being
        // rejected for capacity.
        val workerQueue = PriorityBlockingQueue<Runnable>(128, PriorityComparator())
        val taskQueue = PriorityBlockingQueue<Runnable>(128, PriorityComparator())

        // Half the CPU count, at least 2, is used for both core and maximum size. For example, 8
        // CPUs give 4 threads.
        workerPool = ThreadPoolExecutor(
                (cpuCount / 2).coerceAtLeast(2),
                (cpuCount / 2).coerceAtLeast(2),
                3L,
                TimeUnit.SECONDS,
                workerQueue,
                NamedThreadFactory("STP"))
        // One thread per CPU, with a minimum of 2, so a single-core device still gets 2 threads.
        queuePool = ThreadPoolExecutor(
                cpuCount.coerceAtLeast(2),
                cpuCount.coerceAtLeast(2),
                1L,
                TimeUnit.SECONDS,
                taskQueue,
                NamedThreadFactory("QTP"))
    }

    fun execute(priorityRunnable: PriorityRunnable) {
        // Without this check, execute would throw on a shut-down pool; here the task is silently
        // skipped.
        if (!queuePool.isShutdown) {
            queuePool.execute(priorityRunnable)
        }
    }

    private class NamedThreadFactory(private val prefix: String) : ThreadFactory {
        /**
         * Uses the security manager's thread group when one is installed, otherwise the group of
         * the thread that builds the factory.
         */
        private val group: ThreadGroup = System.getSecurityManager().let { s ->
            if (s != null) s.threadGroup else Thread.currentThread().threadGroup as ThreadGroup
        }
        private val threadNumber = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            val thread = Thread(group, r, prefix + "-" + threadNumber.getAndIncrement(), 0)
            // Threads are forced to be non-daemon and normal priority whatever the creating
            // thread's settings; names run like QTP-1, QTP-2.
            if (thread.isDaemon) thread.isDaemon = false
            if (thread.priority != Thread.NORM_PRIORITY) thread.priority = Thread.NORM_PRIORITY
            return thread
        }
    }

    companion object {

        /**
         * Built eagerly with the companion object, so both executors exist from the first use of
         * post or instance.
         */
        val instance = ThreadPoolManager()

        fun post(runnable: Runnable, priority: Priority = Priority.RUN_NOW) {
            instance.execute(PriorityRunnable(null, priority, runnable))
        }

    }
}
