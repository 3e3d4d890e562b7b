/*
 * Tab that launches ActivityFKTours and marks itself current. It always reports itself usable and
 * declares that it needs the database.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabFKTours extends AbstractTab 
	{
	public static final String TAB_ID = "FKToursTab";
	
	
	public TabFKTours(JSONObject tabd) 
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabFKTours(JSONObject tabd, int _iconID) 
		{
		super(tabd,_iconID);
		}
	
	
	@Override
	public boolean isOK() {return true;}
	
	/**
	 * True, so this tab depends on the database being available.
	 */
	public boolean needsDB() {return true;}
	
	
	@Override
	public void startActivity(Activity _a) 
		{
		Intent intent = new Intent();
		intent.setClass(_a, ActivityFKTours.class);
		_a.startActivity(intent);
		makeCurrentTab();
		}
	}
