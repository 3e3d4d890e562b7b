/*
 * Holds the process-wide location manager as a singleton. The first instance constructed is
 * returned by instance(), and a later construction is logged as an error and not registered.
 * Subclasses supply storage, lookup, loading and removal, and the full-text hooks do nothing
 * unless overridden. A metric flag is also kept here.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;

import java.util.List;

import org.jsonx.JSONObject;

public abstract class LocationManager
{
	private static LocationManager	singleton;
	
	public static LocationManager instance()
	{
		// Returns null until a subclass has been constructed.
		return singleton;
	}

	public LocationManager()
	{
		if( singleton == null )
			singleton = this;
		else
			LogHelper.error(true, this, "SERIOUS ERROR - already been created");
	}

	private List<Location>	locations;
	private int						loading;

	public abstract int nlocations();

	public abstract List<Location> getLocations();

	public abstract Location findLocationWithGUID(String _guid);

	public abstract Location findLocationWithTitle( String _title );

	public abstract List<Location> findLocationsWithTheme(Theme _theme);

	public abstract List<Location> findLocationsWithThemes(List<Theme> _themes);

	public abstract void addOrUpdateLocation(JSONObject _newLocationJSON);

	public abstract void loadLocations();

	/**
	 * No-op hook for subclasses that keep a full-text index.
	 */
	public void requestFullTextUpdate() {	
	}
	
	public void fullTextUpdate() {	
	}
	
	public abstract List<Location> findLocationsMatching(String _matching);
	
	public abstract Iterable<Location> iterateLocations();

	private boolean isMetric;
	
	public void setMetric(boolean _metric) 
	{
		isMetric = _metric;
	}

	public boolean isMetric() {
		return isMetric;
	}

	public boolean isFullTextUpdating()
	{
		// Always false here; subclasses with full-text updating can override it.
		return false;
	}

	public abstract void removeLocationByGUID(String _locationGUID);

	public abstract void scrubMemory();
}
