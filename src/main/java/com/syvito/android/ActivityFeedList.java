/*
 * Shows the items of the current feed tab as a one-column list and, for tabs set to click-to-URL,
 * opens a tapped item's URL. onCreate takes the tab from AbstractTab's current-tab state, wraps
 * its item list in an adapter with icons hidden per the tab's flag, and binds it to the list view.
 * PostHelper and the banner holder are started in onCreate and released in onDestroy, and the
 * banner is also resumed in onResume. onPostItemsUpdated redraws the list, and onResume closes the
 * screen when a tab navigation is pending.
 */
package com.syvito.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.util.ArrayList;

/**
 * This is an activity that displays a simple list with just one column
 * The list item has text, optionally graphics 
 *
 */
public class ActivityFeedList extends AbstractProviderActivity implements AdapterView.OnItemClickListener {

    private ListView         topList;
    private ITTAdapter       topListAdapter;
	/**
	 * Set in onCreate and read again in onItemClick, so click positions index the same list the
	 * adapter shows.
	 */
	private TabFeed          tab = null;
    /**
     * Built with the object, so it exists before onCreate calls into it.
     */
    private BannerAdHolder   bannerAdHolder = new BannerAdHolder();
    
    
  //=========================================================================================    
  // AbstractProviderActivity
  //=========================================================================================    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // build it if not there already ..
		DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		
		// load layout.        
        setContentView(R.layout.theme_list);
        
        PostHelper.onCreate(this);
        bannerAdHolder.onCreate(this);
        
        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        try {
        	// A null tab ends setup after the layout is set, leaving the list without an adapter.
        	tab = (TabFeed)AbstractTab.getCurrentTab();
        	if(tab == null) {
        		LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        		return;
        	}
        } catch(ClassCastException e) {
    		LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
        }

		// The adapter is given the list tab.getItems() returns, the same one onItemClick indexes,
		// with no third argument.
		this.topListAdapter = new ITTAdapter(this, tab.getItems(), null);
		StandardGraphics standardGraphics = new StandardGraphics();
		// isShowIcon false hides the icon, true shows it.
		standardGraphics.setIconHidden(tab.isShowIcon() == false);
		this.topListAdapter.setStandardGraphics(standardGraphics);
		
        this.topList       = (ListView)findViewById(R.id.list);

        this.topList.setAdapter(this.topListAdapter);
        this.topList.setOnItemClickListener(this); 
        
        App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
        App.instanceApp.setupListView(topList);
        
	} // onCreate()
		
	@Override 
	protected void onDestroy() { 
		LogHelper.debug(true, this, "onDestroy", "called"); 
		PostHelper.onDestroy(this);
		bannerAdHolder.onDestroy(this); 
		// After this, a late onPostItemsUpdated finds a null adapter and does nothing.
		this.topList = null;
		this.topListAdapter = null;
        System.gc();
		super.onDestroy(); 
	} // onDestroy()
	
	/** 
	 * This is the action, when a user clicks upon an entry inside the listview
	 */
	@Override 
	public void onItemClick(AdapterView<?> _parent, View _clickedView, int _position, long _id) { 
		ArrayList<FeedItem> items = tab.getItems();
		// A position at or beyond the item count, such as 5 with 5 items, is logged instead of
		// indexed.
		if(_position >= items.size()) {
			LogHelper.error(true, this, "ActivityFeedList.onItemClick", "position=", _position, "themes.size=", items.size());
		} else {
			FeedItem item = items.get(_position);
			// Only click-to-URL tabs act on a tap, and an item with an empty URL is logged and
			// skipped.
			if(tab.isClickToURL()) {
				String url = item.getURL();
				if(StringHelper.isEmpty(url)) {
					LogHelper.error(true, this, "ActivityFeedList.onItemClick", "unexpected empty URL");
				} else {
					// ACTION_VIEW passes the URL to whatever app handles it, not to
					// ActivityExternalWeb.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			} else {
				LogHelper.error(true, this, "ActivityFeedList.onItemClick", "not implemented yet");
			}
		}
	}

	@Override 
	public void onResume() { 
		super.onResume();
		bannerAdHolder.onResume(this);
		// A pending tab navigation finishes this screen as soon as it comes back to the front.
		if(AbstractTab.hasNavigateToTab()) {
			finish();
		}
	}

	/**
	 * This is a callback from the contained PostHelper
	 */
	public void onPostItemsUpdated(Intent _intent) {
		if(this.topListAdapter != null) {
			this.topListAdapter.notifyDataSetChanged();
		}
	}

} // class ActivityFeedList
