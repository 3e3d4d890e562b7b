/*
 * Holds one piece of content to publish as an AbstractItem: text, an optional list of photo
 * strings, and a title set to the creation time. PostWork implementations read it through
 * hasPhoto, getPhotos and getContentForSize and report problems with addError. Here the error
 * methods keep nothing, so hasErrors is always false and errors returns null.
 */
package com.syvito.android;

import android.graphics.Bitmap;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;

import java.util.Date;
import java.util.List;

public class PostItem implements AbstractItem
{
  public static     int           PHOTO_COMPRESSION_QUALITY = 75;
  private           String        content;
  private           List<String>  photos                    = null;
  /**
   * Set to the Date string of the moment the item is built; no setter changes it.
   */
  private           String        title                     = new Date().toString();
  private           LL            ll;

  public PostItem()
  {
  }
  public PostItem(String _content)
  {
    this.setContent(_content);
  }
  public PostItem(String _content, List<String> _photos)
  {
    this.setContent(_content);
    this.setPhotos(_photos);
  }
  
  public void setContent(String _content)
  {
    content = _content;
  }

  public void setPhotos(List<String> _photos)
  {
    // Stores the list reference as given, so later changes by the caller show through getPhotos.
    photos = _photos;
  }
  
  public String getContentForSize(int _size)
  {
    
    // Returns the whole content whatever _size is; no length limit is applied here.
    return content;
  }
  
  public boolean hasPhoto()
  {
    // False for a null list as well as for an empty one.
    return photos != null && photos.size() > 0;
  }
  
  public List<String> getPhotos()
  {
    return photos;
  }
  
  public void clearErrors()
  {
    
  }
  
  public void addError(String _error)
  {
    
  }
  
  public boolean hasErrors()
  {
    return false;
    
  }
  
  public List<String> errors()
  {
    return null;
    
  }
  
  //////////////////////////////////////////////////////////////////////////////
  // implement AbstractItem
  //////////////////////////////////////////////////////////////////////////////
  
  public String getTitle()
  {
    return title;
  }

  public Bitmap getIconBitmap()
  {
    return null;
  }

  public String getSummary()
  {
    return null;
  }

  public String getContent()
  {
    return content;
  }

  public String getDistanceToUserAsString()
  {
    return null;
  }

  public Object getImageBitmap()
  {
    return null;
  }

  public LL getLL()
  {
    return ll;
  }

  public String getGUID()
  {
    return null;
  }

  public String getString(String _key, String _default)
  {
    return _default;
  }
}
