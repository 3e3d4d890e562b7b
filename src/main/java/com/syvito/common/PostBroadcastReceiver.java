/*
 * Delivers a broadcast notification to a callback method on the receiving context, found by name
 * through reflection.
 */
package com.syvito.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//--------------------------------------------------------------------------------------------------------------------

public
class
PostBroadcastReceiver
extends BroadcastReceiver
{
  @Override
  public
  void
  onReceive(
     Context  context,
     Intent   intent 
  )
  {
    String notification = intent.getStringExtra("IKEY_NOTIFICATION");
    // A broadcast without the "IKEY_NOTIFICATION" extra is ignored.
    if (StringHelper.isEmpty(notification)) {
      return;
    }

    // Dispatches to a public "onPost<notification>(Intent)" method on the receiving context, if present
    String callback = "onPost" + notification;

    // A context with no matching callback is silently skipped. A callback that throws, or cannot
    // be accessed, is only logged at debug level.
    try {
      // getMethod finds only public methods, inherited ones included. For example,
      // "HIAnnouncements" resolves to onPostHIAnnouncements(Intent).
      Method cb = context.getClass().getMethod(callback, Intent.class);
      cb.invoke(context, intent);
    }
    catch (NoSuchMethodException nsm) {}
    catch (IllegalAccessException | InvocationTargetException  ex) {
      LogHelper.debug(true,context, "Couldn't invoke callback","callback=",callback,ex);
    }
  }
}
