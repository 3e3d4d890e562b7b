/*
 * Represents one place or event listing. Its core fields (title, coordinates, event start and end,
 * theme GUIDs, flag bits) are held on the object, while other string, int and boolean attributes
 * are read on demand from a JSON record that LocationManagerDB returns for the GUID. Derived
 * values are computed lazily and kept: the resolved Theme list, the event sort key and display
 * strings built by buildEvent, and an optional per-id object cache with expiry. scrubMemory
 * discards these so they are rebuilt on the next access. Distances to the user or to another
 * location are stored when the update methods run, and are formatted in the unit system chosen at
 * construction.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONObject;

public class LocationDB implements Location
{

    /**
     * Optional per-id object cache, created on the first put and dropped by scrubMemory.
     */
    private Map<String, Object> cache;
    /**
     * Absolute expiry times in epoch milliseconds for the entries in cache, under the same ids.
     */
    private Map<String, Long> cache_timeout;
    /**
     * Display strings built by buildEvent; a non-null eventStartFormatted means the build has
     * already run.
     */
    private String eventInfo;
    private String eventStartFormatted;
    /**
     * Theme objects resolved from theme_guids, null until getThemes runs.
     */
    private List<Theme> themes;
    protected String ltype;
    protected String title;
    /**
     * Stored as floats; getLL wraps them in a new LL on each call.
     */
    protected float lat;
    protected float lon;
    protected String event_start;
    protected String event_end;
    protected ArrayList<String> theme_guids;
    protected String sectionHeader;
    /**
     * Bit set tested against the DB.FLAG_* constants.
     */
    protected int flags;
    /**
     * Event sort key set by buildEvent, either the raw event_start or the next matching weekday's
     * date.
     */
    String event_start_sort;
    /**
     * Both distances hold -1 until updateDistanceUser or updateDistanceLocation runs.
     */
    public double distanceToUser;
    public double distanceToLocation;
    private String guid;
    /**
     * Copied from the manager at construction and used for every distance string.
     */
    private boolean isMetric;

    /**
     * Sets defaults only: ltype "listing", an empty title, no theme GUIDs, no flags, and -1 for
     * both distances, which the has...Distance checks read as not yet computed. Only the metric
     * preference is taken from the manager; the manager itself is not kept.
     */
    public LocationDB(String _guid, LocationManager _manager)
    {
        ltype = "listing";
        title = "";
        event_start = null;
        event_end = null;
        theme_guids = new ArrayList<String>();
        sectionHeader = null;
        flags = 0;
        event_start_sort = null;
        distanceToUser = -1D;
        distanceToLocation = -1D;

        guid = _guid;
        isMetric = _manager.isMetric();
    }

    public String getTitle()
    {
        return StringHelper.unnulled(this.title);
    }

    public String getSummary()
    {
        return getString("summary", "");
    }

    /**
     * Five keys are answered from fields rather than the JSON record, and every other key is
     * looked up in getD(). "_sectionHeader" returns the field as it is, so it can be null even
     * when a non-null fallback is passed.
     */
    public String getString(String key, String otherwise)
    {
        if (StringHelper.isSame(key, "guid"))
            return StringHelper.unnulled(this.guid, otherwise);
        if (StringHelper.isSame(key, "title"))
            return StringHelper.unnulled(this.title, otherwise);
        if (StringHelper.isSame(key, "event_start"))
            return StringHelper.unnulled(this.event_start, otherwise);
        if (StringHelper.isSame(key, "event_end"))
            return StringHelper.unnulled(this.event_end, otherwise);
        if (StringHelper.isSame(key, "_sectionHeader"))
            return this.sectionHeader;
        else
            return ItemJSON.getString(getD(), key, otherwise);
    }

    /**
     * Integer and boolean lookups never consult the fields, so keys such as guid or title resolve
     * only through the JSON record.
     */
    public int getInt(String key, int otherwise)
    {
        return ItemJSON.getInt(getD(), key, otherwise);
    }

    public boolean getBoolean(String key, boolean otherwise)
    {
        return ItemJSON.getBoolean(getD(), key, otherwise);
    }

    /**
     * The record is fetched from the LocationManagerDB singleton on each call and not stored here,
     * so every JSON-backed getter goes through this lookup.
     */
    public JSONObject getD()
    {
        return LocationManagerDB.instance().getD(guid);
    }

    public void setSectionHeader(String _sectionHeader)
    {
        this.sectionHeader = _sectionHeader;
    }

    /**
     * A null list is ignored, and items of other AbstractItem types are skipped, so only
     * LocationDB entries lose their header.
     */
    public static void clearSectionHeaders(List<? extends AbstractItem> _items)
    {
        if (_items == null)
            return;
        for (AbstractItem item : _items)
            if (item instanceof LocationDB)
                ((LocationDB) item).setSectionHeader(null);

    }

    public String getGUID()
    {
        return this.guid;
    }

    public String ltype()
    {
        return this.ltype;
    }

    public LL getLL()
    {
        return new LL(this.lat, this.lon);
    }

    public String getEventStart()
    {
        return StringHelper.unnulled(this.event_start);
    }

    /**
     * The sort key is filled by buildEvent. For a listing that is not an event, buildEvent returns
     * before assigning it, so this stays null. The key also survives scrubMemory, which resets
     * only eventStartFormatted.
     */
    public String getEventStartForSort()
    {
        if (this.event_start_sort == null)
            buildEvent();
        return this.event_start_sort;
    }

    public String getEventEnd()
    {
        return StringHelper.unnulled(this.event_end);
    }

    public String getEventDays()
    {
        return getString("event_days", "");
    }

    /**
     * An empty event_days means the event runs every day. Otherwise the ISO weekday number is
     * searched as a substring: event_days "135" with _isoday 3 gives true, and with 4 gives false.
     */
    public boolean isEventOnDay(int _isoday)
    {
        String event_days = getString("event_days", "");
        if (StringHelper.isEmpty(event_days))
            return true;
        return event_days.indexOf("" + _isoday) > -1;
    }

    public String getEventTimes()
    {
        return getString("event_times", "");
    }

    /**
     * Both neighbourhood getters return the locality value.
     */
    public String getNeighbourhood()
    {
        return getLocality();
    }

    public String getNeighbourhoodOrLocality()
    {
        return getLocality();
    }

    public boolean isLType(String _ltype)
    {
        return LocationHelper.isLType(this, _ltype);
    }

    public String getAddressShort()
    {
        return LocationHelper.getAddressShort(this);
    }

    public String getAddressLong(String _separator)
    {
        return LocationHelper.getAddressLong(this, _separator);
    }

    public String getAddressLong()
    {
        return LocationHelper.getAddressLong(this);
    }

    /**
     * Resolved lazily from theme_guids and kept until scrubMemory; callers receive this same list
     * instance.
     */
    public List<Theme> getThemes()
    {
        if (this.themes == null)
        {
            this.themes = new ArrayList<Theme>();
            Theme theme;
            // The add in the for-update clause runs after each lookup. Every GUID therefore
            // contributes an entry, whatever the lookup returns, keeping the list parallel to
            // theme_guids; the later searches skip null entries.
            for (Iterator<String> iterator = this.theme_guids.iterator(); iterator.hasNext(); this.themes.add(theme))
            {
                String guid = iterator.next();

                theme = ThemeManagerDB.instance().getThemeByGUID(guid);
            }

        }
        return this.themes;
    }

    /**
     * Preference order, each pass taking the first match in list order and ignoring nulls and
     * regions: the theme whose GUID equals Theme.getHintThemeGUID(), then one that has a
     * supertheme, then any non-region theme. If all three passes fail, the first entry is returned
     * even if it is a region or null.
     */
    public Theme getHintedTheme()
    {
        List<Theme> themes = getThemes();
        if (themes.isEmpty())
            return null;
        Iterator<Theme> iterator = themes.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Theme theme = iterator.next();
            if (theme == null ||
                theme.isRegion() ||
                !StringHelper.isSame(theme.getGUID(), Theme.getHintThemeGUID()))
                continue;
            return theme;
        } while (true);
        // Second pass, reached only when no hint theme was found.
        iterator = themes.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Theme theme = iterator.next();
            if (theme == null ||
                theme.isRegion() ||
                !theme.hasSupertheme())
                continue;
            return theme;
        } while (true);
        // Third pass, reached only when no non-region theme has a supertheme.
        iterator = themes.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Theme theme = iterator.next();
            if (theme == null ||
                theme.isRegion())
                continue;
            return theme;
        } while (true);

        // Reached only when every entry is null or a region.
        return themes.get(0);

    }

    /**
     * Same search as getHintedTheme without the hint-GUID pass: the first non-region theme with a
     * supertheme, then the first non-region theme, then the first entry.
     */
    public Theme getTheme()
    {
        List<Theme> themes = getThemes();
        if (themes.isEmpty())
            return null;
        Iterator<Theme> iterator = themes.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Theme theme = iterator.next();
            if (theme == null || theme.isRegion() || !theme.hasSupertheme())
                continue;
            return theme;
        } while (true);

        iterator = themes.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            Theme theme = iterator.next();
            if (theme == null || theme.isRegion())
                continue;
            return theme;
        } while (true);

        return themes.get(0);

    }

    /**
     * Compares against the raw theme_guids, so it needs no ThemeManagerDB lookup and works before
     * getThemes has run.
     */
    public boolean hasTheme(Theme _theme)
    {
        if (_theme == null)
            return false;
        String guid = _theme.getGUID();
        for (Iterator<String> iterator = this.theme_guids.iterator(); iterator.hasNext();)
        {
            String test = iterator.next();
            if (StringHelper.isSame(guid, test))
                return true;
        }

        return false;
    }

    public String getContent()
    {
        return getString("content", "");
    }

    public boolean hasPhotos()
    {
        // The "nphotos" value is read as a boolean, not as a count.
        return getBoolean("nphotos", false);
    }

    public String getEMail()
    {
        return getString("email", "");
    }

    public String getExtendedAddress()
    {
        return getString("extended_address", "");
    }

    public String getLocality()
    {
        return getString("locality", "");
    }

    public String getPhone()
    {
        return getString("phone", "");
    }

    public String getPostalCode()
    {
        return getString("postal_code", "");
    }

    public String getRegionState()
    {
        return getString("region_state", "");
    }

    public String getStreetAddress()
    {
        return getString("street_address", "");
    }

    public String getURL()
    {
        return getString("url", "");
    }

    public String getBookingURL()
    {
        return getString("booking_url", "");
    }

    public String getMenuURL()
    {
        return getString("menu_url", "");
    }

    public String getPDFURL()
    {
        return getString("pdf_url", "");
    }

    /**
     * Each flag bit is tested on its own, so a location can be featured, inaccurate and ignored in
     * nearby lists at once.
     */
    public boolean isFeatured()
    {
        return (this.flags & DB.FLAG_FEATURED) != 0;
    }

    public int getSort()
    {
        return LocationHelper.getSort(this);
    }

    public boolean isInaccurate()
    {
        return (this.flags & DB.FLAG_INACCURATE) != 0;
    }

    /**
     * Either date alone is enough, so a listing with only an end date still counts as an event.
     */
    public boolean isEvent()
    {
        return
            !StringHelper.isEmpty(getEventStart()) ||
            !StringHelper.isEmpty(getEventEnd());
    }

    public boolean isIgnoreInNearby()
    {
        return (this.flags & DB.FLAG_IGNORE_IN_NEARBY) != 0;
    }

    /**
     * Both getters call buildEvent, which does the work only once until scrubMemory resets
     * eventStartFormatted.
     */
    public String getEventStartFormatted()
    {
        buildEvent();
        return this.eventStartFormatted;
    }

    public String getEventInfo()
    {
        buildEvent();
        return this.eventInfo;
    }

    /**
     * Fills event_start_sort, eventStartFormatted and eventInfo together. eventStartFormatted acts
     * as the built marker, so a second call returns at once.
     */
    private void buildEvent()
    {
        if (this.eventStartFormatted != null)
            return;
        if (!isEvent())
        {
            // Non-events get empty strings, which also marks them as built; event_start_sort is
            // left untouched.
            this.eventInfo = this.eventStartFormatted = "";
            return;
        }
        String event_start = StringHelper.unnulled(this.event_start);
        String event_days = getString("event_days", "");
        // Without event_days, the raw event_start string becomes the sort key.
        if (StringHelper.isEmpty(event_days))
        {
            this.event_start_sort = event_start;
        } else
        {
            Date now = DateHelper.today();
            Date when = DateHelper.parseIsoDate(event_start);
            // A start date in the past is moved up to today, so a recurring event sorts by its
            // next occurrence.
            if (DateHelper.isDateBeforeDate(when, now))
                when = now;
            // advance (at most a week) to the next day the event takes place on
            int x = 0;
            // Example: the start is already past, today is ISO day 5, and event_days is "7"; two
            // steps reach day 7. If no weekday matches, the loop stops after seven steps, leaving
            // the date a week on.
            do
            {
                if (x >= 7)
                    break;
                int isoWeekDay = DateHelper.isoWeekDay(when);
                if (event_days.indexOf("" + isoWeekDay) > -1)
                    break;
                when = DateHelper.addDays(when, 1);
                x++;
            } while (true);
            this.event_start_sort = DateHelper.isoFormatDate(when);
        }
        String eventDate = this.event_start_sort;
        boolean todayEvent = false;
        try
        {
            // An empty key, or a date not after AbstractDAB's today string, shows as TODAY; only a
            // later date is shown as its formatted string. todayEvent then makes the range text
            // below start from TODAY.
            if (StringHelper.isEmpty(eventDate))
            {
                this.eventStartFormatted = Translations.TODAY;
                todayEvent = true;
            } else
            if (StringHelper.compareTo(eventDate, AbstractDAB.instance.today) > 0)
            {
                this.eventStartFormatted = eventDate;
            } else
            {
                this.eventStartFormatted = Translations.TODAY;
                todayEvent = true;
            }
            // Missing or unparseable start and end strings give null calendars, and the branches
            // below pick a format by which of the two parsed. With only an end date, that date is
            // shown followed by an open dash. When neither parses, eventInfo is not assigned and
            // keeps its previous value, which is null on the first build.
            Calendar eventStartCalendar = null;
            Date eventStartDate = DateHelper.parseIsoDate(getEventStart(), null);
            if (eventStartDate != null)
            {
                eventStartCalendar = Calendar.getInstance();
                eventStartCalendar.setTime(eventStartDate);
            }
            Calendar eventEndCalendar = null;
            Date eventEndDate = DateHelper.parseIsoDate(getEventEnd(), null);
            if (eventEndDate != null)
            {
                eventEndCalendar = Calendar.getInstance();
                eventEndCalendar.setTime(eventEndDate);
            }
            // Calendar field 1 is YEAR, 2 is MONTH counted from 0 (hence the direct months3
            // index), and 5 is DAY_OF_MONTH. The nested checks choose the shortest text: for the
            // 5th to the 9th of one month it is "<month> 5 - 9, <year>", and when the months
            // differ both month names appear before a single year.
            if (eventStartCalendar != null &&
                eventEndCalendar != null)
            {
                if (eventStartCalendar.get(1) == eventEndCalendar.get(1))
                {
                    if (eventStartCalendar.get(2) == eventEndCalendar.get(2))
                    {
                        if (eventStartCalendar.get(5) == eventEndCalendar.get(5))
                        {
                            if (todayEvent)
                                this.eventInfo = Translations.TODAY;
                            else
                                this.eventInfo = Translations.months3[eventStartCalendar.get(2) - 0] + " " + eventStartCalendar.get(5) + ", " + eventStartCalendar.get(1);
                        } else
                        if (todayEvent)
                            this.eventInfo = Translations.TODAY + " - " + Translations.months3[eventStartCalendar.get(2) - 0] + " " + eventEndCalendar.get(5) + ", " + eventStartCalendar.get(1);
                        else
                            this.eventInfo = Translations.months3[eventStartCalendar.get(2) - 0] + " " + eventStartCalendar.get(5) + " - " + eventEndCalendar.get(5) + ", " + eventStartCalendar.get(1);
                    } else
                    if (todayEvent)
                        this.eventInfo = Translations.TODAY + " - " + Translations.months3[eventEndCalendar.get(2) - 0] + " " + eventEndCalendar.get(5) + ", " + eventStartCalendar.get(1);
                    else
                        this.eventInfo = Translations.months3[eventStartCalendar.get(2) - 0] + " " + eventStartCalendar.get(5) + " - " + Translations.months3[eventEndCalendar.get(2) - 0] + " " + eventEndCalendar.get(5) + ", " + eventStartCalendar.get(1);
                } else
                {

                    // Across different years, each end carries its own year; the debug lines
                    // record the months being formatted.
                    if (eventStartCalendar != null)
                        LogHelper.debug(false, this, "eventStartCalendar", "month=", Integer.valueOf(eventStartCalendar.get(2)), "when=", eventStartDate);
                    if (eventEndCalendar != null)
                        LogHelper.debug(false, this, "eventEndCalendar", "month=", Integer.valueOf(eventEndCalendar.get(2)), "when=", eventEndDate);

                    if (todayEvent)
                        this.eventInfo = Translations.TODAY + " - " + Translations.months3[eventEndCalendar.get(2) - 0] + " " + eventEndCalendar.get(5) + ", " + eventEndCalendar.get(1);
                    else
                        this.eventInfo = Translations.months3[eventStartCalendar.get(2) - 0] + " " + eventStartCalendar.get(5) + ", " + eventStartCalendar.get(1) + " - " + Translations.months3[eventEndCalendar.get(2) - 0] + " " + eventEndCalendar.get(5) + ", " + eventEndCalendar.get(1);
                }
            } else
            if (eventStartCalendar != null)
            {
                // With only a start date, the range is left open with a trailing dash unless the
                // event shows as TODAY.
                if (todayEvent)
                    this.eventInfo = Translations.TODAY;
                else
                    this.eventInfo = Translations.months3[eventStartCalendar.get(2) - 0] + " " + eventStartCalendar.get(5) + ", " + eventStartCalendar.get(1) + " - ";
            } else
            if (eventEndCalendar != null)
                this.eventInfo = Translations.months3[eventEndCalendar.get(2)] + " " + eventEndCalendar.get(5) + ", " + eventEndCalendar.get(1) + " - ";
        } catch (ArrayIndexOutOfBoundsException t)
        {
            // A months3 index outside the array lands here. eventStartFormatted is already set, so
            // the marker "EXCEPTION" stays until scrubMemory.
            LogHelper.error(this, "unexpected exception formatting event: " + this, t);
            this.eventInfo = "EXCEPTION";
        }
    }

    public boolean isFarFuture()
    {
        return DateHelper.isFarFuture(getEventStart());
    }

    public boolean isExpired()
    {
        return LocationHelper.isExpired(this);
    }

    /**
     * A negative value, -1 from the constructor, means the distance has not been computed.
     */
    public boolean hasDistanceToUser()
    {
        return this.distanceToUser >= 0D;
    }

    public double getDistanceToUser()
    {
        return this.distanceToUser;
    }

    /**
     * The result is stored and changes only when this is called again.
     */
    public void updateDistanceUser()
    {
        this.distanceToUser = LL.computeDistanceBetween(getLL(), LL.getUserLocation());
    }

    public boolean hasDistanceToLocation()
    {
        return this.distanceToLocation >= 0D;
    }

    public double getDistanceToLocation()
    {
        return this.distanceToLocation;
    }

    /**
     * _other must be non-null, because its coordinates are read directly.
     */
    public void updateDistanceLocation(Location _other)
    {
        this.distanceToLocation = LL.computeDistanceBetween(getLL(), _other.getLL());
    }

    /**
     * Zero, like the -1 sentinel, yields an empty string, so a location at the reference point
     * shows no distance. The unit system was fixed when this object was built.
     */
    public String getDistanceToLocationAsString()
    {
        if (this.distanceToLocation <= 0.0D)
            return "";
        if (this.isMetric)
            return NumberHelper.distanceAsMetric(this.distanceToLocation);
        else
            return NumberHelper.distanceAsImperial(this.distanceToLocation);
    }

    public String getDistanceToUserAsString()
    {
        if (this.distanceToUser <= 0.0D)
            return "";
        if (this.isMetric)
            return NumberHelper.distanceAsMetric(this.distanceToUser);
        else
            return NumberHelper.distanceAsImperial(this.distanceToUser);
    }

    /**
     * A location flagged "has_t" loads its own thumbnail from a URL built from the destination ID
     * and GUID. Otherwise the hinted theme's icon is used, and null is returned when there are no
     * themes.
     */
    public Object getIconBitmap()
    {
        if (getBoolean("has_t", false))
        {
            String url = "http://d.cityguide.example/t/" + AbstractApp.instance.getDestinationID() + "/" + getGUID();
            LogHelper.debug(true, this, "iurl=", url);
            return ImageManager.getImageBitmapForURL(url);
        }
        Theme hintedTheme = getHintedTheme();
        if (hintedTheme != null)
            return hintedTheme.getIconBitmap();
        else
            return null;

    }

    public Object getImageBitmap()
    {
        return null;
    }

    /**
     * The favorite state is held by AnnotationManager, not on this object, so scrubMemory does not
     * affect it.
     */
    public void setFavorite(boolean _isFavorite)
    {
        AnnotationManager.instance().setFavorite(this, _isFavorite);
    }

    public boolean isFavorite()
    {
        return AnnotationManager.instance().isFavorite(this);
    }

    /**
     * A non-empty "forecast" value makes this a weather page. It uses the configured
     * productionWeatherURL template with its destinationID and GUID placeholders replaced, or else
     * a default weather URL built from the same two values.
     */
    public String getContentURL()
    {
        String url = null;
        if (!StringHelper.isEmpty(getString("forecast", null)))
        {
            url = AbstractApp.instance.getString("productionWeatherURL", null);
            if (!StringHelper.isEmpty(url))
                url = url.replace("{{ destinationID }}", AbstractApp.instance.getDestinationID()).replace("{{ GUID }}", getGUID());
            else
                url = "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/weather-" + getGUID() + "/?color=white";
        }
        // Without a forecast value, content_url is used; values starting with "l/" are
        // bundle-relative and are turned into a file URL through AbstractDAB's current file.
        if (StringHelper.isEmpty(url))
        {
            url = StringHelper.nulled(getString("content_url", null));
            if (StringHelper.startsWith(url, "l/"))
                url = "file://" + AbstractDAB.instance.getCurrentFile(url);
        }
        // Each call prints the chosen URL to standard error.
        System.err.println("Location<" + getGUID() + ">.getContentURL: returning: " + url);
        return url;
    }

    /**
     * Sources in order: the record's photos_url, then a p.html bundled under the GUID when
     * producePhotosInBundle is set and AbstractDAB finds a path, then a remote default page built
     * from the destination ID and GUID. The final step means the result is never empty.
     */
    public String getPhotosURL()
    {
        String url = null;
        if (StringHelper.isEmpty(url))
            url = getString("photos_url", null);
        if (StringHelper.isEmpty(url) &&
            AbstractApp.instance.getBoolean("producePhotosInBundle", false))
        {
            String filename = AbstractDAB.instance.getPath(getGUID(), "p.html");
            if (filename != null)
                url = "file://" + filename;
        }
        if (StringHelper.isEmpty(url))
            url = "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/exact-" + getGUID() + "/p.html";
        return url;
    }

    /**
     * Drops derived state so it is rebuilt on demand. The themes list is cleared before being
     * released, so any caller still holding the list from getThemes sees it emptied. cache is
     * released while cache_timeout is kept; lookups then return null until a new put recreates
     * both maps.
     */
    public void scrubMemory()
    {
        this.eventStartFormatted = null;
        if (this.themes != null)
        {
            LogHelper.debug(false, this, "scrubMemory", "this=", this);
            this.themes.clear();
            this.themes = null;
        }
        this.cache = null;
    }

    /**
     * Returns null when nothing has been cached. An entry whose deadline has passed is removed and
     * null is returned, while its timeout entry is left in place. An id with no recorded timeout
     * is returned as stored.
     */
    public Object cache(String id)
    {
        if (this.cache == null || this.cache_timeout == null) {
            return null;
        }
        Long timeout = this.cache_timeout.get(id);
        if (timeout != null && timeout < new Date().getTime()) {
            this.cache.remove(id);
            return null;
        }
        return this.cache.get(id);
    }

    public void cache(String id, Object object) 
    {
        this.cache(id, object, 3600L);
    }

    /**
     * expire is in seconds and is turned into an absolute millisecond deadline: the 3600 from the
     * two-argument form gives now plus 3 600 000 ms. Putting an id again replaces both its value
     * and its deadline.
     */
    public void cache(String id, Object object, long expire)
    {
        if (this.cache == null) {
            this.cache = new HashMap<String, Object>();
            this.cache_timeout = new HashMap<String, Long>();
        }
        this.cache.put(id, object);
        this.cache_timeout.put(id, new Date().getTime() + (expire * 1000));
    }

}
