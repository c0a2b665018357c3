package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task, as the Firebase stand-ins return it: already complete
 * with a result, so a success listener runs when it is added.
 */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
