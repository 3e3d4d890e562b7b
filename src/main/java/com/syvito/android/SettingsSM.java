/*
 * Base for settings entries that add their PostWork posters to a given list; getString always
 * returns the default.
 */
package com.syvito.android;

import android.graphics.Bitmap;

import java.util.List;

public abstract class SettingsSM extends Settings
{
  public SettingsSM(Bitmap _icon)
  {
    super(_icon);
  }

  public boolean isSM()
  {
    return false;
  }

  public abstract void addPosters(List<PostWork> _posters);

  public String getString(String _key, String _default)
  {
    return _default;
  }
}
