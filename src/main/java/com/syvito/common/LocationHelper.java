/*
 * Sorts, filters and describes Location objects for listings. Seven stateless comparators order by
 * event start, sort value, featured flag, a distance or title, and all of them end on a
 * case-insensitive title comparison. The sort methods pick a comparator from whether the first
 * element is an event and whether LL.hasUserLL() holds. The address helpers join named string
 * fields. isExpired and isInDateRange compare ISO date strings against today or a given day.
 * isInDateRange shares a one-entry weekday cache, guarded by the class lock, across all callers.
 */
package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.Date;
import java.util.List;

public class LocationHelper
{
    /**
     * Last date string seen by isInDateRange; it is read and written only while the LocationHelper
     * class lock is held.
     */
    private static String cacheDate;
    /**
     * ISO weekday computed for cacheDate, reused for as long as the same date string keeps
     * arriving.
     */
    private static int cacheIsoWeekday;
    /**
     * Orders by the start value returned for sorting, then by title ignoring case; it keeps no
     * state, so any two instances compare equal.
     */
    public static class StartComparator implements java.util.Comparator
    {
        public int compare(Object _l, Object _r)
        {
            Location l = (Location)_l;
            Location r = (Location)_r;
            int c = StringHelper
                .compareTo(l.getEventStartForSort(),r.getEventStartForSort());
            if (c != 0) return c;
            c = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return c;
        }
        public boolean equals(Object _a)
        {
            return (_a instanceof StartComparator);
        }
    }
    public static class TitleComparator implements java.util.Comparator
    {
        public int compare(Object _l, Object _r)
        {
            Location l = (Location)_l;
            Location r = (Location)_r;
            int c = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return c;
        }
        public boolean equals(Object _a)
        {
            return (_a instanceof TitleComparator);
        }
    }
    /**
     * Orders by ascending sort value, then by title; for example, sorts 2 and 5 give -3, so the
     * location with 2 comes first.
     */
    public static class SortTitleComparator implements java.util.Comparator
    {
        public int compare(Object _l, Object _r)
        {
            Location l = (Location)_l;
            Location r = (Location)_r;
            int c = l.getSort() - r.getSort();
            if (c != 0) return c;
            c = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return c;
        }
        public boolean equals(Object _a)
        {
            return (_a instanceof SortTitleComparator);
        }
    }
    public static class FeaturedTitleComparator implements java.util.Comparator
    {
        public int compare(Object _l, Object _r)
        {
            Location l = (Location)_l;
            Location r = (Location)_r;
            // Subtracting the left flag from the right puts featured locations first: l featured
            // and r not gives 0 - 1 = -1, so l sorts ahead; equal flags give 0 and fall through to
            // the title.
            int c = (r.isFeatured() ? 1 : 0) - (l.isFeatured() ? 1 : 0);
            if (c != 0) return c;
            c = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return c;
        }
        public boolean equals(Object _a)
        {
            return (_a instanceof FeaturedTitleComparator);
        }
    }
    public static class DistanceComparator implements java.util.Comparator
    {
        public int compare(Object _l, Object _r)
        {
            Location l = (Location)_l;
            Location r = (Location)_r;
            // Distances are compared as doubles; only equal distances fall through to title.
            int c = Double.compare(l.getDistanceToUser(), r.getDistanceToUser());
            if (c != 0) return c;
            c = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return c;
        }
        public boolean equals(Object _a)
        {
            return (_a instanceof DistanceComparator);
        }
    }
    public static class FeaturedDistanceComparator implements java.util.Comparator
    {
        public int compare(Object _l, Object _r)
        {
            Location l = (Location)_l;
            Location r = (Location)_r;
            // Same featured-first rule as FeaturedTitleComparator; when the flags differ, the
            // order is logged at debug level before returning.
            int c = (r.isFeatured() ? 1 : 0) - (l.isFeatured() ? 1 : 0);
            if (c != 0) {
                LogHelper.debug(true,this,"JUL16: FEATURE ORDER");
                return c;
            }
            // Distance then decides as in DistanceComparator; equal distances are ordered by
            // title.
            c = Double.compare(l.getDistanceToUser(), r.getDistanceToUser());
            if (c != 0) return c;
            c = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return c;
        }
        public boolean equals(Object _a)
        {
            return (_a instanceof FeaturedDistanceComparator);
        }
    }
    public static class DistanceToLocationComparator implements java.util.Comparator
    {
        public int compare(Object _l, Object _r)
        {
            Location l = (Location)_l;
            Location r = (Location)_r;
            int c = Double.compare(l.getDistanceToLocation(), r.getDistanceToLocation());
            if (c != 0) return c;
            // When distances tie, two events are further ordered by start string; if only one side
            // is an event, this step is skipped and the title decides.
            if (l.isEvent() && r.isEvent()) {
                c = StringHelper.compareTo(l.getEventStart(),r.getEventStart());
                if (c != 0) return c;
            }
            c = StringHelper.compareToIgnoreCase(l.getTitle(),r.getTitle());
            return c;
        }
        public boolean equals(Object _a)
        {
            return (_a instanceof DistanceToLocationComparator);
        }
    }
    /**
     * True when the given type string matches the location's ltype, as decided by
     * StringHelper.isSame.
     */
    public static boolean isLType(Location _l, String _ltype)
    {
        return StringHelper.isSame(_ltype,_l.ltype());
    }
    public static String getAddressShort(Location _l)
    {
        String city = _l.getString("locality",null);
        String region = _l.getString("region_state",null);
        // Locality and region may be null here; both go to StringHelper.join with a comma
        // separator.
        String addr = StringHelper.join(new String[] {city,region},", ");
        return addr;
    }
    public static String getAddressLong(Location _l, String _separator)
    {
        String address = _l.getString("extended_address",null);
        String street = _l.getString("street_address",null);
        String city = _l.getString("locality",null);
        String region = _l.getString("region_state",null);
        String country = _l.getString("country_name",null);
        String postal =_l.getString("postal_code",null);
        // Fields are joined in this order: extended address, street, locality, region, country,
        // postal code.
        String addr = StringHelper.join(new String[] {address,street,city,region,country,postal},_separator);
        return addr;
    }
    public static String getAddressLong(Location _l)
    {
        return getAddressLong(_l,", ");
    }
    public static String getNeighbourhood(Location _l)
    {
        // Defaults to an empty string rather than null when the field is absent.
        String neighbour = _l.getString("neighbourhood","");
        return neighbour;
    }
    public static String getNeighbourhoodOrLocality(Location _l)
    {
        String neighbour = _l.getString("neighbourhood","");
        // Falls back to locality only when the neighbourhood is empty; both default to empty
        // strings.
        if (StringHelper.isNotEmpty(neighbour)) return neighbour;
        String city = _l.getString("locality","");
        return city;
    }
    public static int getSort(Location _l)
    {
        int sort = _l.getInt("sort",0);
        // Negative values map to Integer.MAX_VALUE, so -1 counts as larger than any set value and
        // ranks after all of them in ascending order.
        if (sort < 0) sort = Integer.MAX_VALUE;
        return sort;
    }
    public static boolean isMatch(Location _l, String _filter)
    {// filter expected to be in lowercase
	    String s;
	    // Each field passes through StringHelper.unnulled before lowercasing; the first of title,
	    // summary or locality that contains the filter returns true.
	    s = StringHelper.unnulled(new String[] {_l.getTitle()});
	    if (s.toLowerCase().indexOf(_filter) > -1) return true;
	    s = StringHelper.unnulled(new String[] {_l.getSummary()});
	    if (s.toLowerCase().indexOf(_filter) > -1) return true;
	    s = StringHelper.unnulled(new String[] {_l.getLocality()});
	    if (s.toLowerCase().indexOf(_filter) > -1) return true;
	    return false;
    }
    public static boolean isExpired(Location _l)
    {
        String eventEnd = _l.getEventEnd();
        // A location with no end date never expires.
        if (StringHelper.isEmpty(eventEnd)) return false;
        String today = DateHelper.isoFormatDate(new Date());
        // Plain string comparison against today's ISO date: an end equal to today is not expired,
        // only an end strictly before it.
        if (eventEnd.compareTo(today) < 0) return true;
        return false;
    }
    public static Theme majorTheme(Location _l)
    {
        List<Theme> themes = _l.getThemes();
        // First pass takes the first non-null, non-region theme that has subthemes; the second
        // pass drops the subtheme requirement.
        for (Theme t : themes)
        {
	        if (t == null) continue;
	        if (t.isRegion()) continue;
	        if (!t.hasSubthemes()) continue;
	        // we have a major non-region theme -- return it
	        return t;
        }
        // otherwise return a lesser theme that isn't a region
        for (Theme t : themes)
        {
	        if (t == null) continue;
	        if (t.isRegion()) continue;
	        // we have a non-region theme -- return it
	        return t;
        }
        // finally return null
        return null;
    }
    public static void updateDistanceUser(List<Location> _ls)
    {
	    // update distance to user for list of locations
        if (_ls == null || _ls.size() == 0) return;
        for (Location l : _ls)
        {
            // Each location recomputes its own distance to the user; the distance comparators read
            // that value, so calling this first keeps it current.
            l.updateDistanceUser();
        }
    }
    public static void sortByStartFeaturedDistanceTitle(List<? extends Location> _ls)
    {
	    // sort list of locations by start, featured, distance, title
	    if (_ls == null || _ls.size() == 0) return;
        // The first element alone decides which comparator is used, so a list mixing events and
        // non-events is sorted as if all were like the first.
        boolean isEvent = _ls.get(0).isEvent();
        // When LL.hasUserLL() is false, distance plays no part and featured/title order applies.
        if (LL.hasUserLL()) {
            if (isEvent) {
                // use start/title comparator
                java.util.Collections.sort(_ls,new LocationHelper.StartComparator());
            } else {
                // use featured+distance title comperator
                java.util.Collections.sort(_ls,new LocationHelper.FeaturedDistanceComparator());
            }
        } else {
        	// no location, use featured/title sort
            java.util.Collections.sort(_ls,new LocationHelper.FeaturedTitleComparator());
        }
    }
    public static void sortFeaturedTitle(List<? extends Location> _ls)
    {
	    // sort list of locations by featured/title
	    if (_ls == null || _ls.size() == 0) return;
        // Featured locations come first, each group ordered by title.
        java.util.Collections.sort(_ls,new LocationHelper.FeaturedTitleComparator());
     }
    public static void sortByStartDistanceTitle(List<? extends Location> _ls)
    {
	    // sort list of locations by start, distance, title
	    if (_ls == null || _ls.size() == 0) return;
        // As in sortByStartFeaturedDistanceTitle, the first element chooses between start and
        // distance order, but here the featured flag plays no part.
        boolean isEvent = _ls.get(0).isEvent();
        if (LL.hasUserLL()) {
            if (isEvent) {
                // use start/title comparator
                java.util.Collections.sort(_ls,new LocationHelper.StartComparator());
            } else {
                // use distance title comperator
                java.util.Collections.sort(_ls,new LocationHelper.DistanceComparator());
            }
        } else {
        	// no location, use title sort
            java.util.Collections.sort(_ls,new LocationHelper.TitleComparator());
        }
    }
    public static void sortByDistanceTitle(List<? extends Location> _ls)
    {
	    if (_ls == null || _ls.size() == 0) return;
        if (LL.hasUserLL()) {
            // sort by distance
            for (Location l : _ls) l.updateDistanceUser();
            java.util.Collections.sort(_ls,new LocationHelper.DistanceComparator());
        } else {
        	// no location, use title sort
            java.util.Collections.sort(_ls,new LocationHelper.TitleComparator());
        }
    }
    public static void sortByDistanceToLocationTitle(List<? extends Location> _ls)
    {
	    if (_ls == null || _ls.size() == 0) return;
	    // Distances to a location are not refreshed here; whatever getDistanceToLocation currently
	    // returns is what gets sorted.
	    java.util.Collections.sort(_ls,new LocationHelper.DistanceToLocationComparator());
    }
    public static void sortTitle(List<? extends Location> _ls)
    {
	    if (_ls == null || _ls.size() == 0) return;
        // sort by title
        java.util.Collections.sort(_ls,new LocationHelper.TitleComparator());
    }
    public static void sortSortTitle(List<? extends Location> _ls)
    {
	    if (_ls == null || _ls.size() == 0) return;
        // Order follows each location's getSort value, then title.
        java.util.Collections.sort(_ls,new LocationHelper.SortTitleComparator());
    }
    public static boolean isInDateRange(Location _l, Date _dt)
    {
    	// Formats the date as an ISO string and delegates, so both overloads share the same checks
    	// and weekday cache.
    	String dt = DateHelper.isoFormatDate(_dt);
    	return isInDateRange(_l,dt);
    }
    public static boolean isInDateRange(Location _l, String _dt)
    {
		// A null location or date is treated as out of range.
		if (_l == null) return false;
		if (_dt == null) return false;
        // no if start date in future
        String s = _l.getEventStart();
        // Start and end are compared as strings, so _dt must be in the same ISO form as the stored
        // dates; a start or end equal to _dt still counts as in range.
        if (StringHelper.isNotEmpty(s) && s.compareTo(_dt) > 0) return false;
        // no if end date in past
        s = _l.getEventEnd();
        if (StringHelper.isNotEmpty(s) && s.compareTo(_dt) < 0) return false;
        // The lock keeps cacheDate and cacheIsoWeekday consistent as a pair across threads;
        // repeated calls for the same day parse and compute the weekday only once.
        synchronized (LocationHelper.class)
        {	// crude cached, to prevent multiple calls re-chekcing same date
	        if (!StringHelper.isSame(_dt,cacheDate))
	        {	// new date, recal iso weekday value
		        cacheDate = _dt;
		        // Parses the ISO string and derives its ISO weekday; this runs only when the date
		        // differs from the cached one.
		        cacheIsoWeekday = DateHelper.isoWeekDay(DateHelper.parseIsoDate(_dt));
	        }
	        // finally, if day is not set for the specified date, assume we are out of range
	        if (!_l.isEventOnDay(cacheIsoWeekday)) return false;
	        // in range if we get here
	        return true;
        }
    }
}
