/*
 * Base for entries on a settings screen. Each entry has a fixed icon, and the AbstractItem methods
 * that settings do not use return null. Subclasses supply startActivity and the rest of
 * AbstractItem, such as getTitle, and may override isConfigured, isSM and isValid, whose defaults
 * are false, false and true.
 */
package com.syvito.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;

import java.util.Comparator;

public abstract class Settings implements AbstractItem
{
  private Bitmap icon;

  //////////////////////////////////////////////////////////////////////////////
  // get
  //////////////////////////////////////////////////////////////////////////////

  public Settings(Bitmap _icon)
  {
    icon = _icon;
  }

  public Bitmap getIconBitmap()
  {
    return icon;
  }

  public boolean isConfigured()
  {
    return false;
  }

  public boolean isSM()
  {
    return false;
  }

  public boolean isValid()
  {
    return true;
  }

  public String getSummary()
  {
    return null;
  }

  public String getContent()
  {
    return null;
  }

  public Bitmap getImageBitmap()
  {
    return null;
  }

  public LL getLL()
  {
    return null;
  }

  public String getGUID()
  {
    return null;
  }

  public abstract void startActivity(final Activity _activity);
  
  public String getDistanceToUserAsString()
  {
    return null;
  }

  public static class SettingsComparitor implements Comparator
  {
    public boolean equals(Object _a)
    {
      return this == _a;
    }

    public int compare(Object _l, Object _r)
    {
      Settings sl = (Settings) _l;
      Settings sr = (Settings) _r;
      // Case-sensitive, so uppercase letters sort first and "Zebra" comes before "apple"; a null
      // title throws NullPointerException.
      return sl.getTitle().compareTo(sr.getTitle());
    }
  }

}
