package com.syvito.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

/**
 * Base screen for a tab of type TabPrototype. Subclasses override _configureData and _configureUI,
 * which run after the views are bound and before saved widget state is restored.
 */
public class ActivityPrototype extends AbstractProviderActivity {

	TabPrototype tab;

	public TextView uiNavTitle;
	public View uiNavView;
	public View uiView;

	@Override
	public void onCreate(Bundle _bundle) {
		// DAB and DABLL are created before super.onCreate, so both exist for everything that
		// follows.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(_bundle);

// Called to pull out the current tab (and parameters set by that tab) from the static slush in AbstractTab.java (for lack of a better method)
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		try {
     		// If the current tab is not a TabPrototype, the catch below only logs it. tab is then
     		// left null and the layout is still built.
     		tab = (TabPrototype) AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);	// DON'T DELETE ME
				// Returning here skips setContentView, so the activity shows no layout.
				return;
			}
		}
		catch (ClassCastException e) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
		}

		setContentView(R.layout.hi_activity_list);

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Data comes first so _configureUI can read it. Both run before the restore below, so
		// restored widget state overrides the values they set.
		_configureData();
		_configureUI();
        
        // restore widget state once the views are bound and configured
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

	// ------------------------------------------------------------------------------------------------------------------------
	// MANDATORY for UIBundleHelper - to save/restore widget state across state management occurrences (ex. rotation)
	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

	// ------------------------------------------------------------------------------------------------------------------------
	// contract for subclasses
	// ------------------------------------------------------------------------------------------------------------------------
	protected void _configureData() {
		// implement in your descendants to depopulate your data variables from the tab information
	}

	protected void _configureUI() {
		// implement in your descendants to put your data into the UI
	}

}
