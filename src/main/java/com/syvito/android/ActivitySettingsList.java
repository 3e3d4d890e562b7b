/*
 * Lists the settings entries from TabSettings.items and starts the tapped entry's own activity.
 * The adapter is redrawn on every resume and on posted item updates, and the screen finishes
 * itself whenever a navigate-to-tab request is pending.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

public class ActivitySettingsList extends AbstractProviderActivity implements AdapterView.OnItemClickListener
{
	private ITTAdapter topListAdapter;
	private ListView topList;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		PostHelper.onCreate(this);
		AbstractTab.commonActivityIntentSetup(this, null);
		
		setContentView(R.layout.theme_list);
		{
			// No delegate is passed, so the rows use the adapter's default setup.
			topListAdapter = new ITTAdapter(this, TabSettings.items, null);
			topList = (ListView)findViewById(R.id.list);
			topList.setAdapter(topListAdapter);
			topList.setOnItemClickListener(this);
			
			View pageView = findViewById(R.id.page_theme_list);
			App.instanceApp.setupBackgroundView(pageView);
			App.instanceApp.setupListView(topList);
		}
	}
	@Override
	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		topList = null;
		topListAdapter = null;
		System.gc();
		super.onDestroy();
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Taps beyond the end of TabSettings.items are logged and ignored rather than indexing
		// past the list.
		if (position >= TabSettings.items.size())
		{
	    	LogHelper.error(true, this, "ActivitySettingsList.Adapter.onItemClick", "position=", position, "themes.size=", TabSettings.items.size());
	    	return;
	    }
		Settings tab = TabSettings.items.get(position);
		tab.startActivity(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		LogHelper.debug(this, " # * * * # Activity Settings onResume ");
		// Rows are redrawn on every return to this screen; topListAdapter is assumed non-null here
		// because onCreate always sets it.
		topListAdapter.notifyDataSetChanged();
		if (AbstractTab.hasNavigateToTab())
			finish();
	}
	/**
	 * topListAdapter is null after onDestroy, hence the check.
	 */
	public void onPostItemsUpdated(Intent intent) 
	{
		if (topListAdapter != null)
			topListAdapter.notifyDataSetChanged();
	}
}
