/*
 * Tab that opens ActivityFKHome as the root of a fresh task, clearing any activities already in
 * that task, then marks itself current. It reports itself always usable and needing no database.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabFKHome extends AbstractTab 
	{
	public static final String TAB_ID = "FKHomeTab";
	
	
	public TabFKHome(JSONObject tabd) 
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabFKHome(JSONObject tabd, int _iconID) 
		{
		super(tabd,_iconID);
		}

	
	@Override
	public boolean isOK() {return true;}
	
	public boolean needsDB() {return false;}
	
	
	@Override
	public void startActivity(Activity _a) 
		{
		Intent intent = new Intent();
		intent.setClass(_a, ActivityFKHome.class);
		// CLEAR_TASK together with NEW_TASK removes the existing task's activities first, so
		// pressing back from home leaves the app instead of returning to earlier screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		_a.startActivity(intent);
		
		makeCurrentTab();
		}
	
	}
