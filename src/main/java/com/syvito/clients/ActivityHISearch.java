/*
 * Search screen that lists listing-type locations matching text typed into a search box.
 * _configureData creates a ThemeSearch, and _configureUI builds a list adapter over that theme's
 * locations, then registers this activity as the text listener. Each text change updates the
 * theme's search term and notifies the adapter, while afterTextChanged cuts off anything from a
 * newline and hides the keyboard. Tapping a Location in the list opens its listing.
 */
package com.syvito.clients;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.ThemeSearch;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHISearch extends AbstractActivityHIDrawerBasic implements TextWatcher {

	// data (standard)
	TabHISearch tab;
	/**
	 * Shared by the adapter, which is built over its locations, and onTextChanged, which changes
	 * its search term and then refreshes the adapter.
	 */
	private ThemeSearch theme;

	// ui
	public View uiView;
	public EditText uiSearchEditText;
	public ListView uiListView;
	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;

	// companion
	private ITTAdapter listViewAdapter;


	// lifecycle
	@Override
	public void onCreate(Bundle _bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		try {
			// A null tab ends onCreate before any view is set; a cast failure is only logged, and
			// setup continues.
			tab = (TabHISearch)AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch (ClassCastException _cce) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", _cce);
		}

		// view setup
		setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		// Must come before _configureUI, which returns early without building the adapter if theme
		// is null.
		_configureData();
		_configureUI();
		_configureDrawerData();
		_configureDrawerUI();

		// finalize
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		PostHelper.onCreate(this);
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

	// protected
	protected void _configureData() {
		theme = new ThemeSearch();
		theme.setLtype("listing");
		DAB.analyticsTrackGeneral("Search");
	}

	protected void _configureUI() {
		HIHelper.setupBackgroundView(this, uiView);
		if (uiListView == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}
		if (uiSearchEditText == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiSearchEditText=null");
			return;
		}
		if (theme == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
			return;
		}
		// The adapter is given theme.getLocations(), so changes to the theme's search show up
		// after notifyDataSetChanged.
		listViewAdapter = new ITTAdapter(R.layout.hi_item, this, theme.getLocations(), null);

		// List rows show the icon and distance, hide the summary and are unstyled.
		StandardGraphics sg = new StandardGraphics();
		sg.setIconHidden(false);
		sg.setSummaryHidden(true);
		sg.setDistanceHidden(false);
		sg.setStyled(false);
		listViewAdapter.setStandardGraphics(sg);
		listViewAdapter.setStandardHolder(new HIHolder());

		listViewAdapter.setNoResultsMessage(Translations.translate("No results", "lNoResults"));
		uiListView.setAdapter(listViewAdapter);

		HIHelper.setNavTitle(this, uiNavTitle, Translations.translate("Search", "lHISearch"));
		HIHelper.setNavIcon(this, uiNavIcon, "");

		UIHelper.makeVisible(uiSearchEditText, true);
		// The listener is added last, once listViewAdapter exists, because onTextChanged uses it.
		uiSearchEditText.addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable e) {
		// a newline ends the input: strip it and hide the keyboard
		String s = e.toString();
		// Removes the newline and everything after it; for example, "cafe\nx" has n = 4, so the
		// text becomes "cafe". The replace fires the watcher again, but that pass finds no newline
		// and stops.
		int n = s.indexOf("\n");
		if (n > -1) {
			e.replace(n, s.length(), "", 0, 0);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(uiSearchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
		LogHelper.debug(true, this, "onTextChanged", "search=", _s);
		if (uiSearchEditText == null) {
			LogHelper.error(true, this, "onTextChanged", "this should never happen - almost certainly a programming error", "searchEditText=", uiSearchEditText);
			return;
		}
		String searchNew = _s.toString();
		// Terms shorter than three characters are sent as an empty search; for example, "ab"
		// becomes "" and "abc" is used as is.
		if (searchNew.length() < 3) {
			searchNew = "";
		}
		theme.setSearch(searchNew);
		listViewAdapter.notifyDataSetChanged();
	}

	// actions
	public void uiListView_onItemClick(ListView _listView, Object _item) {
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
		// Items that are not a Location are logged and ignored.
		if (!(_item instanceof Location)) {
			LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
			return;
		}
		HIHelper.goListing(this, (Location)_item, false);
	}

}
