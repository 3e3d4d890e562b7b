/*
 * Handles incoming Firebase push messages and shows push text in an alert dialog.
 * onMessageReceived logs every message and passes only those with a data payload to PostHelper
 * under PushMessage. The displayPushMessage overloads read the message, t and u extras from an
 * activity's intent and show them as body, title and optional link. The static lastPushMessage
 * stops the same text from being shown twice in a row. dumpExtras logs the string extras of an
 * intent.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
  /**
   * Text of the last dialog shown. It is shared by all callers in the process, so a message is
   * skipped while it equals the previous one.
   */
  public static   String                lastPushMessage;

  ///////////////////////////////////////////////
  // onMessageReceived
  ///////////////////////////////////////////////

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage)
  {
    RemoteMessage.Notification notification = remoteMessage.getNotification();
    LogHelper.debug(true, this, "PUSH.android/MyFirebaseMessagingService.java.1", 
        "data=", remoteMessage.getData(), 
        "messageType=", remoteMessage.getMessageType(),
        "notification.title=", (notification != null)? notification.getTitle(): null,
        "notification.body=", (notification != null)? notification.getBody(): null,
        null);

    // Messages with only a notification and no data are logged but not forwarded.
    if (remoteMessage.getData().size() > 0)
    {
      LogHelper.debug(true, this, "PUSH.android/MyFirebaseMessagingService.java.2");
      PostHelper.post(null, "PushMessage", remoteMessage.getData());
    }
  }

  ///////////////////////////////////////////////
  // displayPushMessage
  ///////////////////////////////////////////////

  public static void displayPushMessage(final Activity _activity)
  {
    // Uses the activity's own intent; _activity must be non-null here because it is dereferenced
    // before the next overload checks it.
    displayPushMessage(_activity, _activity.getIntent());
  }

  public static void displayPushMessage(Activity _activity, Intent _intent)
  {
    if (_activity == null)
      return;
    // A null intent falls back to the activity's intent; if that is null too, nothing is shown.
    if (_intent == null)
    {
      _intent = _activity.getIntent();
      if (_intent == null)
        return;
    }
    // Extra keys: message is the body, t is the title and u is the optional link for the Show More
    // button.
    displayPushMessage(_activity, _intent.getStringExtra("message"), _intent.getStringExtra("t"), _intent.getStringExtra("u"));
  }

  public static void displayPushMessage(final Activity _activity, final String _message, final String _title, final String _url)
  {
    LogHelper.debug(true, null, "PUSH.displayPushMessage.1", "_activity=", _activity);
    if (_activity == null)
    {
      LogHelper.debug(true, null, "PUSH.displayPushMessage.2");
      return;
    }
    if (StringHelper.isEmpty(_message))
    {
      LogHelper.debug(true, null, "PUSH.displayPushMessage.3");
      return;
    }
    if (StringHelper.isSame(_message, lastPushMessage))
    {
      LogHelper.debug(true, null, "PUSH.displayPushMessage.4");
      return;
    }
    // Recorded before the dialog is posted, so a second call with the same text in the meantime is
    // also skipped.
    lastPushMessage = _message;
    // The Handler, with a 1 ms delay, defers building and showing the dialog to a later pass of
    // the calling thread's looper instead of doing it inside this call.
    new Handler()
    {
      @Override
      public void handleMessage(Message _x)
      {
        AlertDialog dlg = new AlertDialog.Builder(_activity).create();
        // The title falls back to Notification when t is absent.
        dlg.setTitle(StringHelper.unnulled(_title, "Notification"));
        dlg.setMessage(_message);
        dlg.setButton("OK", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // just dismiss.
          }
        });
        if (StringHelper.isNotEmpty(_url))
        {
          // The second button appears only when there is a link. Tapping it records a push open
          // and opens the URL with ActivityExternalWeb.
          dlg.setButton2("Show More", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              DAB.analyticsTrackPushOpen(_message);
              ActivityExternalWeb.startActivityExternalWeb(_activity, _url);
            }
          });
        }
        // Counted as seen as soon as the dialog is shown, whether or not the user taps a button.
        DAB.analyticsTrackPushSeen(_message);
        LogHelper.debug(true, null, "PUSH.displayPushMessage.5");
        dlg.show();
      }
    }.sendEmptyMessageDelayed(0, 1);
  }

  public static void dumpExtras(Intent _intent)
  {
    LogHelper.debug(true, null, "EXTRAS");
    // Only String-valued extras are logged; values of other types are skipped.
    Bundle extras = _intent.getExtras();
    if (extras != null)
    {
      for (String key : extras.keySet())
      {
        Object val = extras.get(key);
        if (val instanceof String)
        {
          LogHelper.debug(true, null, "EXTRA", key, val);
        }
      }
    }
    LogHelper.debug(true, null, "-");
  }
}
