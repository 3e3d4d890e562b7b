/*
 * Implements the runner's request callbacks so that each failure kind (IO, missing file, malformed
 * URL, Facebook error) is logged under its own message, with this listener as the source.
 */
package com.syvito.android;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.syvito.helper.LogHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A Facebook request listener that only logs errors; subclasses handle the response.
 */
public abstract class FacebookRequestListenerBase implements AsyncFacebookRunner.RequestListener
{
  /**
   * The one callback left to subclasses; the error callbacks only log, so it is the only place a
   * response is handled.
   */
  public abstract void onComplete(String response);

  public void onIOException(IOException e)
  {
    LogHelper.error(this, "Facebook request: IO Exception", e);
  }

  public void onFileNotFoundException(FileNotFoundException e)
  {
    LogHelper.error(this, "Facebook request: File Not Found", e);
  }

  public void onMalformedURLException(MalformedURLException e)
  {
    LogHelper.error(this, "Facebook request: Malformed URL", e);
  }

  public void onFacebookError(FacebookError e)
  {
    LogHelper.error(this, "Facebook request: Facebook Error", e);
  }
}
