/*
 * Runs onTick repeatedly on a java.util.Timer thread, with delay and interval in milliseconds.
 * schedule first cancels any earlier timer, so each instance runs at most one, and cancel stops
 * both the timer and its task.
 */
package app.media;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerCallback {
    private volatile Timer timer;
    private volatile TickTask task;
    protected volatile boolean cancelled = true;

    public abstract void onTick();

    private class TickTask extends TimerTask {
        @Override
        public void run() {
            // A tick that starts after cancel has set the flag skips onTick, even when the timer
            // thread had already taken it.
            if (!TimerCallback.this.cancelled) {
                TimerCallback.this.onTick();
            }
        }
    }

    public synchronized TimerCallback schedule(long delay, long interval) {
        this.cancel();
        this.cancelled = false;
        this.timer = new Timer();
        this.task = new TickTask();

        this.timer.schedule(this.task, delay, interval);

        return this;
    }

    public synchronized void cancel() {
        this.cancelled = true;

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }

    }
}
