// A plain stand-in for the Google Play services tasks library (play-services-tasks), which this
// machine can't have: the outcome of a call that has already succeeded; each success listener
// added is told at once, and a failure listener never is.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
