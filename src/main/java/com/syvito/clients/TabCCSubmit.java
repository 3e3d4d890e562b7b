/*
 * Tab that launches ActivityCCSubmit with no extras and marks itself current. getURL exposes the
 * "content_url" config value, but the launch does not pass it on.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabCCSubmit extends AbstractTab 
	{
	public static final String TAB_ID = "CCSubmit";
	
	
	public TabCCSubmit(JSONObject tabd) 
		{
		super(tabd,R.drawable.top_html);
		}

	
	protected TabCCSubmit(JSONObject tabd, int _iconID) 
		{
		super(tabd,_iconID);
		}
	
	
	@Override
	public boolean isOK() {return true;}
	
	public boolean needsDB() {return false;}
	
	
	public String getURL()
		{
		// Returns null when the config has no content_url.
		return this.getString("content_url", null);
		}
	

	@Override
	public void startActivity(Activity _a) 
		{
		Intent intent = new Intent();
		intent.setClass(_a, ActivityCCSubmit.class);
		_a.startActivity(intent);
		// Marks this tab current after the launch request.
		makeCurrentTab();
		}
	}
