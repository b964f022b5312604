// Stand-in for Play services' Task (com.google.android.gms.tasks): the stand-in services finish
// their work before returning, so a Task is already complete, with a result or an exception, and
// listeners added to it are called at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    /** A finished task: it failed when exception is not null. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
