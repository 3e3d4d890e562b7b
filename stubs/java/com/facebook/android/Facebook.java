// A plain stand-in for the Facebook SDK's session, a sign-in service that this machine can't
// have: authorize signs in at once with an access token and expiry made on this machine.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {
    private static final long EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;

    private String accessToken;
    private long accessExpires;

    public Facebook(String appId) {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    /** Milliseconds since the epoch; 0 means the token does not expire. */
    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = UUID.randomUUID().toString();
        accessExpires = System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        listener.onComplete(values);
    }

    /** authorize completes at once, so no sign-in screen answers here. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
