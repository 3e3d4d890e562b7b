package com.syvito.clients;

import com.syvito.android.DAB;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.ThemeFavorites;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;

/**
 * Listings screen built from the favourites theme instead of a theme looked up by title.
 */
public class ActivityHIFavourites extends ActivityHIListings
{

	@Override
	protected void _configureData()
	{ 
		this.getIntent();

		// create favourites theme
		this.theme = new ThemeFavorites();
		if (this.theme == null) { LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME"); return; }
		DAB.analyticsTrackTheme(this.theme);

		// extract locations
		this.locations = new ArrayList<LocationDB>();
		// Only database locations are kept.
		for(Location l : HIHelper.getLocationsForTheme(this.theme))
		{
			// skip non-database locations
			if (!(l instanceof LocationDB)) { continue; }

			// add location
			this.locations.add((LocationDB)l);
		} // end for

		// sort locations in sort title order
		LocationHelper.sortSortTitle(this.locations);
	} // _configureData


	@Override
	protected boolean isOK()
	{
		// Reports OK unconditionally.
		return true;
	} // isOK


} // END CLASS
