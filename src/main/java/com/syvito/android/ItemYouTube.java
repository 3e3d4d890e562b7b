/*
 * Wraps one RSS message from a YouTube feed as an AbstractItem for the app's lists. The icon is a
 * thumbnail URL built from the v= parameter of the message link and loaded through ImageManager.
 * The summary is the description with HTML tags and a few entities removed, a repeated title and
 * any trailing "From:" part cut off. Both are computed on the first call and cached in fields, so
 * later changes to the message are not picked up. ItemYouTubeComparitor orders items by title,
 * ignoring case.
 */
package com.syvito.android;

import android.graphics.Bitmap;

import com.syvito.common.AbstractItem;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.helper.StringHelper;

import java.util.Comparator;

import org.developerworks.android.RSSMessage;

public class ItemYouTube implements AbstractItem
{
  /**
   * Thumbnail URL cache: null means not yet computed, and empty means the link had no usable video
   * id, so later calls return null without parsing again.
   */
  private String      iurl     = null;
  private String      summary  = null;
  public RSSMessage   status;

  public ItemYouTube(RSSMessage _status)
  {
    status = _status;
  }

  public Bitmap getIconBitmap()
  {
    if (iurl == null)
    {
      iurl = "";
      if (status.getLink() == null)
        return null;
      String s = status.getLink().toString();
      if (StringHelper.isEmpty(s))
        return null;
      // Keeps only the v= value, so ".../watch?v=abc12&feature=x" gives "abc12". A link without v=
      // comes back unchanged, and the next check catches that.
      String n = s.replaceAll("^.*v=([^&]*).*$", "$1");
      if (StringHelper.isSame(n, s))
        return null;
      iurl = "http://i.ytimg.com/vi/" + n + "/default.jpg";
    }
    if (StringHelper.isEmpty(iurl))
      return null;
    return ImageManager.getImageBitmapForURL(iurl);
  }

  public String getString(String _key, String _default)
  {
    return _default;
  }

  public String getTitle()
  {
    return status.getTitle();
  }

  public String getSummary()
  {
    if (summary == null)
    {
      summary = StringHelper.unnulled(status.getDescription());
      // Tags are stripped before entities are decoded, so a decoded "&lt;" is not removed as
      // markup. "&amp;" is decoded last, so "&amp;lt;" ends up as "&lt;" and not "<".
      summary = summary.replaceAll("<[^>]*>", "");
      summary = summary.replaceAll("^\\s*", "");
      summary = summary.replaceAll("&gt;", ">");
      summary = summary.replaceAll("&lt;", "<");
      summary = summary.replaceAll("&quot;", "\"");
      summary = summary.replaceAll("&#39;", "'");
      summary = summary.replaceAll("&amp;", "&");
      // Drops the title when the cleaned description starts with it. With title "Cat" and text
      // "Cat video", " video" is left, and the last trim removes its leading space.
      if (status.getTitle() != null && summary.startsWith(StringHelper.unnulled(status.getTitle())))
        summary = summary.substring(status.getTitle().length(), summary.length());
      // Everything from the first "From:" onward is discarded.
      int pos = summary.indexOf("From:");
      if (pos > -1)
        summary = summary.substring(0, pos);
      summary = summary.replaceAll("^\\s*", "");
    }
    return summary;
  }

  public String getContent()
  {
    return null;
  }

  public Object getImageBitmap()
  {
    return null;
  }

  public LL getLL()
  {
    return null;
  }
  
  public String getDistanceToUserAsString()
  {
    return null;
  }
  
  public String getGUID()
  {
    return null;
  }
  
  public String getYouTubeURL()
  {
    if (status.getLink() != null)
    {
        return status.getLink().toString();
    }
    return null;
  }

  public static class ItemYouTubeComparitor implements Comparator
  {
    public boolean equals(Object _a)
    {
      return this == _a;
    }

    /**
     * Null titles compare as empty strings, so they sort before any non-empty title.
     */
    public int compare(Object _l, Object _r)
    {
      ItemYouTube mitl = (ItemYouTube) _l;
      ItemYouTube mitr = (ItemYouTube) _r;
      String tl = StringHelper.unnulled(mitl.status.getTitle()).toLowerCase();
      String tr = StringHelper.unnulled(mitr.status.getTitle()).toLowerCase();
      return tl.compareTo(tr);
    }
  }
}
