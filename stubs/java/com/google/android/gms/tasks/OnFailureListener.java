// A plain stand-in for the Google Play services tasks library (play-services-tasks), which this
// machine can't have: told the exception of a task that failed.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
