// A plain stand-in for the Facebook SDK's sign-in dialog error, from a sign-in service that this
// machine can't have.
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
