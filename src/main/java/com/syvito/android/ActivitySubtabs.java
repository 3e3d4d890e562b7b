/*
 * Shows the subtabs of the current tab as a list; each tap calls the chosen tab's handleGoToTab
 * and then starts that tab's activity. The list is filled once in onCreate from the current
 * TabSubtabs and re-filtered when data changes. A banner ad holder is driven through onCreate,
 * onResume and onDestroy.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.helper.LogHelper;

public class ActivitySubtabs extends ActivityTabs {

    private BannerAdHolder bannerAdHolder = new BannerAdHolder();

    @Override
    protected void goToTab(final AbstractTab _tab, final Location _location) {
    	_tab.handleGoToTab(_location);
    	_tab.startActivity(this);
    }

    @Override
    public void onCreate(final Bundle _savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_savedInstanceState);

        bannerAdHolder.onCreate(this);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        TextView updateStatus = (TextView) findViewById(R.id.updateStatus);

        if (updateStatus != null) {
            updateStatus.setVisibility(View.GONE);
        }

        AbstractTab _tab = AbstractTab.getCurrentTab();

        // On either failed check the method returns with the tabs list empty, so the screen shows
        // an empty list.
        if (_tab == null) {
            LogHelper.error(true, this, "onCreate",
                    "this should never happen - almost certainly a programming error", "tab=", _tab);
            return;
        }

        if (!(_tab instanceof TabSubtabs)) {
            LogHelper.error(true, this, "onCreate", "CONFUSED!!!", "_tab=", _tab);
            return;
        }

        TabSubtabs tt = (TabSubtabs) _tab;

        this.tabs.clear();
        this.tabs.addAll(tt.items);

        this.computeTabsOK();

        LogHelper.debug(true, this, "tabs=", tt.items, "ok=", this.tabsOK);

    }

    @Override
    public void onResume() {
        super.onResume();
        bannerAdHolder.onResume(this);
    }

    @Override
    protected void onDestroy() {
        bannerAdHolder.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        LogHelper.marker(true);
        LogHelper.debug(true, this, "CALLED");
        // Posted to the list view so the recompute and the adapter refresh run on the UI thread,
        // whichever thread reported the change.
        this.topList.post(new Runnable() {
            @Override
            public void run() {
                computeTabsOK();
                topListAdapter.notifyDataSetChanged();
            }
        });
    }

}
