/*
 * Runs tasks off the caller's thread on a lazily built thread pool whose threads are named with an
 * AcmeSdk prefix. dispatch routes each task: while poolDispatcher is set, a task from a thread
 * with that prefix runs inline and any other task goes to the pool. If poolDispatcher is null, a
 * fallback dispatcher takes the task when one is set; otherwise it runs on the caller's thread.
 */
package app.ixtafen;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SdkThreads {

    public interface Dispatcher {
        void execute(final Runnable runnable);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String poolName;
        AtomicInteger threadCounter = new AtomicInteger(1);

        public NamedThreadFactory(final String poolName) {
            this.poolName = poolName;
        }

        @NonNull
        @Override
        public Thread newThread(@NonNull final Runnable r) {
            final Thread t = new Thread(r);
            // Names take the form AcmeSdk-<pool>-NN, using a counter that starts at 1 for each
            // factory, so the first pool thread is AcmeSdk-Run-01; %02d pads to two digits but
            // never truncates, so the hundredth is AcmeSdk-Run-100.
            t.setName(String.format(Locale.getDefault(), "AcmeSdk-" + poolName + "-%02d", threadCounter.getAndIncrement()));
            return t;
        }
    }

    private static PoolDispatcher poolDispatcher = new PoolDispatcher();
    private static SingleThreadDispatcher singleDispatcher = new SingleThreadDispatcher();
    private static Dispatcher fallbackDispatcher = null;

    public static void dispatch(final Runnable runnable) {
        if (poolDispatcher != null) {
            // Work already on one of our own threads runs inline.
            if (Thread.currentThread().getName().startsWith("AcmeSdk")) {
                runnable.run();
            } else {
                // PoolDispatcher repeats the thread-name check and builds its executor on first
                // use.
                poolDispatcher.execute(runnable);
            }

        } else if (fallbackDispatcher != null) {
            fallbackDispatcher.execute(runnable);

        } else {
            runnable.run();
        }
    }

    private static class PoolDispatcher implements Dispatcher {
        private final static int cpuCount = Runtime.getRuntime().availableProcessors();
        /**
         * Example: with 4 available processors the pool may grow to 9 threads.
         */
        private final static int maxPoolSize = cpuCount * 2 + 1;
        final static int corePoolSize = 4;
        final static int keepAliveTime = 3;
        private static ThreadPoolExecutor executor;

        @Override
        public void execute(final Runnable runnable) {
            if (executor == null) {
                // With 4 core threads and a 128-slot queue, a fifth concurrent task waits in the
                // queue rather than starting a thread. Threads beyond the core start only once the
                // queue is full, and past maxPoolSize execute throws RejectedExecutionException
                // under the default policy.
                executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime,
                        TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(128), new NamedThreadFactory("Run"));
                // Lets even core threads exit after 3 idle seconds, so an unused pool shrinks to
                // zero threads.
                executor.allowCoreThreadTimeOut(true);
            }

            if (Thread.currentThread().getName().startsWith("AcmeSdk")) {
                runnable.run();
            } else {
                executor.execute(runnable);
            }
        }
    }

    private static class SingleThreadDispatcher implements Dispatcher {
        private static ThreadPoolExecutor executor;

        @Override
        public void execute(final Runnable runnable) {
            if (executor == null) {
                executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("RunSingle"));
                executor.allowCoreThreadTimeOut(true);
            }

            if (Thread.currentThread().getName().startsWith("AcmeSdk")) {
                runnable.run();
            } else {
                executor.execute(runnable);
            }
        }
    }
}
