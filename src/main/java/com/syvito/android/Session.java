/*
 * Wraps one shared preferences file so values can be stored by key, optionally under a module
 * prefix that keeps the keys of different parts of the app apart. Every setter commits at once, so
 * the value can be read through any other Session on the same file as soon as the call returns.
 */
package com.syvito.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Session
{
  private       SharedPreferences          preferences;
  private       SharedPreferences.Editor   prefsEditor;
  /**
   * Prefix for every key; null or empty means keys are used as given.
   */
  private       String                     module;

  private static final String   PREFERENCES_KEY = "SyviToPreferences";

  /**
   * Built during class initialisation with the no-argument constructor, so DAB.context must
   * already be set the first time Session is used.
   */
  public static Session session = new Session();

  public Session()
  {
    // singleton for system wide stuff
    preferences = DAB.context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    prefsEditor = preferences.edit();
  }
  
  public Session(Context _context, String _module)
  {
    preferences = _context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    prefsEditor = preferences.edit();
    module = _module;
  }
  
  private String module_key(String _key)
  {
    String result = _key;
    if (module != null)
    {
      // With module PostWorkFacebook, the key AlbumId becomes PostWorkFacebook.AlbumId.
      if (module.length() > 0)
        result = module + "." + _key;
    }
    return result;
  }
  
  public void set(String _key, String _val)
  {
    prefsEditor.putString(module_key(_key), _val);
    prefsEditor.commit();
  }
  
  public void set(String _key, Long _val)
  {
    // The Long is unboxed here, so a null value throws NullPointerException.
    prefsEditor.putLong(module_key(_key), _val);
    prefsEditor.commit();
  }
  
  public void set(String _key, boolean _val)
  {
    prefsEditor.putBoolean(module_key(_key), _val);
    prefsEditor.commit();
  }

  public void remove(String _key)
  {
    prefsEditor.remove(module_key(_key));
    prefsEditor.commit();
  }

  public String getString(String _key, String _default)
  {
    return preferences.getString(module_key(_key), _default);
  }
  
  public Long getLong(String _key, Long _default)
  {
    // The Long default is unboxed, so a null _default throws NullPointerException.
    return preferences.getLong(module_key(_key), _default);
  }
  
  public boolean getBoolean(String _key, boolean _default)
  {
    return preferences.getBoolean(module_key(_key), _default);
  }
}
