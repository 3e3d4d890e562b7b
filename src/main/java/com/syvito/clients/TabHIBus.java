/*
 * Tab that launches ActivityHIBus with its "imagePath" config as an extra. Before the launch it
 * copies the "_closest" config value into a stored bus-location GUID, which other code reads
 * through getSelectedBusLocationGUID.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIBus extends AbstractTab
	{
	public static final String THEME_NAME = "Bus Schedule";
	public static final String TAB_ID = "HIBusTab";
	
	/**
	 * Set only by setSelectedBusLocationGUID; keeps its last value when no new one is supplied.
	 */
	String guid;
	
	

	public TabHIBus(JSONObject tabd)
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabHIBus(JSONObject tabd, int _iconID)
		{
		super(tabd,_iconID);
		}
	
	
	@Override
	public boolean isOK() {return true;}
	
	public boolean needsDB() {return true; }
	
	
	@Override
	public void startActivity(Activity _a)
		{
		Intent intent = new Intent();
		intent.setClass(_a, ActivityHIBus.class);
		// imagePath is wrapped in a one-element array and passed through StringHelper.unnulled
		// before storing it.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(new String[]{ getString("imagePath",null) }));
		
		String guid = getString("_closest",null);
		// An empty or missing "_closest" leaves any previously stored GUID in place.
		if (StringHelper.isNotEmpty(guid))
			{
			// Stored before startActivity so the GUID is already set when the launched activity
			// reads it.
			setSelectedBusLocationGUID(guid);
			}
		
		_a.startActivity(intent);
		makeCurrentTab();
		}
	

	public void setSelectedBusLocationGUID(String _guid)
		{
		this.guid = _guid;
		}
		
		
	public String getSelectedBusLocationGUID()
		{
		return this.guid;
		}
		
		
	}
