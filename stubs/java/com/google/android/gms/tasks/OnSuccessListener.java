// A plain stand-in for the Google Play services tasks library (play-services-tasks), which this
// machine can't have: told the result of a task that succeeded.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
