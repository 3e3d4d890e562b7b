/*
 * Shows a home screen whose circular menu is six image segments laid over a touch view, each
 * segment opening a tab. onCreate sets the layout before super.onCreate, binds views, and
 * _configureUI collects the six segment images clockwise from top left and registers this activity
 * as the touch listener. onTouch turns each touch into a segment from its angle around a fixed
 * centre, highlights the segment on DOWN, and on UP over the same segment builds an ItemJSON that
 * describes a tab and starts it. segmentDown carries the pressed segment between events. Until DAB
 * reports ready, touches only show a toast.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;

public class ActivityHIHome extends AbstractActivityHIDrawerBasic implements View.OnTouchListener {
	public static String TAB_ID = "HIMainTab";
	
	@Override
	public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this); // needs to be done first
        DABLL.createIfNeeded(this); // needs to be done first
        
        // The layout is set before super.onCreate here, unlike the ferry select screen.
        this.setContentView(R.layout.hi_wrapper_home);
        super.onCreate(_bundle);
        
    	AbstractTab.commonActivityIntentSetup(this, this.getIntent()); // ensure has chance to update tab-specific info from URI into item
		
		UIHelper.bindViews(this); // ORDER VERY IMPORTANT
		UIHelper.hookupButtons(this); // ORDER VERY IMPORTANT
		UIHelper.hookupImageButtons(this); // ORDER VERY IMPORTANT
		UIHelper.hookupListViews(this); // ORDER VERY IMPORTANT
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
        PostHelper.onCreate(this);
        
        DAB.analyticsTrackGeneral("Home");
    }
    
	@Override
	protected void onPause()
	{ LogHelper.debug(true, this, "onPause", "called"); super.onPause(); }

	@Override
	protected void onResume()
	{ LogHelper.debug(true, this, "onResume", "called"); super.onResume(); }

	@Override
	/**
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        
        PostHelper.onDestroy(this);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		// is called *after* onPause - otherwise could save in NOT-right temporary place
		// (there is also onRestoreInstanceState() which is called *after* onStart() but *before* onResume())

        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}
	
	/**
	 * Logs every descendant of a ViewGroup as depth:index with its id in hex, recursing one level
	 * deeper per child group; a plain View logs nothing.
	 */
	protected void _dump(View _v, int _depth) {
		if (!(_v instanceof ViewGroup)) { return; }
		ViewGroup vg = (ViewGroup)_v;
		for (int n = 0; n < vg.getChildCount(); n++) {
			View view = vg.getChildAt(n);
			LogHelper.debug(true, this, _depth + ":" + n, "child=", view, "ID=", String.format("%x", view.getId()));
			this._dump(view, _depth + 1);
		}
	}
    
    protected void _configureData() {
    	// there is nothing to do here at the moment
	}
    
    protected void _configureUI() {
    	// When the home view is missing, the decor view tree is dumped to the log to help find the
    	// view.
    	if (uiHomeView == null) {
    		LogHelper.error(true, this, "_configureUI", "unexpected uiHomeView=null");
    		
    		LogHelper.debug(true, this, "_configureUI", "R.id.uiHomeView=", R.id.uiHomeView, "activity=", this, "find=", this.findViewById(R.id.uiHomeView), "vg=",
    				this.getWindow().getDecorView());
    		this._dump((ViewGroup)this.getWindow().getDecorView(), 0);
    		
    		return;
    	}
    	if (uiTouchView == null) { LogHelper.error(true, this, "_configureUI", "unexpected uiTouchView=null"); return; }
    	
    	// The order must match the drawable arrays below; if any image is missing this returns
    	// before the touch listener is set, so touches do nothing.
    	segmentImageViews = new ArrayList<ImageView>(6);
    	if (uiPlayImageView != null) { segmentImageViews.add(uiPlayImageView); } // must be in order from top going clockwise in segmentIds
    	if (uiFoodImageView != null) { segmentImageViews.add(uiFoodImageView); }
    	if (uiStayImageView != null) { segmentImageViews.add(uiStayImageView); }
    	if (uiWeatherImageView != null) { segmentImageViews.add(uiWeatherImageView); }
    	if (uiPOIImageView != null) { segmentImageViews.add(uiPOIImageView); }
    	if (uiTransportationImageView != null) { segmentImageViews.add(uiTransportationImageView); }
    	if (segmentImageViews.size() != 6) { LogHelper.error(true, this, "_configureUI", "unexpected missing segmentImageViews"); return; }
    	
    	uiTouchView.setOnTouchListener(this);
    	
    	HIHelper.setupBackgroundView(this, uiHomeView);
	}
    
    /**
     * Indexed by segment number 0 to 5 clockwise from top left, the same order as
     * segmentImageViews (Play, Food, Stay, Weather, POI, Transportation).
     */
    private static int[] segmentSelectedIds = {
        R.drawable.hi_home_top_left_selected,
        R.drawable.hi_home_top_centre_selected,
        R.drawable.hi_home_top_right_selected,
        R.drawable.hi_home_bottom_right_selected,
        R.drawable.hi_home_bottom_centre_selected,
        R.drawable.hi_home_bottom_left_selected
    };
    
    private static int[] segmentUnselectedIds = {
        R.drawable.hi_home_top_left_unselected,
        R.drawable.hi_home_top_centre_unselected,
        R.drawable.hi_home_top_right_unselected,
        R.drawable.hi_home_bottom_right_unselected,
        R.drawable.hi_home_bottom_centre_unselected,
        R.drawable.hi_home_bottom_left_unselected
    };
    
	/**
	 * Builds an ItemJSON for an options tab and starts it, toasting when no tab can be created.
	 */
	public void uiOpenCloseButton_onClickOLD(ImageButton _button) {
		// show Options
		ItemJSON optionsTabJSON = new ItemJSON();
		optionsTabJSON.setString("id", "HIMainOptionsTab");
		optionsTabJSON.setString("title", "Options");
		AbstractTab tab = AbstractTab.createTab(optionsTabJSON.getD());
		if (tab == null) { UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)"); return; }
		tab.startActivity(this);
	}
    
    public ImageView uiPlayImageView;
    public ImageView uiFoodImageView;
    public ImageView uiStayImageView;
    public ImageView uiWeatherImageView;
    public ImageView uiPOIImageView;
    public ImageView uiTransportationImageView;
    public ImageView uiNavIcon;
    public TextView uiNavTitle;
    public View uiNavView;
    public ImageButton uiOpenCloseButton;
    public View uiTouchView;
    public View uiHomeView;
    
    public ArrayList<ImageView> segmentImageViews;
    
	@Override
	public void onPostDatabaseReady(Intent _intent) {
		super.onPostDatabaseReady(_intent);
		
		HIHelper.setupBackgroundView(this, uiHomeView);
		
		// After the database loads, the background is redone and the drawer list is refreshed.
		if (drawerListViewAdapter != null) { drawerListViewAdapter.notifyDataSetChanged(); }
	}
	
	/**
	 * Index of the segment pressed on the last DOWN, or -1 when none is pressed.
	 */
	private int segmentDown = -1;

	@Override
	public boolean onTouch(View _view, MotionEvent _event) {
		// Every touch is consumed with a toast until the database is ready, so no segment state
		// changes meanwhile.
		if (!DAB.instance.isReady()) { // database is loading
			Toast.makeText(this, "One second ... database loading", Toast.LENGTH_SHORT).show(); // wait for database to finish loading
			return true;
		}
		
		// The menu centre is taken as (150,150) in touch view coordinates, with a radius of 150.
		double x = _event.getX() - 150.0, y = _event.getY() - 150.0;	
		// Outside of radius check:
		int radius = 0;
		// Distance up to 10 keeps radius 0 (centre), above 10 and below 150 gives -1, exactly 150
		// gives 0, and beyond 150 gives 1.
		double dist = Math.sqrt(x * x + y * y);
		if ( dist > 10 ) {
			if ( dist < 150 ) {
				radius = -1; // in between
			} else if ( dist == 150 ) {
				radius = 0; // along the border edge
			} else {
				radius = 1; // outside of the radius of image
			}
		}
		// atan2 ranges from -180 to 180 degrees, so adding 180 puts left at 0, top at 90, right at
		// 180 and bottom at 270, increasing clockwise on screen; a touch at (200,60) gives x=50,
		// y=-90, about 119 degrees, so segment 1.
		double angle = Math.atan2(y, x) * 180 / Math.PI + 180;
		// An angle of exactly 360 would give 6, so it is clamped to 5.
		int n = Math.max(0, Math.min(5, (int)Math.floor(angle / 60))); // clamp to a valid segment index
		// A touch exactly on the border keeps its segment, since radius is 0 there.
		if (radius > 0 || dist <= 10) { n = -1; } // outside the menu or at its centre: no segment
		
		LogHelper.debug(true, this, "angle", angle);
		
		// Only DOWN, CANCEL and UP change state; every other action just logs the angle.
		if ( _event.getAction() == MotionEvent.ACTION_DOWN ) {
			// A new DOWN unhighlights any segment still pressed before highlighting the new one,
			// or none when n is -1.
			if (segmentDown > -1) { segmentImageViews.get(segmentDown).setBackgroundResource(segmentUnselectedIds[segmentDown]); }
			segmentDown = n;
			if (segmentDown > -1) { segmentImageViews.get(segmentDown).setBackgroundResource(segmentSelectedIds[segmentDown]); }
		}
		
		else if ( _event.getAction() == MotionEvent.ACTION_CANCEL ) {
			if (segmentDown > -1) { segmentImageViews.get(segmentDown).setBackgroundResource(segmentUnselectedIds[segmentDown]); }
			segmentDown = -1;
		}
		
		else if ( _event.getAction() == MotionEvent.ACTION_UP ) {
			if (segmentDown > -1) { // was previously down
				segmentImageViews.get(segmentDown).setBackgroundResource(segmentUnselectedIds[segmentDown]);
				// Only a release over the segment that was pressed opens a tab; sliding to another
				// segment just unhighlights.
				if (segmentDown == n) { // same as when got down
					
					ItemJSON item = null;
					// The segment index picks the tab: listings tabs for Play, Food and Wine,
					// Sleep and Points of Interest, a web tab for Weather, and the transportation
					// tab for segment 5.
					switch(n){	        
					case 0:
						item = new ItemJSON();
						item.setString("id", "HIListingsTab");
						item.setString("title", "Play");
						item.setString("theme", "Play");
						break;
					case 1:
						item = new ItemJSON();
						item.setString("id", "HIListingsTab");
						item.setString("title", "Food and Wine");
						item.setString("theme", "Food and Wine");
						break;
					case 2:
						item = new ItemJSON();
						item.setString("id", "HIListingsTab");
						item.setString("title", "Sleep");
						item.setString("theme", "Sleep");
						break;
					case 3:
						item = new ItemJSON();
						item.setString("id", "HIWebTab");
						item.setString("title", "Weather");
						// The weather address includes the language from DAB.localeLanguage().
						item.setString("url", "http://tourguide.example/" + DAB.localeLanguage() + "/weather/");
						item.setString("_sectionHeader", "Home");
						break;
					case 4:
						item = new ItemJSON();
						item.setString("id", "HIListingsTab");
						item.setString("title", "Points of Interest");
						item.setString("theme", "Points of Interest");
						break;
					case 5:
						item = new ItemJSON();
						item.setString("id", "HIMainTransportationTab");
						item.setString("title", "Getting Around");
						break;
					}
		    		if (item == null) { UIHelper.showMinorIssueToast(this, "sorry - could not show this (no item)"); return true; }

		    		AbstractTab tab = AbstractTab.createTab(item.getD());
					if (tab == null) { UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)"); return true; }
		    		tab.startActivity(this);
					
				}
			}
		}

		// Returning true for every event, DOWN included, keeps the touch view receiving the later
		// MOVE and UP events.
		return true;
	}
	
	/**
	 * Requests to recreate this activity are ignored here.
	 */
	@Override
	public void recreateThisActivity() {}

}
