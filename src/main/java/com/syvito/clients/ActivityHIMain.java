/*
 * Lists the items of the current TabHIMain tab and opens the tab for a tapped item. onCreate needs
 * that tab: if it is missing or of another type, it logs and returns before any layout is set or
 * data is loaded. _configureData takes the items from the tab, _configureUI binds them to an
 * icon-only ITTAdapter and sets the nav title from the intent, and restoring saved state comes
 * after both.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

public class ActivityHIMain extends AbstractActivityHIDrawerBasic {

	/**
	 * Filled from the current tab in _configureData; null makes _configureUI stop before setting
	 * an adapter.
	 */
	protected List<AbstractItem> items;

	/**
	 * Set in onCreate before any other step; _configureData depends on it being non-null.
	 */
	private TabHIMain tab;
	private ITTAdapter listViewAdapter;

	@Override
	public void onCreate(final Bundle _bundle) {

		// ensure that these are here
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		AbstractTab.commonActivityIntentSetup(this, getIntent());

		try {
			this.tab = (TabHIMain) AbstractTab.getCurrentTab();
			if (this.tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", this.tab);
				return;
			}
		}
		catch(final ClassCastException classCastException) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", classCastException);
			return;
		}

		this.setContentView(R.layout.hi_wrapper_list);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		this._configureData();
		this._configureUI();

		this._configureDrawerData();
		this._configureDrawerUI();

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
	protected void onSaveInstanceState(final Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	public ListView uiListView;
	public void uiListView_onItemClick(final ListView _listView, final Object _item) {

		if (!(_item instanceof ItemJSON)) {
			LogHelper.error(true, this, "unexpected item type", "_item=", _item);
			return;
		}

		final ItemJSON itemJSON = (ItemJSON) _item;
		// Builds the target tab from the item's getD() value; a null tab means that value could
		// not be shown, so the user gets a toast instead.
		final AbstractTab aTab = AbstractTab.createTab(itemJSON.getD());
		if (aTab == null) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this");
			return;
		}

		aTab.startActivity(this);
	}

	// NAV
	public TextView uiNavTitle;
	public View uiNavView;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;

	// others
	public View uiView;

	protected void _configureData() {
		this.items = this.tab.getItems();
	}

	protected void _configureUI() {

		HIHelper.setupBackgroundView(this, this.uiView);

		if (this.uiListView == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
			return;
		}

		if (this.items == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected items=null");
			return;
		}

		this.listViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.items, null);

		final StandardGraphics sd = new StandardGraphics();
		sd.setIconHidden(false);
		sd.setSummaryHidden(true);
		sd.setDistanceHidden(true);
		sd.setStyled(false);
		this.listViewAdapter.setStandardGraphics(sd);

		// No default icon is set here, unlike the listings screen, so rows rely on each item's own
		// icon.
		final HIHolder holder = new HIHolder();
		this.listViewAdapter.setStandardHolder(holder);

		this.uiListView.setAdapter(this.listViewAdapter);

		final Intent intent = this.getIntent();
		// The title comes from the IKEY_TITLE extra; the icon is set from an empty string rather
		// than a theme.
		HIHelper.setNavTitle(this, this.uiNavTitle, intent.getStringExtra("IKEY_TITLE"));
		HIHelper.setNavIcon(this, this.uiNavIcon, "");
	}
}
