/*
 * Tab that always reports itself usable and needs no database. Its startActivity does nothing: it
 * launches no activity and does not make itself the current tab.
 */
package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabHIEHome extends AbstractTab
	{
	public static final String TAB_ID = "HIEHomeTab";
	
	public TabHIEHome(JSONObject tabd)
		{
		super(tabd,R.drawable.top_youtube);
		}

	
	protected TabHIEHome(JSONObject tabd, int _iconID)
		{
		super(tabd,_iconID);
		}
	
	
	@Override
	public boolean isOK() {return true;}
	
	@Override
	public boolean needsDB() {return false; }
	
	
	/**
	 * Empty body, so selecting this tab leaves the screen and the current tab unchanged.
	 */
	@Override
	public void startActivity(Activity _a) {}
	}
