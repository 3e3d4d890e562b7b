// A plain stand-in for Firebase's instance id service, part of a push server that this machine
// can't have. The system side (a test) calls onTokenRefresh as a new token would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
