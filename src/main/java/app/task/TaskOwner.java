package app.task;

import android.os.AsyncTask;

/**
 * Holds the task that a {@link BackgroundTask} starts.
 */
public class TaskOwner {
    public AsyncTask<Void, ?, ?> task;
}
