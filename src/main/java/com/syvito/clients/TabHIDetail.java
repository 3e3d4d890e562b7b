/*
 * Tab that opens the listing for a single location instead of its own activity. It resolves the
 * location by title through HIHelper. If no location matches, it shows a toast, logs an error and
 * returns without making itself current.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class TabHIDetail extends AbstractTab
	{
	public static final String TAB_ID = "HIDetailTab";
	
	public TabHIDetail(JSONObject tabd)
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabHIDetail(JSONObject tabd, int _iconID)
		{
		super(tabd,_iconID);
		}
	
	@Override
	public boolean isOK() {return true;}
	
	public boolean needsDB() {return true; }
	
	
	@Override
	public void startActivity(Activity _a)
		{
		//falls back to the tab title when no location title is configured
		String locName = getString("locationTitle",null);
		if (StringHelper.isEmpty(locName)) locName = getTitle();
		// The lookup is by exact title; e.g. a tab titled "Park" with no locationTitle configured
		// resolves the location named "Park".
		Location location = HIHelper.getLocationByTitle(locName);
	
		if (location == null)
			{
			UIHelper.showMinorIssueToast( DAB.instance.getContext(), "Sorry, cannot find: "+locName );
			LogHelper.error(true,this,"startActivity", "HIWebTab requires 'lineLocation' -- not found?");
			return;
			}
		
		//launch detail
		HIHelper.goListing(_a, location, false);
		// Reached only after a location was found and the listing was launched.
		makeCurrentTab();
		}
	}
