/*
 * Tab that launches ActivityFKSocialMedia with no extras and marks itself current. It always
 * reports itself usable and needs no database.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabFKSocialMedia extends AbstractTab 
	{
	public static final String TAB_ID = "FKSocialMediaTab";
	
	
	public TabFKSocialMedia(JSONObject tabd) 
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabFKSocialMedia(JSONObject tabd, int _iconID) 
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
		intent.setClass(_a, ActivityFKSocialMedia.class);
		_a.startActivity(intent);
		// Marks this tab current after the launch request.
		makeCurrentTab();
		}
	}
