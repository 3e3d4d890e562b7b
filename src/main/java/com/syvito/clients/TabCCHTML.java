/*
 * Tab that opens its configured "content_url" in an external viewer through an ACTION_VIEW intent.
 * isOK reports the tab usable only when that URL is non-empty.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabCCHTML extends AbstractTab 
	{
	public static final String TAB_ID = "CCHTML";
	
	
	public TabCCHTML(JSONObject tabd) 
		{
		super(tabd,R.drawable.top_html);
		}

	
	protected TabCCHTML(JSONObject tabd, int _iconID) 
		{
		super(tabd,_iconID);
		}
	
	
	public boolean needsDB() {return false;}

	@Override
	public boolean isOK() {return !StringHelper.isEmpty(getURL());}
	
	
	public String getURL()
		{
		return this.getString("content_url", null);
		}
	

	@Override
	public void startActivity(Activity _a) 
		{
		// Expects a non-empty URL, as isOK checks; unlike the other tabs shown, it does not call
		// makeCurrentTab.
		_a.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(getURL())));
		}
	}
