/*
 * Receives Firebase instance-ID token refreshes and keeps the current token in a static field. A
 * non-empty token is passed to PostHelper.post under the name PushRegistrationId; an empty or null
 * token clears the field and is not posted.
 */
package com.syvito.android;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
  public static       String token;


  @Override
  public void onTokenRefresh()
  {
    // Get the token for this device, post it to the server and log it.
    String newToken  = FirebaseInstanceId.getInstance().getToken();
    if (StringHelper.isNotEmpty(newToken))
    {
      token = newToken;
      PostHelper.post(null, "PushRegistrationId", token);
    }
    else 
    {
      token = null;
    }
    LogHelper.marker(true);
    LogHelper.debug(true, this, "DEC04", "PUSH.onTokenRefresh", "token=", token);
  }
}
