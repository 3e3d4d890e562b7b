/*
 * Hosts the current tab's locations in a TabHost with a list tab and, unless the tab's ltype is
 * "page", a map tab. The incoming search flag and title are forwarded to ActivityLocationsList,
 * which reads them from its own intent. The list tab's label comes from ltype and its icon from
 * the tab. On resume the host finishes itself whenever a navigate-to-tab request is pending.
 */
package com.syvito.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;

public class ActivityLocationsTab extends AbstractProviderActivityTab
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		if (tabHost == null)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
			return;
		}
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}

		Intent intent = getIntent();
		// Both extras are copied onto the list activity's intent, because each tab content
		// activity only sees the intent given to its tab spec.
		boolean isSearch = intent.getBooleanExtra("AbstractTab.is_search", false);

		Intent listIntent = new Intent();
		listIntent.putExtra("AbstractTab.is_search", isSearch);
		listIntent.putExtra("AbstractTab.title", intent.getStringExtra("AbstractTab.title"));
		listIntent.setClass(this, ActivityLocationsList.class);
		// The tab's icon bitmap becomes the list tab's indicator drawable.
		Bitmap icon = (Bitmap)tab.getIconBitmap();

		String ltype = tab.getString("ltype", "");
		
		// Label mapping: "event" gives "Events", "coupon" gives "Coupons", and anything else,
		// including the empty default, gives "Listings".
		String title = "Listings";
		if (StringHelper.isSame(ltype, "event"))
			title = "Events";
		else if (StringHelper.isSame(ltype, "coupon"))
			title = "Coupons";
		
		tabHost.addTab(tabHost.newTabSpec("tab_list")
			.setIndicator(title, new BitmapDrawable(DAB.context.getResources(), icon))
			.setContent(listIntent));

		// "page" listings get only the list tab; every other ltype also gets a map tab showing
		// ActivityLocationsGoogleMap.
		if (!StringHelper.isSame(ltype, "page"))
		{
			Intent mapIntent = new Intent();
			mapIntent.setClass(this, ActivityLocationsGoogleMap.class);
			tabHost.addTab(tabHost.newTabSpec("tab_map")
				.setIndicator("Map", DAB.context.getResources().getDrawable(R.drawable.tab_map))
				.setContent(mapIntent));			
		}
		
		ActivityTopList.configureTabActivity(tabHost);
		updateTabs();
	}
	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		super.onDestroy();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Finishes this host whenever a navigate-to-tab request is pending.
		if (AbstractTab.hasNavigateToTab())
			finish();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		updateTabs();
	}
	private void updateTabs()
	{
	}
}
