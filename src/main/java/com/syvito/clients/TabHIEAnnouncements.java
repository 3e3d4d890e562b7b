/*
 * Tab that launches ActivityHIEAnnouncements and marks itself current. It passes its configured
 * "imagePath" under the extra key "IKEY_IMAGE_PATH" and declares that it needs the database.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIEAnnouncements extends AbstractTab
	{
	public static final String TAB_ID = "HIEAnnouncementsTab";
	
	public TabHIEAnnouncements(JSONObject tabd)
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabHIEAnnouncements(JSONObject tabd, int _iconID)
		{
		super(tabd,_iconID);
		}

	
	@Override
	public boolean isOK() {return true;}
	
	@Override
	public boolean needsDB() {return true; }
	
	
	@Override
	public void startActivity(Activity _a) 
		{
		Intent intent = new Intent();
		intent.setClass(_a, ActivityHIEAnnouncements.class);
		// Wraps the possibly null imagePath in a one-element array and passes it through
		// StringHelper.unnulled before storing it as an extra.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(new String[]{ getString("imagePath",null) }));
		_a.startActivity(intent);
		makeCurrentTab();
		}
	
	
	}
