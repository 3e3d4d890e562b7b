/*
 * Lists the locations of the "Staff Announcements" theme and opens a listing for a tapped one.
 * onCreate sets the layout, then _configureData keeps the theme's LocationDB entries and sorts
 * them, and _configureUI wraps them in an ITTAdapter with a fixed no-results message. Everything
 * is built once in onCreate; onResume does not reload the list.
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityHIEAnnouncements
 */

public class ActivityHIEAnnouncements extends AbstractActivityHIDrawerBasic {

    // ----------------------------------------------------------------------
    public static final String THEME_NAME = "Staff Announcements";

    // ----------------------------------------------------------------------
    // PERSISTENCE
    // IN
    // onCreate
    TabHIEAnnouncements        tab;
    // _configureData
    Theme                      theme;
    // OUT
    // _configureData
    List<LocationDB>           locations;
    // _configureUI
    private ITTAdapter         listViewAdapter;
    // VIEWS (bound by UIHelper.bindViews)
    public ListView            uiListView;
    public ImageView           uiNavIcon;
    public TextView            uiNavTitle;
    public View                uiNavView;
    public ImageButton         uiOpenCloseButton;
    public View                uiView;

    // ----------------------------------------------------------------------

    /**
     * onCreate
     * 
     * @param _bundle
     */
    @Override
    public void onCreate(
        Bundle _bundle) {

        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);
        // INTENT / TAB
        {
            Intent intent = getIntent();
            AbstractTab.commonActivityIntentSetup(this, intent);
            try {
                // The cast needs the current tab to be a TabHIEAnnouncements. A null tab returns
                // before the layout is set, while a ClassCastException is logged and setup goes on
                // with tab null.
                tab = (TabHIEAnnouncements) AbstractTab.getCurrentTab();
                if (tab == null) {
                    LogHelper.error(
                        true,
                        this,
                        "onCreate",
                        "this should never happen - almost certainly a programming error",
                        "tab=",
                        tab);
                    return;
                }
            } catch (ClassCastException e) {
                LogHelper.error(
                    true,
                    this,
                    "onCreate",
                    "this should never happen - almost certainly a programming error",
                    e);
            }
        }
        // SHOW S.XML / C.JAVA
        setContentView(R.layout.hi_wrapper_list);
        // Views and handlers must be in place before _configureUI reads uiListView, uiView and the
        // nav views.
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        // onCreate: DATA BINDING
        {
            // CONFIGURE DATA
            _configureData();
            // _configureUI needs the locations list built by _configureData. The drawer is
            // configured after both.
            _configureUI();
            _configureDrawerData();
            _configureDrawerUI();
        }
        // STATE
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);
    }

    // ----------------------------------------------------------------------

    /**
     * onPause
     */
    @Override
    protected void onPause() {

        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    // ----------------------------------------------------------------------

    /**
     * onResume
     */
    @Override
    protected void onResume() {

        LogHelper.debug(true, this, "onResume", "called");
        // The list is not rebuilt here, so announcements stay as they were loaded in onCreate
        // until the activity is created again.
        super.onResume();
    }

    // ----------------------------------------------------------------------

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {

        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    // ----------------------------------------------------------------------

    /**
     * onSaveInstanceState
     * 
     * @param _bundle
     */
    @Override
    protected void onSaveInstanceState(
        Bundle _bundle) {
        super.onSaveInstanceState(_bundle);

        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    // ----------------------------------------------------------------------

    /**
     * uiListView_onItemClick
     * 
     * @param _listView
     * @param _item
     */
    public void uiListView_onItemClick(
        ListView _listView,
        Object _item) {

        LogHelper.debug(
            true,
            this,
            "uiListView_onItemClick",
            "CLICKED",
            "_listView=",
            _listView,
            "_item=",
            _item);
        // ITEM -> LISTING
        if (_item instanceof Location) {
            // Any Location opens its listing through HIHelper.goListing, with false as the flag.
            // Unlike the bus stop picker, this method does not finish the activity. Any other item
            // type is only logged.
            Location location = (Location) _item;
            HIHelper.goListing(this, location, false);
        } else {
            LogHelper.error(
                true,
                this,
                "uiListView_onItemClick",
                "unexpected type for _item",
                "class=",
                _item.getClass());
            return;
        }
    }

    // ----------------------------------------------------------------------
    // PRIVATE METHODS
    // ----------------------------------------------------------------------
    /**
     * _configureData
     */
    protected void _configureData() {

        // THEME
        {
            // When the theme is missing, locations stays null, so _configureUI logs the problem
            // and leaves the list without an adapter.
            theme = HIHelper.getThemeByTitle(THEME_NAME);
            if (theme == null) {
                LogHelper.error(
                    true,
                    this,
                    "getTheme",
                    "UNEXPECTED MISSING THEME=",
                    THEME_NAME);
                return;
            }
        }
        // DATA
        {
            // Only LocationDB entries are kept, so any other kind of location in the theme is
            // dropped. The sort then works on this filtered list.
            locations = new ArrayList<LocationDB>();
            for (Location location : HIHelper.getLocationsForTheme(theme)) {
                if (location instanceof LocationDB) {
                    locations.add((LocationDB) location);
                }
            }
            LocationHelper.sortByDistanceTitle(locations);
        }
    }

    /**
     * _configureUI
     */
    protected void _configureUI() {

        // VIEW BACKGROUND
        HIHelper.setupBackgroundView(this, uiView);
        // uiListView
        {
            // Either guard returns after only the background is set, leaving the nav title and
            // icon unset as well.
            if (uiListView == null) {
                LogHelper.error(
                    true,
                    this,
                    "_configureUI",
                    "unexpected uiListView=null");
                return;
            }
            if (locations == null) {
                LogHelper.error(
                    true,
                    this,
                    "_configureUI",
                    "unexpected locations=null");
                return;
            }
            // LIST VIEW ADAPTER
            {
                // Rows use the plain item layout, with icon, summary and distance switched off.
                // Unlike the bus stop list, the holder gets no default icon.
                listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
                // STANDARD GRAPHICS
                {
                    StandardGraphics graphics = new StandardGraphics();
                    graphics.setIconHidden(true);
                    graphics.setSummaryHidden(true);
                    graphics.setDistanceHidden(true);
                    graphics.setStyled(false);
                    listViewAdapter.setStandardGraphics(graphics);
                }
                // DEFAULT HOLDER
                {
                    HIHolder holder = new HIHolder();
                    listViewAdapter.setStandardHolder(holder);
                }
                // NO RESULTS
                {
                    // This message is meant for an empty list, for example when the theme holds no
                    // LocationDB entries.
                    listViewAdapter.setNoResultsMessage("There are currently no announcements");
                }
                // TODO: maybe override search adapter
                // TODO: maybe override filter adapter
                uiListView.setAdapter(listViewAdapter);
            }
        }
        // uiNavTitle
        {
            // theme cannot be null here. If it were, _configureData would have returned before
            // creating locations, and the locations guard above would have returned first.
            HIHelper.setNavTitle(this, uiNavTitle, theme);
        }
        // uiNavIcon
        {
            HIHelper.setNavIcon(this, uiNavIcon, theme);
        }
    }
}
