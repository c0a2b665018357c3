/*
 * Runs delayed one-shot tasks on a single process-wide pool of three threads. The holder class
 * defers creating the instance until the first getInstance call, and JVM class initialization
 * makes that creation thread-safe.
 */
package app.billing;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 内部定时任务线程
 */

public class TaskScheduler {
    private static class SingletonHolder{
        static TaskScheduler instance = new TaskScheduler();
    }
    public static TaskScheduler getInstance() {
        return SingletonHolder.instance;
    }
    private ScheduledExecutorService executor;
    private TaskScheduler(){
        executor = Executors.newScheduledThreadPool(3);
    }

    public ScheduledFuture schedule(Runnable runnable, long delayMillis) {
        ScheduledFuture scheduledFuture = null;
        try{
            // A scheduling failure, such as a rejected or null runnable, is logged and returns
            // null, so callers must null-check the result.
            scheduledFuture = executor.schedule(runnable,delayMillis, TimeUnit.MILLISECONDS);
        }catch (Exception e){
            e.printStackTrace();
        }
        return scheduledFuture;
    }
}
