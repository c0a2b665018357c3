/*
 * Lets a TaskOwner's task run anywhere a Runnable is accepted by calling its execute().
 */
package app.task;

public final class BackgroundTask implements Runnable {
    public final TaskOwner target;
    public BackgroundTask(TaskOwner target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.task.execute();
    }
}
