/*
 * Tracks which announcements the user has seen, kept in private shared preferences as a map from
 * GUID to a seen flag, plus an install timestamp. instance() creates one shared object. Its
 * constructor records the install time on first run and then loads the map. update() scans the
 * "Announcements" theme's locations and records newly started ones as unseen. count() and
 * isUnseen() read the map, and clearUnseen() marks everything seen and saves it. Changes that
 * affect the count are announced by posting "HIAnnouncements".
 */
package com.syvito.clients;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvito.android.DAB;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashMap;
import java.util.Map;

//----------------------------------------------------------------------------------------------------------------------

public
class
HICountProvider
{
    private static final String PREFERENCES_KEY = "HICountProvider_Announcements";
    private static HICountProvider instance = null;
    private       HashMap<String,Boolean> _seen = new HashMap<>();
    private       String                  _installed = null;
    /**
     * DAB.context must already be set when the first instance is built, because this initializer
     * reads it.
     */
    private final SharedPreferences       preferences = DAB.context.getSharedPreferences(PREFERENCES_KEY,Context.MODE_PRIVATE);
    private final SharedPreferences.Editor prefsEditor = preferences.edit();

//----------------------
// Initialization
//----------------------

  private
  HICountProvider()
  {
    // The "installed" key shares the preferences file with the GUID keys, so _load and _save both
    // skip it.
    _installed = preferences.getString("installed",null);
    if (_installed == null) {
      // This uses the same formatting call that update() uses for its current time, so the two
      // values can be compared as strings.
      _installed = DateHelper.isoFormatDate(null);
      prefsEditor.putString("installed",_installed);
      prefsEditor.commit();
    }

    _load();
  }

  public	static
  HICountProvider
  instance()
  {
    // The object is built lazily, and every later call reuses the same map and install time.
    if (instance == null) {
      instance = new HICountProvider();
    }

    return instance;
  }


  public
  boolean
  isUnseen(
   String GUID
  )
  {
    LogHelper.debug(true,this,"isUnseen","guid=",GUID);

    // An unknown GUID gives false, so only entries that update() recorded as unseen report true.
    return _seen.containsKey(GUID) && !_seen.get(GUID);
  }


  public
  int
  count()
  {
    int _count = 0;

    // This counts the false entries; for example, {a:true, b:false, c:false} gives 2.
    for (String GUID:_seen.keySet()) {
      if (!_seen.get(GUID)) {
        ++_count;
      }
    }

    LogHelper.debug(true,this,"count","_count=",_count);
    return _count;
  }

  public
  void
  clearUnseen()
  {
    LogHelper.debug(true,this,"clearUnseen","called");

    // Replacing values for existing keys leaves the map's structure unchanged, so looping over
    // keySet while doing it is allowed.
    for (String GUID:_seen.keySet()) {
      _seen.put(GUID,true);
    }

    _save();
    PostHelper.post(null,"HIAnnouncements");
  }


  public
  void
  update()
  {
    LogHelper.debug(true,this,"update","called");

    Theme theme = HIHelper.getThemeByTitle("Announcements");
    if (theme == null) {
      LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=","Announcements");
      return;
    }

    String now = DateHelper.isoFormatDate(null);
    boolean updated = false;

    for(Location locat:HIHelper.getLocationsForTheme(theme)) {
      if (!(locat instanceof LocationDB)) {
        continue;
      }

      String aStart = locat.getEventStart();
      if (StringHelper.isEmpty(aStart)) {
        continue;
      }

      String GUID = locat.getGUID();

      // Announcements that started before installation count as already seen
      if (_installed != null && _installed.compareTo(aStart) >= 0) {
        _seen.put(GUID,true);
      }
      else if (aStart.compareTo(now) <= 0 && !_seen.containsKey(GUID)) {
        _seen.put(GUID,false);
        updated = true;
      }
    }

    // Marking announcements from before the install as seen does not post; only a new unseen entry
    // triggers a post.
    if (updated) {
      PostHelper.post(null,"HIAnnouncements");
    }

    return;
  }


//-------------------------------
// Private methods
//-------------------------------

  private
  void
  _load()
  {
    LogHelper.debug(true,this,"_load","called");
    // The map is cleared first, so a reload replaces its contents instead of merging into them.
    _seen.clear();

    Map<String,?> keys = preferences.getAll();
    for (String GUID:keys.keySet()) {
      if (GUID.equals("installed")) {
        continue;
      }
      // This cast relies on every key other than "installed" having been written as a boolean by
      // _save.
      _seen.put(GUID,(Boolean)keys.get(GUID));
    }
  }

  private
  void
  _save()
  {
    LogHelper.debug(true,this,"_save","called");

    for(String GUID:_seen.keySet()) {
      if (GUID.equals("installed")) {
        continue;
      }
      prefsEditor.putBoolean(GUID,_seen.get(GUID));
    }

    // commit() writes synchronously, so the flags are stored before clearUnseen() posts its
    // notification.
    prefsEditor.commit();
  }
}

//----------------------------------------------------------------------------------------------------------------------
