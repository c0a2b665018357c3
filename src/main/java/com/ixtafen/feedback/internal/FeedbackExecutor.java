/*
 * Runs feedback work on one background thread and posts results back to the main thread. Work
 * given to execute or submit runs in order, one task at a time, on a non-daemon worker at normal
 * priority, while postDelayed and runOnUiThread go through a Handler bound to the main looper.
 * shutdownNow stops the worker and interrupts its current task.
 */
package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class FeedbackExecutor {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ThreadPoolExecutor executor = new SingleThreadExecutor();

    public void execute(Runnable r) {
        executor.execute(r);
    }

    public void postDelayed(int delay, Runnable r) {
        mainHandler.postDelayed(r, delay);
    }

    public void runOnUiThread(Runnable r) {
        // Already on the main thread the runnable runs inline and is done before this returns;
        // otherwise it is queued and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) r.run();
        else mainHandler.post(r);
    }

    public void shutdownNow() {
        if (!executor.isShutdown()) executor.shutdownNow();
    }

    public Future submit(Runnable r) {
        return executor.submit(r);
    }

    static final class SingleThreadExecutor extends ThreadPoolExecutor {
        public SingleThreadExecutor() {
            // Core and maximum size are both 1 with an unbounded queue, so tasks never run in
            // parallel and are not rejected for lack of room.
            super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new WorkerThreadFactory());
        }

        @Override
        protected void finalize() {
            // Shutting down when the pool is collected lets the worker thread end instead of
            // waiting forever for more tasks.
            super.finalize();
            shutdown();
        }
    }

    static final class WorkerThreadFactory implements ThreadFactory {

        WorkerThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FeedbackWorker");
            // A new thread takes its daemon flag and priority from the thread that creates it, so
            // both are reset; 5 is Thread.NORM_PRIORITY.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }
}
