/*
 * Publishes a PostItem to Facebook through FacebookHelper in one of two variants chosen by
 * canPost. Album uploads each photo into an album created with the app's destination title, and
 * Wall posts items that have text but no photos. The album id is kept in preferences under the
 * PostWorkFacebook module, keyed by destination title, so each destination reuses its album once
 * one exists. The inner listeners receive request results, log failures and add them to the item
 * with addError. ListenerCreateAlbum also stores the new album id, which Album.post polls for
 * before uploading.
 */
package com.syvito.android;

import com.syvito.android.helper.FacebookHelper;
import com.syvito.common.AbstractApp;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostWorkFacebook implements PostWork
{
  /**
   * Base ordering value: Album returns 1100 and Wall returns 1200 from postOrder.
   */
  public static final int POST_ORDER = 1000;
  
  public String getAlbumIdKey()
  {
    // The key differs per destination. A title of Paris gives ParisAlbumId, stored as
    // PostWorkFacebook.ParisAlbumId through the Session module prefix.
    return AbstractApp.instance.getDestinationTitle() + "AlbumId";
  }
  
  public Long getAlbumId()
  {
    Session session = new Session(DAB.context, "PostWorkFacebook");
    // Returns 0 when no album has been recorded, and callers treat 0 as "no album yet".
    return session.getLong(getAlbumIdKey(), 0L);
  }
  
  public PostWorkFacebook(SettingsSMFacebook _settings)
  { 
  }
  
  //////////////////////////////////////////////////////////////////////////////
  // Listener - posting
  //////////////////////////////////////////////////////////////////////////////
  
  public class ListenerPost extends FacebookRequestListenerBase
  {
    private PostItem item;
    public ListenerPost(PostItem _item)
    {
      item = _item;
    }

    /**
     * Success is only logged; nothing is recorded on the item.
     */
    public void onComplete(String response) 
    {
      LogHelper.debug(this, "Response: " + response);
    }

    public void onFacebookError(FacebookError e) 
    {
      LogHelper.error(this, "Facebook Error", e);
      this.item.addError("Facebook Error in response: " + e.getLocalizedMessage());
    }

    public void onFileNotFoundException(FileNotFoundException e) 
    {
      LogHelper.error(this, "File not found", e);
      this.item.addError("File not found: " + e.getLocalizedMessage());
    }

    public void onIOException(IOException e) 
    {
      LogHelper.error(this, "IO Exception", e);
      this.item.addError("IO Exception: " +  e.getLocalizedMessage());
    }

    public void onMalformedURLException(MalformedURLException e) 
    {
      LogHelper.error(this, "Malformed URL Exception", e);
      this.item.addError("Malformed URL Exception: " + e.getLocalizedMessage());
    }
  }
  
  public class ListenerCreateAlbum extends FacebookRequestListenerBase
  {
    private PostItem item;
    public ListenerCreateAlbum(PostItem _item)
    {
      item = _item;
    }

    public void onComplete(final String response) 
    {
      try 
      {
        LogHelper.debug(this, "Response: " + response);
        // A JSON parse failure and a FacebookError raised while reading the response are both
        // added to the item as errors below.
        JSONObject json = Util.parseJson(response);
        if (json.has("id"))
        {
          Long albumId = json.getLong("id");
          // Only a positive id is stored, and that stored id is what ends the polling loop in
          // Album.post.
          if (albumId > 0)
          {
            Session session = new Session(DAB.context, "PostWorkFacebook");
            session.set(getAlbumIdKey(), albumId);
          }
        }
      } 
      catch (JSONException e) 
      {
        LogHelper.error(this, "JSON Error in response", e);
        this.item.addError("JSON Error in response: " + e.getLocalizedMessage());
      } 
      catch (FacebookError e) 
      {
        LogHelper.error(this, "Facebook Error in response", e);
        this.item.addError("Facebook Error in response: " + e.getLocalizedMessage());
      }
    }

    public void onFacebookError(FacebookError e) 
    {
      LogHelper.error(this, "Facebook Error", e);
      this.item.addError("Facebook Error in response: " + e.getLocalizedMessage());
    }

    public void onFileNotFoundException(FileNotFoundException e) 
    {
      LogHelper.error(this, "File not found", e);
      this.item.addError("File not found: " +  e.getLocalizedMessage());
    }

    public void onIOException(IOException e) 
    {
      LogHelper.error(this, "IO Exception", e);
      this.item.addError("IO Exception: " + e.getLocalizedMessage());
    }

    public void onMalformedURLException(MalformedURLException e) 
    {
      LogHelper.error(this, "Malformed URL Exception", e);
      this.item.addError("Malformed URL Exception: " +  e.getLocalizedMessage());
    }
  }
  
  public static class Album extends PostWorkFacebook
  {
    public static final int MAX_POST = 400;
    
    public int postOrder()
    {
      return POST_ORDER + 100;
    }
    
    public Album(SettingsSMFacebook _settings)
    {
      super(_settings);
    }
    
    public boolean canPost(PostItem _item)
    {
      // Any photo makes this an album post. Wall accepts only items without photos, so an item
      // fits at most one of the two.
      return _item.hasPhoto();
    }
    
    public void post(final PostItem _item)
    {
      FacebookHelper fb = new FacebookHelper();
      if (fb.isSessionValid())
      {
        // Album creation reports through the listener, and the id appears in preferences only
        // after ListenerCreateAlbum.onComplete stores it.
        if (getAlbumId() == 0) 
        {
          ListenerCreateAlbum listener = new ListenerCreateAlbum(_item);
          fb.createAlbum(listener, AbstractApp.instance.getDestinationTitle());
          
          // Waits up to 20 × 100 ms, about two seconds, and stops early once an id is stored; the
          // calling thread is blocked meanwhile.
          for (int i = 0; i < 20 && getAlbumId() == 0; i++)
          {
            try
            {
              // pretty disgusting, but we have to wait for the album to be created.
              Thread.sleep(100);
            }
            catch(InterruptedException _x)
            {
              LogHelper.error(this, "Polling for album ID interrupted ", _x);
            }
          }
          // Without an id the photos are still uploaded, and postPhoto receives album id 0.
          if (getAlbumId() == 0)
          {
            _item.addError("Could not create Photo Album, proceeding");
          }
        }
        for( String photo : _item.getPhotos())
        {
          try
          {
            // Each photo is a separate request with its own listener and uses the item's content
            // for MAX_POST as caption. An IOException for one photo is recorded, and the remaining
            // photos are still posted.
            fb.postPhoto(new ListenerPost(_item), getAlbumId(), FacebookHelper.processBitmap(photo), _item.getContentForSize(MAX_POST));
          } 
          catch (IOException e)
          {
            LogHelper.error(this, e.getMessage(), e);
            _item.addError("IO Exception: " + e.getLocalizedMessage());
          }
        }
      }
      else
      {
        // An invalid session is only logged here; no error is added to the item.
        LogHelper.error(this, " Facebook session is not valid !");
      }
    }
    public String toString()
    {
      return "Facebook Album";
    }
  }
  
  public static class Wall extends PostWorkFacebook
  {
    public static final int MAX_POST = 400;
    
    public int postOrder()
    {
      return POST_ORDER + 200;
    }

    public Wall(SettingsSMFacebook _settings)
    {
      super(_settings);
    }
    
    public boolean canPost(PostItem _item)
    {
      // Needs non-empty text and no photos.
      return StringHelper.isNotEmpty(_item.getContentForSize(MAX_POST)) && !_item.hasPhoto();
    }
    
    public void post(final PostItem _item)
    { 
      FacebookHelper fb = new FacebookHelper();
      if (fb.isSessionValid())
      {
        fb.postMessage(new ListenerPost(_item), _item.getContentForSize(MAX_POST));
      }
      else
      {
        LogHelper.error(this, " Facebook Session is not valid !");
        _item.addError("You are not logged into facebook");
      }
    }
    public String toString()
    {
      return "Facebook Wall";
    }
  }
  
}
