// A plain stand-in for the Facebook SDK's error, from a sign-in and posting service that this
// machine can't have.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
