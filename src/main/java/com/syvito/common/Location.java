/*
 * Declares the full contract for a place or event item: besides the AbstractItem fields it exposes
 * contact and media links, themes and type checks, address parts, the backing JSONObject, expiry,
 * featured and favorite flags, a keyed cache, event scheduling text, and distances. The distance
 * group pairs each getter with a has- check and an update method, so callers can test for a value
 * before reading it.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

public interface Location extends AbstractItem {
	
	/**
	 * Re-declares the AbstractItem methods alongside the location-specific ones.
	 */
	@Override public String getGUID();
	@Override public String getTitle();
	@Override public String getSummary();
	@Override public String getContent();
	@Override public Object getIconBitmap();
	@Override public LL getLL();
	@Override public String getDistanceToUserAsString();
	public int getInt(String _key, int _default);
	public String getContentURL();
	public String getURL();
	public String getBookingURL();
	public String getPDFURL();
	public String getPhone();
	public String getEMail();
	public String getMenuURL();
	public String getPhotosURL();
	public boolean hasPhotos();

	public Theme getTheme();
	public List<Theme> getThemes();
	public boolean hasTheme(Theme _theme);
	public boolean isLType(String _ltype);
	public boolean isIgnoreInNearby();
	public String ltype();
	
	// used for sorting, not a property per se
	public int getSort();
	
	public String getStreetAddress();
	public String getExtendedAddress();
	public String getLocality();
	public String getNeighbourhood();
	public String getNeighbourhoodOrLocality();
	public String getPostalCode();
	public String getRegionState();
	public String getAddressLong();
	public String getAddressLong(String _delim);
	public String getAddressShort();

	/**
	 * Exposes the raw JSON with the same signature as ItemJSON.getD, so callers can read keys this
	 * interface does not name.
	 */
	public JSONObject getD();

	public boolean isExpired();
	public boolean isFarFuture();
	public boolean isFeatured();

	public boolean isFavorite();
	public void setFavorite(boolean _isFavorite);
	
	public void scrubMemory(); // minimize storage footprint
	
	// cached values by key
	public Object cache(String key);
	public void cache(String key, Object value);
	/**
	 * Adds a long parameter named floor to the two-argument cache call; its use is up to each
	 * implementation.
	 */
	public void cache(String key, Object value, long floor);

	// ================================================================================
	// Event
	// ================================================================================
	
	public boolean isEvent();
	public String getEventStart();
	public String getEventEnd();
	public String getEventStartForSort();
	public String getEventTimes();
	public String getEventDays();
	public String getEventStartFormatted();
	public String getEventInfo();
	public boolean isEventOnDay(int calendarday);

	// ================================================================================
	// Distance
	// ================================================================================
	
	public double getDistanceToUser();
	public boolean hasDistanceToUser();
	public void updateDistanceUser();
	public double getDistanceToLocation();
	public boolean hasDistanceToLocation();
	/**
	 * Unlike updateDistanceUser, this takes the other location to measure against.
	 */
	public void updateDistanceLocation(Location _other);
	public String getDistanceToLocationAsString();
	
	// quality
	public boolean isInaccurate();
	
	
}
