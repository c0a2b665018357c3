package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's Task (no registry this build uses serves Play Core): an already
 * finished task that hands its result to each listener at once.
 */
public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
