/*
 * Shows the current tab's locations as a tappable list and, when started with the search flag, as
 * a live search screen over them. onCreate picks a layout for the app variant, binds the list
 * adapter to the current tab's locations and, in search mode, shows the search field and requests
 * a full-text index rebuild. onResume then shows a progress dialog while isSearchIndexUpdating is
 * true, and the onPostSearchIndexUpdating and onPostSearchIndexUpdated callbacks update and
 * dismiss it. Typed text is pushed into the tab's search theme and the list is redrawn. The static
 * current tab is the shared state that onCreate, onItemClick, onTextChanged and the info button
 * all read.
 */
package com.syvito.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.clients.ActivityBFDetail;
import com.syvito.clients.ActivityFKDetail;
import com.syvito.clients.ActivityRTDetail;
import com.syvito.clients.FKHelper;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.ThemeSearch;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.io.File;
import java.util.List;

/**
 * The activity is its own item-click listener, adapter delegate and search text watcher, so all
 * three callbacks work on the same fields.
 */
public class ActivityLocationsList extends AbstractProviderActivity implements AdapterView.OnItemClickListener,
	AbstractITAdapter.Delegate, TextWatcher
{
	/**
	 * These view fields are filled by UIHelper.bindViews in onCreate, not by findViewById;
	 * uiTitleView and uiBannerImageView are null-checked before use below.
	 */
	public TextView uiTitleView;
	public TextView uiNavTitle;
	public ImageView uiBannerImageView;
	public ImageButton uiInfoImageButton;

	private BannerAdHolder bannerAdHolder = new BannerAdHolder();
	
	private ITTAdapter topListAdapter;
	private AbstractItemAdapter locationsListItemAdpater;
	
	/**
	 * Non-null only while the search-index dialog is on screen; null doubles as the "no dialog"
	 * flag in onResume and in both onPostSearchIndex callbacks.
	 */
	private ProgressDialog progressDialog = null;
	
	private EditText searchEditText;
	private boolean isSearch = false;
	/**
	 * Set in onCreate when the index rebuild is requested and cleared by onPostSearchIndexUpdated,
	 * so a resume after the rebuild has finished does not open a new dialog.
	 */
	private boolean isSearchIndexUpdating = false;
	
	public AppDrawer appDrawer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		// FK picks a 320 or 414 layout from FKHelper.isSmall, RT uses rt_list, and every other
		// variant uses theme_list; each must contain R.id.list, because the ListView found below
		// is used without a null check.
		if (App.instanceApp.isFK())
		{
			boolean isSmall = FKHelper.isSmall(this);
			if (isSmall)
				setContentView(R.layout.fk_list_wrapper_320);
			else
				setContentView(R.layout.fk_list_wrapper_414);
		} else if (App.instanceApp.isRT()) 
			setContentView(R.layout.rt_list);
		else
			setContentView(R.layout.theme_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		PostHelper.onCreate(this);
		bannerAdHolder.onCreate(this);

		// With no current tab there is nothing to list; returning here leaves topListAdapter null,
		// which onPostItemsUpdated tolerates.
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}

		Intent intent = getIntent();
		isSearch = intent.getBooleanExtra("AbstractTab.is_search", false);
		
		// View binding has to happen before the title, banner and info-button fields are touched
		// below.
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		locationsListItemAdpater = tab.getLocationsListItemAdpater();
		
		// FK passes its own row layout; the other variants use the default row and also get
		// StandardGraphics.
		if (App.instanceApp.isFK())
			topListAdapter = new ITTAdapter(R.layout.fk_itt, this, tab.getLocations(), this);
		else
		{
			topListAdapter = new ITTAdapter(this, tab.getLocations(), this);
			topListAdapter.setStandardGraphics(new StandardGraphics("ActivityLocationsList"));
		}
		topListAdapter.setNoResultsMessage(tab.getNoResultsMessage());
		ListView listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(topListAdapter);
		listView.setOnItemClickListener(this);
		
		{
			View pageView = findViewById(R.id.page_theme_list);
			App.instanceApp.setupBackgroundView(pageView);
			App.instanceApp.setupListView(listView);
		}
		
		// A title passed in the intent wins; a null or empty one falls back to the tab's own
		// title.
		String title = intent.getStringExtra("AbstractTab.title");
		if (StringHelper.isEmpty(title))
			title = tab.getTitle();
		
		if (uiTitleView != null)
			uiTitleView.setText(title);
		UIHelper.setNavTitle(this, uiNavTitle, title);

		appDrawer = App.instanceApp.configureDrawer(this);
		appDrawer.configureData();
		appDrawer.configureUI();
		
		// The index rebuild is requested and the updating flag set even when no search field is
		// found in the layout; in that case no text listener is attached.
		if (isSearch)
		{
			searchEditText = (EditText)findViewById(R.id.search);
			if (searchEditText != null)
			{
				searchEditText.setVisibility(View.VISIBLE);
				searchEditText.addTextChangedListener(this);
			}
			isSearchIndexUpdating = true;
			LogHelper.marker(true);
			LogHelper.debug(true, this, "call fullTextUpdate");
			LocationManagerDB.instance().requestFullTextUpdate();
			LogHelper.debug(true, this, "end fullTextUpdate");
		}
		// Banner ads are switched off for the search screen.
		if (isSearch)
		{
			bannerAdHolder.setActivated(false);
		}

		if (App.instanceApp.isRT())
		{
			if (uiBannerImageView != null)
			{
				// Without a client_1 value, or if the image fails to load, the banner keeps
				// whatever the layout gives it.
				String client = tab.getString("client_1", null);
				if (client != null)
				{
					File path = DAB.instance.getCurrentFile(client);
					Bitmap b = (Bitmap)DAB.instance.loadImagePath(path);
					if (b != null)
					{
						BitmapDrawable d = new BitmapDrawable(DAB.context.getResources(), b);
						uiBannerImageView.setImageDrawable(d);
					}					
				}
				if (isSearch)
					uiBannerImageView.setVisibility(View.GONE);
			}

			// The info tab is looked up by title, for example a tab titled "Dining" looks for
			// "About Dining"; if none exists the info button is hidden. uiInfoImageButton_onClick
			// repeats the same lookup.
			String infoTabId = "About "+tab.getTitle();
			AbstractTab infoTab = AbstractTab.createTab(App.instanceApp.getTabByTitleId(infoTabId, "WelcomeTab"));
			if (infoTab == null)
				UIHelper.makeVisible(uiInfoImageButton, false);
			
			if (uiInfoImageButton != null)
			{
				// The layout's own icon stays in place when this image cannot be loaded.
				Bitmap b = (Bitmap)DAB.instance.loadImage("media", "icon-info@2x.png");
				if (b != null)
				{
					uiInfoImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), b));
					uiInfoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
		}
		
		// update - check navigateToTab - see if we should navigate - clear and navigate 
		{
			// A pending navigate-to request is cleared before acting on it so it is handled once,
			// then its location becomes the tab's selection and ActivityLocationTab opens on top
			// of this list.
			Location location = AbstractTab.getNavigateToTabLocation();
			if (location != null)
			{
				AbstractTab.clearNavigateToTab();
				tab.setLocation(location);
				Intent clientListIntent = new Intent();
				clientListIntent.setClass(this, ActivityLocationTab.class);
				startActivity(clientListIntent);
			}
		}
		DAB.analyticsTrackTheme(tab.getTheme());
	}
	@Override
	public void onResume()
	{
		super.onResume();
		bannerAdHolder.onResume(this);
		// The dialog is created here rather than in onCreate, and only if none exists yet, so
		// repeated resumes during one rebuild don't stack dialogs.
		if (isSearch && isSearchIndexUpdating && progressDialog == null)
		{
			LogHelper.debug(true, this, "onResume", "creating ProgressDialog");
			progressDialog = ProgressDialog.show(this, "Updating Search Index...", "Please wait a few seconds", true, false);
		}
		// Any failure while clearing the media player is ignored so it cannot stop the resume.
		try
		{
			ActivityLocationDetail.clearMediaPlayer();
		} 
		catch (Exception e)
		{
		}
	}
	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		PostHelper.onDestroy(this);
		bannerAdHolder.onDestroy(this);
		// Nulling the adapter makes any later onPostItemsUpdated call a no-op.
		topListAdapter = null;
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void customizeHolder(StandardHolder holder) 
	{
	}
	/**
	 * The position indexes tab.getLocations() directly, so the adapter must list the locations in
	 * the same order; a position past the end is only logged.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		LogHelper.debug(true, this,  "onItemClick", "position=", position);
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
		{
			LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		List<Location> locations = tab.getLocations();
		if (position < locations.size())
		{
			Location l = locations.get(position);
			// The intent carries no extras; the chosen location reaches the detail screen through
			// the current tab. BF is checked first, then FK, RT, and ActivityLocationTab as the
			// default.
			tab.setLocation(l);
			
			Intent intent = new Intent();
			if (App.instanceApp.isBF())
				intent.setClass(this, ActivityBFDetail.class);
			else if (App.instanceApp.isFK())
				intent.setClass(this, ActivityFKDetail.class);
			else if (App.instanceApp.isRT())
				intent.setClass(this, ActivityRTDetail.class);
			else
				intent.setClass(this, ActivityLocationTab.class);
			startActivity(intent);
		}
		else
		{
			LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "locations.size=", locations.size());
		}
	}
	@Override
	public void afterTextChanged(Editable s) 
	{
		// clear the 'return' character from the search and hide the keyboard
		String str = s.toString();
		// A return key ends the search: everything from the first newline on is cut, e.g.
		// "pizza\n" has pos 5 and becomes "pizza", and "ab\ncd" becomes "ab"; the edit fires the
		// watcher again, but that pass finds no newline.
		int pos = str.indexOf("\n");
		if (pos > -1)
		{
			s.replace(pos, str.length(), "", 0, 0);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			// searchEditText is non-null here, since this watcher is only attached to it.
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		LogHelper.debug(false, this, "onTextChanged", "search=", s);
		if (searchEditText == null)
		{
			LogHelper.error(true, this, "onTextChanged", "this should never happen - almost certainly a programming error", "searchEditText=", searchEditText);
			return;
		}
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		// In search mode the tab's theme must be a ThemeSearch, or this cast throws; after the new
		// search string is set, the adapter is told to redraw.
		ThemeSearch theme = (ThemeSearch)tab.getTheme();
		theme.setSearch(s.toString());
		topListAdapter.notifyDataSetChanged();
	}
	/**
	 * Returns the item adapter taken from the tab in onCreate; it stays null if onCreate returned
	 * early.
	 */
	public AbstractItemAdapter getItemAdapter()
	{
		return locationsListItemAdpater;
	}
	/**
	 * topListAdapter is null after onDestroy or an early return from onCreate, hence the check.
	 */
	public void onPostItemsUpdated(Intent intent) 
	{
		if (topListAdapter != null)
			topListAdapter.notifyDataSetChanged();
	}
	/**
	 * Progress updates are dropped once no dialog is open; a value of "Hotels" shows "Updating:
	 * Hotels", and a missing extra shows "Updating: null".
	 */
	public void onPostSearchIndexUpdating(Intent intent)
	{
		if (progressDialog == null)
			return;
		if (intent == null)
			return;
		String value = intent.getStringExtra("IKEY_VALUE_STRING");
		LogHelper.debug(true, this, "onPostSearchIndexUpdating", "value=", value);
		String message = "Updating: " + value;
		progressDialog.setMessage(message);
	}
	/**
	 * The flag is cleared even when no dialog exists, so a later onResume will not open one.
	 */
	public void onPostSearchIndexUpdated(Intent intent)
	{
		LogHelper.debug(true, this, "onPostSearchIndexUpdated");
		isSearchIndexUpdating = false;
		if (progressDialog == null)
			return;
		LogHelper.debug(true, this, "onPostSearchIndexUpdated", "dismissing ProgressDialog");
		progressDialog.dismiss();
		progressDialog = null;
	}
	/**
	 * If no "About" tab matches the current title, a toast is shown instead of opening a screen.
	 */
	public void uiInfoImageButton_onClick(ImageButton sender)
	{
		LogHelper.debug(true, this, "uiInfoImageButton_onClick");
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null)
			return;
		String infoTabId = "About "+tab.getTitle();
		AbstractTab infoTab = AbstractTab.createTab(App.instanceApp.getTabByTitleId(infoTabId, "WelcomeTab"));
		if (infoTab == null)
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		else
			infoTab.startActivity(this);
	}	
}
