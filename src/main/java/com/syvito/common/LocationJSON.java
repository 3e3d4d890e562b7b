/*
 * Wraps a location's JSON record and answers the Location interface from it, mostly by reading
 * keys with defaults or by handing off to LocationHelper. Derived values are built lazily and kept
 * in fields: the theme list, the coordinate object, and the formatted event strings. Distances
 * stay at -1 until an update method computes them. buildEvent can write today's date back into the
 * record's event_start key, so later reads of getEventStart see the changed value. A small
 * per-object cache keeps values for a given number of seconds.
 */
package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class LocationJSON extends ItemJSON implements Location
{
	/**
	 * Built from the lat and lon keys on first getLL call, or set directly by setLL.
	 */
	private LL				ll;
	/**
	 * -1 means not yet computed; hasDistanceToUser and hasDistanceToLocation test for a value of 0
	 * or more.
	 */
	public double			distanceToUser			= -1;
	public double			distanceToLocation	= -1;
	/**
	 * Filled on first getThemes call and cleared by scrubMemory.
	 */
	private List<Theme>	themes;

	public LocationJSON(JSONObject _d) throws JSONException
	{
		super(_d);
	}

	public LocationJSON(String _fakeTitle)
	{
		// Starts from an empty JSON object, so every other key falls back to its getter's default.
		super(new JSONObject());
		try
		{
			d.put("guid", _fakeTitle);
			d.put("title", _fakeTitle);
			d.put("lat", "43.7322");
			d.put("lon", "-79.41587");
		} catch( JSONException x )
		{
		}
	}

	@Override
	public String ltype()
	{
		return getString("ltype", "listing");
	}

	@Override
	public boolean isLType(String _ltype)
	{
		return LocationHelper.isLType(this, _ltype);
	}

	@Override
	public String getAddressShort()
	{
		return LocationHelper.getAddressShort(this);
	}

	@Override
	public String getAddressLong(String _separator)
	{
		return LocationHelper.getAddressLong(this, _separator);
	}

	@Override
	public String getAddressLong()
	{
		return LocationHelper.getAddressLong(this);
	}

	@Override
	public String getNeighbourhood()
	{
		return LocationHelper.getNeighbourhood(this);
	}

	@Override
	public String getNeighbourhoodOrLocality()
	{
		return LocationHelper.getNeighbourhoodOrLocality(this);
	}

	@Override
	public List<Theme> getThemes()
	{
		if( themes == null )
		{
			// The list is created before the key is read, so a missing themes key still caches an
			// empty list and later calls skip the lookup.
			themes = new ArrayList<Theme>();
			JSONArray themeTitles = getJSONArray("themes");
			if( themeTitles == null )
				System.err.println("Location[" + getTitle() + "].getTheme: themeTitles is null");
			else
			{
				for( int i = 0; i < themeTitles.length(); i++ )
				{
					try
					{
					// Each entry is a theme GUID resolved through ThemeManagerDB; an entry that
					// can't be read as a string is skipped.
					themes.add(ThemeManagerDB.instance().getThemeByGUID(themeTitles.getString(i)));
				} catch( JSONException x )
					{
						// do nothing
					}
				}
			}
		}
		return themes;
	}

	@Override
	public Theme getTheme()
	{
		List<Theme> themes = getThemes();
		if( themes.isEmpty() )
			return null;
		return themes.get(0);
	}

	@Override
	public boolean hasTheme(Theme _theme)
	{
		// Reads the raw GUID array instead of getThemes, so no theme objects are resolved or
		// cached. _theme must not be null.
		JSONArray themeTitles = getJSONArray("themes");
		if( themeTitles == null )
		{
			System.err.println("Location[" + getTitle() + "].getTheme: themeTitles is null");
			return false;
		}
		for( int i = 0; i < themeTitles.length(); i++ )
		{
			try
			{
				if( themeTitles.getString(i).equals(_theme.getGUID()) )
					return true;
			} catch( JSONException x )
			{
				// do nothing
			}
		}
		return false;
	}

	@Override
	public String getContent()
	{
		return getString("content", "");
	}

	@Override
	public String getEMail()
	{
		return getString("email", "");
	}

	@Override
	public String getExtendedAddress()
	{
		return getString("extended_address", "");
	}

	@Override
	public String getLocality()
	{
		return getString("locality", "");
	}

	@Override
	public String getPhone()
	{
		return getString("phone", "");
	}

	@Override
	public String getPostalCode()
	{
		return getString("postal_code", "");
	}

	@Override
	public String getRegionState()
	{
		return getString("region_state", "");
	}

	@Override
	public String getStreetAddress()
	{
		return getString("street_address", "");
	}

	@Override
	public String getURL()
	{
		return getString("url", "");
	}

	@Override
	public String getBookingURL()
	{
		return getString("booking_url", "");
	}

	@Override
	public String getMenuURL()
	{
		return getString("menu_url", "");
	}

	@Override
	public String getPDFURL()
	{
		return getString("pdf_url", "");
	}

	@Override
	public boolean hasPhotos()
	{
		return getInt("nphotos", 0) > 0;
	}

	@Override
	public boolean isFeatured()
	{
		return getBoolean("featured", false);
	}

	@Override
	public boolean isInaccurate()
	{
		return getBoolean("inaccurate", false);
	}

	@Override
	public int getSort()
	{
		return LocationHelper.getSort(this);
	}

	@Override
	public String getEventStart()
	{
		return getString("event_start", "");
	}

	@Override
	public String getEventEnd()
	{
		return getString("event_end", "");
	}

	@Override
	public boolean isEvent()
	{
		// A record counts as an event when either date key is non-empty.
		return !StringHelper.isEmpty(getEventStart()) || !StringHelper.isEmpty(getEventEnd());
	}

	@Override
	public boolean isIgnoreInNearby()
	{
		return getBoolean("ignore_in_nearby", false);
	}

	@Override
	public boolean isFarFuture()
	{
		return DateHelper.isFarFuture(getEventStart());
	}

	@Override
	public boolean isExpired()
	{
		return LocationHelper.isExpired(this);
	}

	@Override
	public boolean isEventOnDay(int _isoday)
	{
		String eventDays = getString("event_days", "");
		if( StringHelper.isEmpty(eventDays) )
			return true;

		// Plain substring search, so event_days "135" matches days 1, 3 and 5. An empty value
		// matches every day.
		return eventDays.indexOf("" + _isoday) > -1;
	}

	@Override
	public String getEventDays()
	{
		return getString("event_days", "");
	}

	@Override
	public String getEventTimes()
	{
		return getString("event_times", "");
	}

	/**
	 * Null means not built yet; buildEvent uses it as its done-flag.
	 */
	private String	eventStartFormatted;
	private String	eventInfo;

	@Override
	public String getEventStartFormatted()
	{
		buildEvent();
		return eventStartFormatted;
	}

	@Override
	public String getEventStartForSort()
	{
		return getEventStart();
	}

	@Override
	public String getEventInfo()
	{
		buildEvent();
		return eventInfo;
	}

	private void buildEvent()
	{
		// Runs once per object until scrubMemory resets eventStartFormatted.
		if( eventStartFormatted != null )
			return;
		if( !isEvent() )
		{
			eventStartFormatted = "";
			eventInfo = "";
			return;
		}

		/*
		 * Formats
		 * 		(1) single day		Nov 3, 2014
		 * 		(1A) single day; today		TODAY
		 * 		(2) same month	Nov 3 - 5, 2014
		 * 		(3) same year	Nov 3 - Dec 5, 2014
		 * 		(4) different years   Dec 28, 2014 - Jan 4, 2015
		 */

		boolean startDateIsToday = false;
		String eventStart = getEventStart();
		if( StringHelper.isEmpty(eventStart) )
		{
			// A missing start is written back into the record as today, so the date parsing below
			// and later getEventStart calls see today's date.
			setString("event_start", AbstractDAB.instance.today);
			eventStartFormatted = Translations.TODAY;
			startDateIsToday = true;
		}
		else if( StringHelper.compareTo(eventStart, AbstractDAB.instance.today) <= 0 )
		{
			setString("event_start", AbstractDAB.instance.today);
			eventStartFormatted = Translations.TODAY;
			startDateIsToday = true;
		}
		else
			eventStartFormatted = eventStart;

		try
		{
			Calendar eventStartCalendar = null;
			// Reads event_start again because the branches above may have replaced it.
			Date d = DateHelper.parseIsoDate(getEventStart(), null);
			if( d != null )
			{
				eventStartCalendar = Calendar.getInstance();
				eventStartCalendar.setTime(d);
			}
			// end date
			Calendar eventEndCalendar = null;
			Date endDate = DateHelper.parseIsoDate(getEventEnd(), null);
			if( endDate != null )
			{
				eventEndCalendar = Calendar.getInstance();
				eventEndCalendar.setTime(endDate);
			}
			if( eventStartCalendar != null && eventEndCalendar != null )
			{
				
				// Picks the display format by comparing year, then month, then day of the two
				// dates.
				if( eventStartCalendar.get(Calendar.YEAR) == eventEndCalendar.get(Calendar.YEAR) )
				{
					if( eventStartCalendar.get(Calendar.MONTH) == eventEndCalendar.get(Calendar.MONTH) )
					{
						if( eventStartCalendar.get(Calendar.DAY_OF_MONTH) == eventEndCalendar.get(Calendar.DAY_OF_MONTH) )
						{
							// case (1)
							if( startDateIsToday )
								eventInfo = Translations.TODAY;
							else
								eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
						}
						else
						{
							// case (2)
							if( startDateIsToday )
								eventInfo = Translations.TODAY + " - " + Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
							else
								eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + " - " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", "
										+ eventStartCalendar.get(Calendar.YEAR);
						}
					}
					else
					{
						// case (3)
						if( startDateIsToday )
							eventInfo = Translations.TODAY + " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
						else
							eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + " - "
									+ Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
					}
				}
				else
				{
					// Both calendars are already known to be non-null in this branch.
					if( eventStartCalendar != null )
						LogHelper.debug(false, this, "eventStartCalendar", "month=", eventStartCalendar.get(Calendar.MONTH), "when=", d);
					if( eventEndCalendar != null )
						LogHelper.debug(false, this, "eventEndCalendar", "month=", eventEndCalendar.get(Calendar.MONTH), "when=", endDate);
					// case (4)
					if( startDateIsToday )
						eventInfo = Translations.TODAY + " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", "
								+ eventEndCalendar.get(Calendar.YEAR);
					else
						eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR)
								+ " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR);
				}
			}
			else if( eventStartCalendar != null )
			{
				// Only the start parsed, so the text ends in " - " to show an open end.
				if( startDateIsToday )
					eventInfo = Translations.TODAY;
				else
					eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - ";
			}
			else if( eventEndCalendar != null )
				eventInfo = Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR) + " - ";
		} catch( ArrayIndexOutOfBoundsException x )
		{
			LogHelper.error(this, "unexpected exception formatting event: " + this, x);
			eventInfo = "EXCEPTION";
		}

	}

	@Override
	public LL getLL()
	{
		// Built once, so later changes to the lat or lon keys are not seen unless setLL replaces
		// it.
		if( ll == null )
			ll = new LL(getString("lat", ""), getString("lon", ""));
		return ll;
	}

	public void setLL(LL ll)
	{
		this.ll = ll;
	}

	@Override
	public boolean hasDistanceToUser()
	{
		return (distanceToUser >= 0);
	}

	@Override
	public double getDistanceToUser()
	{
		return distanceToUser;
	}

	@Override
	public void updateDistanceUser()
	{

		// Stores the result, so getDistanceToUser reports this value until the next update.
		distanceToUser = LL.computeDistanceBetween(getLL(), LL.getUserLocation());
	}

	@Override
	public boolean hasDistanceToLocation()
	{
		return (distanceToLocation >= 0);
	}

	@Override
	public double getDistanceToLocation()
	{
		return distanceToLocation;
	}

	@Override
	public void updateDistanceLocation(Location other)
	{
		LogHelper.debug(this, "           THIS LL= lat =" + getLL().latitude + "  lon " + getLL().longitude);
		LogHelper.debug(this, "          OTHER LL= lat =" + other.getLL().latitude + "  lon " + other.getLL().longitude);
		// Stores the result in distanceToLocation for the getters below.
		distanceToLocation = LL.computeDistanceBetween(this.getLL(), other.getLL());
	}

	@Override
	public String getDistanceToLocationAsString()
	{
		// Called before any update, this formats the -1 marker.
		return NumberHelper.distanceAsImperial(distanceToLocation);
	}

	@Override
	public String getDistanceToUserAsString()
	{
		return NumberHelper.distanceAsImperial(distanceToUser);
	}

	/**
	 * Lookup order is the location's own t.jpg, then t.png, then the first theme's t.jpg and
	 * thumb.png, then the superclass. The theme steps are skipped when the location has no theme.
	 */
	@Override
	public Object getIconBitmap()
	{
		// try iconBitmap
		Object iconBitmap = AbstractDAB.instance.loadImage(getGUID(), "t.jpg");
		if( iconBitmap != null )
			return iconBitmap;

		iconBitmap = AbstractDAB.instance.loadImage(getGUID(), "t.png");
		if( iconBitmap != null )
			return iconBitmap;

		// try by theme bitmap
		Theme theme = getTheme();
		// getTheme fills the theme list if needed; with no theme both theme lookups are skipped.
		iconBitmap = theme == null ? null : AbstractDAB.instance.loadImage(theme.getGUID(), "t.jpg");
		if( iconBitmap != null )
			return iconBitmap;

		iconBitmap = theme == null ? null : AbstractDAB.instance.loadImage(theme.getGUID(), "thumb.png");
		if( iconBitmap != null )
			return iconBitmap;

		// Falls back to the parent class's icon when none of the four images loads.
		return super.getIconBitmap();
	}

	@Override
	public void setFavorite(boolean _isFavorite)
	{
		AnnotationManager.instance().setFavorite(this, _isFavorite);
	}

	@Override
	public boolean isFavorite()
	{
		return AnnotationManager.instance().isFavorite(this);
	}

	@Override
	public String getContentURL()
	{
		String forecastURL = null;
		// A non-empty forecast key makes the forecast URL win over content_url.
		String forecast = getString("forecast", null);
		if( !StringHelper.isEmpty(forecast) )
		{
			String forecastURLTemplate = AbstractApp.instance.getString("productionWeatherURL", null);
			if( !StringHelper.isEmpty(forecastURLTemplate) )
			{
				// Both placeholders in the configured template are replaced with the destination
				// ID and this location's GUID.
				forecastURL = forecastURLTemplate
							.replace("{{ destinationID }}", AbstractApp.instance.getDestinationID())
							.replace("{{ GUID }}", getGUID());
			}
			else
				forecastURL = "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/weather-" + getGUID() + "/?color=white";
		}
		String content_url = forecastURL;
		if( StringHelper.isEmpty(content_url) )
			content_url = StringHelper.nulled(getString("content_url", null));
		System.err.println("Location<"+getGUID()+">.getContentURL: returning: "+content_url);
		return content_url;
	}

	@Override
	public String getPhotosURL()
	{
		// Tried in order: the photos_url key, a bundled p.html file when producePhotosInBundle is
		// set, then a remote p.html URL built from the destination ID and GUID.
		String photos_url = null;
		if( StringHelper.isEmpty(photos_url) )
			photos_url = getString("photos_url", null);

		if( StringHelper.isEmpty(photos_url) && AbstractApp.instance.getBoolean("producePhotosInBundle", false) )
		{
			String photos_file = AbstractDAB.instance.getPath(getGUID(), "p.html");
			// getPath may return null when the bundle has no file for this GUID, and then the
			// remote URL is used.
			if( photos_file != null )
				photos_url = "file://" + photos_file;
		}
		if( StringHelper.isEmpty(photos_url) )
			photos_url = "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/exact-" + getGUID() + "/p.html";

		return photos_url;
	}

	@Override
	public void scrubMemory()
	{
		// Resetting this makes the next event getter rebuild both event strings.
		eventStartFormatted = null;
		if( themes != null )
		{
			LogHelper.debug(false, this, "scrubMemory", "this=", this);
			themes.clear();
			themes = null;
		}
		// cache_timeout is kept, but cache() returns null while cache is null, and the next store
		// makes both maps again.
		cache = null;
	}

	/**
	 * Expiry times in epoch milliseconds, keyed by the same ids as cache.
	 */
	private Map<String, Long>	cache_timeout;
	private Map<String, Object>	cache;

	@Override
	public Object cache(String id)
	{
		if( cache != null && cache_timeout != null )
		{
			// An id with no recorded expiry is returned as stored.
			Long expiry = cache_timeout.get(id);
			if( expiry != null && expiry < new Date().getTime() )
			{
				// Expired entries are removed on read, so each is dropped the first time it is
				// looked up after its time.
				cache.remove(id);
				return null;
			}
			return cache.get(id);
		}
		return null;
	}

	@Override
	public void cache(String id, Object object)
	{
		// The default timeout is 3600 seconds, one hour.
		cache(id, object, 3600);
	}

	@Override
	public void cache(String id, Object object, long timeout)
	{
		if( cache == null )
		{
			cache = new HashMap<>();
			cache_timeout = new HashMap<>();
		}
		cache.put(id, object);
		// timeout is in seconds: 3600 gives now plus 3,600,000 ms. Storing an id again resets its
		// expiry.
		cache_timeout.put(id, (new Date().getTime()) + 1000L * timeout);
	}

	@SuppressWarnings("unused")
	public void setSectionHeader(String _sectionHeader)
	{
		// Stored in the record under the key "_sectionHeader".
		setString("_sectionHeader", _sectionHeader);
	}

}
