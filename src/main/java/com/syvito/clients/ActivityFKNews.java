/*
 * Lists the locations of the current tab and opens the detail screen for a tapped row. onCreate
 * needs AbstractTab.getCurrentTab to return a tab. It builds an ITTAdapter over that tab's
 * location list, with this activity as the delegate that supplies the item adapter. A tap records
 * the chosen location on the same tab and starts ActivityFKDetail, which receives no intent
 * extras.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

@SuppressWarnings(value = "unused")
public class ActivityFKNews extends AbstractActivityFKDrawerBasic
    implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate {

    public AppDrawer appDrawer;

    //auto-maintained UI holders
    public View uiNewsView;
    /**
     * Reassigned by findViewById in onCreate after binding.
     */
    public ListView list;
    public TextView uiNavTitle;
    public View uiNavView;
    public View uiTouchView;

    private ITTAdapter topListAdapter;
    /**
     * Taken from the current tab and returned by getItemAdapter to the list adapter.
     */
    private AbstractItemAdapter locationsListItemAdpater;

    //////////////////////////////////////////////////////////
    ////////////// flow
    //////////////////////////////////////////////////////////
	@Override
    public void onCreate(Bundle _bundle) {
		//default config
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		// As on the home screen, the tablet and default branches both load the 414 layout.
		if (FKHelper.isSmall(this)) {
			setContentView(R.layout.fk_list_wrapper_320);
		} else if (FKHelper.isTablet(this)) {
			setContentView(R.layout.fk_list_wrapper_414);
		} else {
			setContentView(R.layout.fk_list_wrapper_414);
		}

		//for ActivityDrawerBasic
        super.onCreate(_bundle);

        AbstractTab currentTab = AbstractTab.getCurrentTab();
        // Returning here leaves the views unbound, the drawer unconfigured and no adapter on the
        // list, so only the bare layout shows.
        if (currentTab == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        //standard setup
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
        _configureUI();

		appDrawer = App.instanceApp.configureDrawer(this);
        appDrawer.configureData();
        appDrawer.configureUI();

        // The nav bar title comes from the current tab.
        UIHelper.setNavTitle(this, uiNavTitle, AbstractTab.getCurrentTab());

		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		PostHelper.onCreate(this);

        DAB.analyticsTrackGeneral("News");

        // Assigned before the ITTAdapter is built, because that adapter gets this activity as its
        // delegate and getItemAdapter returns this field.
        this.locationsListItemAdpater = currentTab.getLocationsListItemAdpater();

        // The adapter rows and onItemClick both index currentTab.getLocations(), so a row's
        // position maps to a location only while the current tab stays the same.
        this.topListAdapter = new ITTAdapter(this, currentTab.getLocations(), this);
        this.topListAdapter.setStandardGraphics(new StandardGraphics("ActivityLocationsList"));
        this.topListAdapter.setNoResultsMessage(currentTab.getNoResultsMessage());
        this.list = (ListView) findViewById(R.id.list);
        list.setAdapter(this.topListAdapter);
        list.setOnItemClickListener(this);

        // App-wide list settings are applied last, after the adapter and click listener are
        // attached.
        App.instanceApp.setupListView(list);
    }

	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
		DAB.instance.recheckForUpdates();
	}

    @Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
    	System.gc();
		super.onDestroy();

		PostHelper.onDestroy(this);
    }
    
	@Override
    protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

    //////////////////////////////////////////////////////////
    ////////////// configure data and UI
    //////////////////////////////////////////////////////////
    protected void _configureData() {
	}

    protected void _configureUI() {
	}
    
    //////////////////////////////////////////////////////////
    ////////////// call back helpers
    //////////////////////////////////////////////////////////
	@Override
    public AbstractItemAdapter getItemAdapter() {
		return this.locationsListItemAdpater;
	}

	@Override
    public void onItemClick(AdapterView<?> _parent, View _item, int _position, long _id) {
        LogHelper.debug(true, this, "onItemClick", "position=", _position);
        // The current tab is looked up again rather than cached, so a tab switch between creation
        // and the click is seen here.
        AbstractTab currentTab = AbstractTab.getCurrentTab();
        if (currentTab == null) {
            LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", currentTab);
            return;
        }

        List<com.syvito.common.Location> locations = currentTab.getLocations();

        // With 3 locations, positions 0 to 2 are used, while position 3 is logged and ignored.
        if (_position >= locations.size()){
            LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", _position, "locations.size=", locations.size());
            return;
        }
        // The selection reaches the detail screen only through the tab, because the intent below
        // carries no extras.
        currentTab.setLocation(locations.get(_position));

        Intent intent = new Intent();
		intent.setClass(this, ActivityFKDetail.class);
        startActivity(intent);
	}

    @Override
    public void customizeHolder(StandardHolder _holder) {
        // Leaves every row holder in its standard form.
        return;
    }
}
