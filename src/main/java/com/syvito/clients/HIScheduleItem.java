/*
 * Represents schedule entries from a location's JSON and provides the static helpers that build,
 * filter and order them. getString adds derived display keys: a time annotation, a colour for bus
 * route titles and a section header. The other keys are read from the wrapped JSON.
 * getEventSchedule turns the location's "event_schedule" array into a list of event objects, each
 * given a numeric sort key and a "_started" flag. The list is cached on the location per filter
 * mode. filterAndSortScheduleItems narrows a mixed item list to a single title and orders it with
 * ScheduleItemComparator.
 */
package com.syvito.clients;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

public class HIScheduleItem extends ItemJSON {
  
  /**
   * Assigned from outside through setSectionHeader and returned only for the "_sectionHeader" key.
   */
  protected String sectionHeader = null;
  /**
   * Only when set does "_annotationColor" map route titles to colours.
   */
  protected boolean isBus = false;
  
  public HIScheduleItem(JSONObject _json) {
    super(_json);
  }
  
  public HIScheduleItem(JSONObject _json, boolean _isBus) {
    super(_json);
    
    isBus = _isBus;
  }
  
    
  // OVERRIDES
  
  @Override
  public String getString(String _key, String _default) {
    // For "_annotation", event_times "10:00" with event_ends "11:00" gives "10:00\n-11:00", or
    // "Now\n-11:00" once _started is positive; with no event_times the result is the translated
    // "All Day".
    if (StringHelper.isSame(_key, "_annotation")) {
      String event_times = getString("event_times", null);
      String event_ends = getString("event_ends", null);
      
      if (event_times == null) {
        return Translations.translate("All Day", "lHIAllDay");
      }
      
      if (event_ends != null) {
        int _started = getInt("_started", 0);
        
        if (_started > 0) {
          return Translations.translate("Now", "lHIWhatsOnNow") + "\n-" + event_ends;
        }
        
        return event_times+"\n-"+event_ends;
      }
      
      return event_times;
    }
    else
    if (StringHelper.isSame(_key, "_annotationColor") && isBus) { // Add color to annotation
      // Three titles need an exact match and the blue route only a prefix; any other title returns
      // null rather than the default.
      String title = getTitle();
      
      if (StringHelper.isSame(title,"Green Shuttle Route")) {
        return "#408000";
      }
      else
      if (StringHelper.isSame(title,"Orange Shuttle Route")) {
        return "#FF8C00";
      }
      else
      if (StringHelper.isSame(title,"Purple Shuttle Route")) {
        return "#800080";
      }
      else
      if (StringHelper.startsWith(title, "Blue Shuttle Route")) {
        return "#005EB8";
      }
      else {
        return null;
      }
    }
    else
    if (StringHelper.isSame(_key, "_sectionHeader")) {
      return sectionHeader;
    }
    
    // Every other key falls through to the wrapped JSON, honouring the caller's default.
    return ItemJSON.getString(getD(), _key, _default);
  }
  
  
  // PUBLIC
  
  public void setSectionHeader(String _section_header) {
    sectionHeader = _section_header;
  }
  
  public static List<JSONObject> getEventSchedule(Location _location, boolean _filterPastEvents) {
    return getEventSchedule(_location, _filterPastEvents, 0);
  }
    
  public static List<JSONObject> getEventSchedule(Location _location, boolean _filterPastEvents, int _minLate) {
  	List<JSONObject> result = new ArrayList<JSONObject>();
  	
  	String suffix = "event_schedule:"+(_filterPastEvents ? "forward" : "all"); // Include configuration name
  	
  	Object cached = _location.cache(suffix);
  	if (cached != null) {
  		// A cache hit returns the stored list itself, so callers share the same event objects.
  		return (List<JSONObject>)cached;
  	}
  	
  	JSONArray json_event_schedule = ItemJSON.getJSONArray(_location.getD(), "event_schedule");
  	if (json_event_schedule == null) {
  		// With no schedule array an empty list is returned and nothing is cached.
  		return result;
  	}
  	
  	Date then = new Date();
  	long today_ymd = DateHelper.intizeYMD(then); // ie. 20120401
    DateHelper.intizeHM(then);
  	// now counts minutes since the epoch, matching the units used for each event below.
  	long now = then.getTime() / 1000 / 60; // Minutes
  	
  	for (JSONObject json_event : iterateJSONObject(json_event_schedule)) {
  		String event_start = getString(json_event, "event_start", null);
  		
  		long ymd;
  		long minutes;
  		
  		// Undated events take today's date for ymd and take their base minutes from
  		// DateHelper.today().
  		if (event_start == null) { // No date, so its naturally today
  			ymd = DateHelper.intizeYMD(then);
  			minutes = DateHelper.today().getTime() / 1000 / 60;
  		}
  		else {
    		ymd = DateHelper.intizeYMD(DateHelper.parseIsoDate(event_start));
        Date tempDate = DateHelper.parseIsoDate(event_start);
        minutes = tempDate.getTime() / 1000 / 60; // Minutes
  		}
  		
  		long sort;
  		int emphasis = 0;
  		
  		int event_time = getInt(json_event, "event_time", 0);
  		// An event_time of 0 marks an untimed entry, which is dropped only when its date is before
  		// today; for 20120401 the sort key is 201204010000.
  		if (event_time == 0) {
  			if (ymd < today_ymd) { // Future or today only
  				continue;
  			}
  			sort = ymd * 100 * 100;
  		}
  		else {
  			// event_time is read as HHMM, so 1430 on 20120401 gives 201204011430 and timed events
  			// sort after untimed ones on the same day.
  			sort = ymd * 100 * 100 + event_time; // Sort on date + time
  			
  			int event_duration = getInt(json_event, "event_duration", 0);
  			// The start minute is the base minutes plus hours times 60 plus the remaining minutes,
  			// so 1430 adds 14*60+30 = 870.
  			long duration = (minutes + (event_time / 100)*60) + (event_time % 100); // Hours in minutes.Minutes + Minutes
  			
  			// An event ends at its start plus the larger of _minLate and event_duration; with a
  			// duration of 60 and a _minLate of 15, it is dropped only when filtering is on and
  			// start+60 is before now.
  			if (duration + Math.max(_minLate,event_duration) < now && _filterPastEvents) { // Exceeds duration, skip
  			  continue;
  			}
  			
  			// Events under way (begun and not yet over) get _started = 1, which makes the
  			// "_annotation" key show "Now".
  			if (duration < now && duration + Math.max(_minLate,event_duration) >= now) {
  			  emphasis = 1;
  			}
  		}
  		
  		// The computed keys are written into the event objects themselves, so a later "_started"
  		// lookup sees them.
  		setLong(json_event, "sort", sort);
  		setInt(json_event, "_started", emphasis);
  		
  		result.add(json_event);
  	}
  	
  	// The lifetime is 5 * 60 in the cache's own time unit, and the cached list holds the filtered
  	// events.
  	_location.cache(suffix, result, 5 * 60);
  	
  	return result;
  }
  
  /**
   * Works in place on the list; a null list is ignored, and non-schedule items are never removed
   * by the filter.
   */
  public static void filterAndSortScheduleItems(List<AbstractItem> _items, String _now_and_next) {
    if (_items == null) {
      return;
    }
    
    List<AbstractItem> forRemoval = new ArrayList<AbstractItem>();
    
    // Filter Now/Next
    
    for (AbstractItem item : _items) {
      if (!(item instanceof HIScheduleItem)) {
        continue; // Only schedule items are filtered
      }
      
      if (!StringHelper.isNotEmpty(_now_and_next)) {
        continue; // No filter in effect
      }
      
      // When a filter is in effect, only schedule items whose title matches it exactly survive.
      if (StringHelper.isSame(_now_and_next, item.getTitle())) {
        continue; // Matches the filter
      }
      
      forRemoval.add(item);
    }
    
    // Apply filter
    
    _items.removeAll(forRemoval);
   
    // Apply sort
    
    Collections.sort(_items, new ScheduleItemComparator());
  }
  
  /**
   * Current local time as HHMM, for example 9:05 gives 905.
   */
  static int comparatorTime() {
    Date d = new Date();
    return d.getHours() * 100 + d.getMinutes();
  }
  
  /**
   * Puts non-schedule items before schedule items, orders schedule items by ascending event_time,
   * and breaks ties, including between non-schedule items, by title ignoring case.
   */
  static public class ScheduleItemComparator implements Comparator<Object> {
    
    @Override
    public boolean equals(Object _that) {
      return super.equals(_that);
    }

    @Override
    public int compare(Object _left, Object _right) {
      int cmp;
      if (_left instanceof HIScheduleItem) {
        if (!(_right instanceof HIScheduleItem)) {
          return 1;
        }
      
        HIScheduleItem left = (HIScheduleItem)_left;
        HIScheduleItem right = (HIScheduleItem)_right;
        
        // Subtracting HHMM values orders earlier times first, for example 930 - 1400 = -470.
        cmp = left.getInt("event_time",0) - right.getInt("event_time",0);
        if (cmp != 0) {
          return cmp;
        }
      }
		  else
      if (_right instanceof HIScheduleItem) {
        return -1;
      }
      
      AbstractItem left = (AbstractItem)_left;
      AbstractItem right = (AbstractItem)_right;
      
      return StringHelper.compareToIgnoreCase(left.getTitle(), right.getTitle());
    }
  }
  
}
