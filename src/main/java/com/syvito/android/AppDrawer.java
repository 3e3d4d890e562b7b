/*
 * Wires an activity's side drawer: it looks up the drawer layout, its list and an open/close
 * button, toggles the drawer from the button, and turns a tapped list row into a tab activity. Row
 * clicks index into drawerItems by position, so drawerItems must hold the rows in the same order
 * the list adapter shows them. configureData and configureUI are empty hooks that subclasses can
 * fill in.
 */
package com.syvito.android;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

public class AppDrawer
{
    public Activity activity;

    public DrawerLayout uiDrawerLayout;
    public ImageButton uiOpenCloseButton;
    public ListView uiDrawerListView;

    public List<AbstractItem> drawerItems;
    public ITTAdapter drawerListViewAdapter;

    /**
     * When the layout or list view is missing, the constructor stops early, leaving the later
     * fields null and attaching no listeners.
     */
    public AppDrawer(Activity _activity) {
        activity = _activity;
        uiDrawerLayout = (DrawerLayout)_activity.findViewById(R.id.uiDrawerLayout);
        if (uiDrawerLayout == null) {
            return;
        }

        uiDrawerListView = (ListView)_activity.findViewById(R.id.uiDrawerListView);
        if (uiDrawerListView == null) {
            return;
        }
        uiDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AppDrawer.this.uiDrawerListView_onItemClick(uiDrawerListView, drawerItems.get(i));
            }
        });

        uiOpenCloseButton = (ImageButton)_activity.findViewById(R.id.uiOpenCloseButton);
        uiOpenCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDrawer.this.uiOpenCloseButton_onClick(uiOpenCloseButton);
            }
        });
    }

    public void configureData()
    {
    }

    public void configureUI()
    {
    }

    public void uiOpenCloseButton_onClick(ImageButton _button)
    {
        if (uiDrawerLayout == null) {
            LogHelper.error(true, this, "uiOpenCloseButton_onClick", "_button=", _button);
            return;
        }
        // Toggles on the list view's current drawer state: an open drawer closes and a closed one
        // opens.
        if (uiDrawerLayout.isDrawerOpen(uiDrawerListView)) {
            uiDrawerLayout.closeDrawer(uiDrawerListView);
        }
        else {
            uiDrawerLayout.openDrawer(uiDrawerListView);
        }
    }

    public void uiDrawerListView_onItemClick(ListView _listView, Object _item)
    {
        // The drawer closes before the type check, so even an unusable row dismisses it. Only
        // ItemJSON rows are launched; AbstractTab.createTab builds the tab from the row's JSON,
        // and a null result shows a toast instead.
        uiDrawerLayout.closeDrawer(uiDrawerListView);
        if (!(_item instanceof ItemJSON)) {
            LogHelper.error(true, this, "unexpected item type", "_item=", _item);
            return;
        }

        // create
        AbstractTab tab = AbstractTab.createTab(((ItemJSON)_item).getD());
        if (tab == null) {
            UIHelper.showMinorIssueToast(activity, "Not implemented - yet!");
            return;
        }

        // launch
        tab.startActivity(activity);
        // The tab is marked current only after its activity has been started.
        tab.makeCurrentTab();
    }
}
