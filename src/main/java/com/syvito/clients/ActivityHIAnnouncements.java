/*
 * Builds a list of announcements: locations in the "Announcements" theme whose event starts on or
 * before today, sorted and grouped under date headers. onCreate fetches the current tab, sets the
 * list layout and binds views. It then calls _configureData to fill locations and _configureUI to
 * hand them to an ITTAdapter, followed by drawer setup, state restore and PostHelper registration.
 * _configureUI depends on _configureData: if the theme is missing, locations stays null and no
 * adapter is set. Tapping a row hands the location to HIHelper.goListing.
 */
package com.syvito.clients;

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
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityHIAnnouncements extends AbstractActivityHIDrawerBasic
{
    /**
     * Set from AbstractTab.getCurrentTab in onCreate; stays null if the current tab is not a
     * TabHIAnnouncements.
     */
    TabHIAnnouncements          tab;

    /**
     * Exact title passed to HIHelper.getThemeByTitle; if no theme matches, the screen gets no
     * list.
     */
    public static final String  THEME_NAME = "Announcements";

    Theme                       theme;
    public View                 uiView;
    public TextView             uiNavTitle;
    public ImageView            uiNavIcon;
    public ListView             uiListView;
    private ITTAdapter          listViewAdapter;
    /**
     * Filled by _configureData and given to the adapter in _configureUI; section headers are
     * written onto these objects.
     */
    List<LocationDB>            locations;
    public ImageButton          uiOpenCloseButton;
    public View                 uiNavView;

    /* ################################################################## */

    @Override
    public void onCreate(
            Bundle  _bundle )
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,this.getIntent());

        // The do/while(false) lets the catch block break out and carry on with the rest of setup.
        do  /* not a loop */
        {
            try
            {
                this.tab = (TabHIAnnouncements)AbstractTab.getCurrentTab();
                if ( this.tab == null )
                {
                    // A null tab returns from onCreate before setContentView, so the activity is
                    // left with no layout.
                    LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
                    return;
                }
            }
            catch ( ClassCastException _e )
            {
                // After a failed cast the field keeps its earlier value, null on a new instance,
                // and setup goes on with the list layout.
                LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",_e);
                break;
            }
        } while ( false );  /* not a loop */

        this.setContentView(R.layout.hi_wrapper_list);

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        this._configureData();
        this._configureUI();

        this._configureDrawerData();
        this._configureDrawerUI();

        UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);

        PostHelper.onCreate(this);
    }

    @Override
    protected void
            onPause()
    {
        LogHelper.debug(true,this,"onPause","called");

        super.onPause();
    }

    @Override
    protected void
            onResume()
    {
        LogHelper.debug(true,this,"onResume","called");

        super.onResume();
    }

    @Override
    protected void
            onDestroy()
    {
        LogHelper.debug(true,this,"onDestroy","called");

        System.gc();

        super.onDestroy();

        PostHelper.onDestroy(this);
    }

    @Override
    protected void
            onSaveInstanceState(
            Bundle  _bundle )
    {
        UIBundleHelper.saveActivityStateToBundle(this,_bundle);
    }

    /* ################################################################## */

    protected void
            _configureData()
    {
        this.theme = HIHelper.getThemeByTitle(THEME_NAME);
        // Returning here leaves locations null, which _configureUI then detects.
        if ( this.theme == null )
        {
            LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=",THEME_NAME);
            return;
        }

        String          today;
        today = DateHelper.isoFormatDate(null);

        String          lastD;
        lastD = null;

        this.locations = new ArrayList<>();

        for ( Location o_location : HIHelper.getLocationsForTheme(this.theme) )
        {
            if ( !(o_location instanceof LocationDB) )  continue;

            String      startDate;
            startDate = o_location.getEventStart();
            if ( StringHelper.isEmpty(startDate) ) continue;
            // Start dates are compared as strings, which follows date order only when both use the
            // same fixed-width ISO form; a start equal to today gives 0 and is kept, while later
            // starts are skipped.
            if ( startDate.compareTo(today) > 0 )   continue;

            locations.add((LocationDB)o_location);
        }

        // Sorting by start first puts equal dates next to each other, which the header pass below
        // relies on; if equal dates were split apart, each run would get its own header.
        LocationHelper.sortByStartFeaturedDistanceTitle(locations);

        /* only the first location of each date gets a section header */
        for ( LocationDB o_location : locations )
        {
            String  isoDate;
            String  d;
            Date    date;

            isoDate = o_location.getEventStart();

            date = DateHelper.parseIsoDate(isoDate);
            // An unparseable date is skipped without updating lastD, so it gets no header and does
            // not break the current run.
            if ( date == null ) continue;

            d = DateHelper.formatDateAustralia(date);

            // The check compares formatted text, so starts that format to the same display date
            // share one header; formatted dates A, A, B give headers on the first and third rows
            // only.
            if ( StringHelper.isSame(lastD,d) ) continue;

            o_location.setSectionHeader(d);

            lastD = d;
        }
    }

    protected void
            _configureUI()
    {
        HIHelper.setupBackgroundView(this,this.uiView);

        if ( this.uiListView == null )
        {
            LogHelper.error(true,this,"_configureUI","unexpected uiListView=null");
            return;
        }

        if ( this.locations == null )
        {
            LogHelper.error(true,this,"_configureUI","unexpected locations=null");
            return;
        }

        // The adapter gets the list built above, which can be empty when no start is on or before
        // today; setNoResultsMessage below supplies the text for that case.
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item,this,this.locations,null);

        //-- STANDARD --//
        StandardGraphics    standardGraphics;
        standardGraphics = new StandardGraphics();
        // Icon, summary and distance are hidden, which leaves the row content to HIHolder and the
        // section headers.
        standardGraphics.setIconHidden(true);
        standardGraphics.setSummaryHidden(true);
        standardGraphics.setDistanceHidden(true);
        standardGraphics.setStyled(false);
        this.listViewAdapter.setStandardGraphics(standardGraphics);
        this.listViewAdapter.setStandardHolder(new HIHolder());
        this.listViewAdapter.setNoResultsMessage("There are currently no announcements");

        this.uiListView.setAdapter(this.listViewAdapter);

        // Title and icon come from the theme, not from the tab.
        HIHelper.setNavTitle(this,this.uiNavTitle,this.theme);
        HIHelper.setNavIcon(this,this.uiNavIcon,this.theme);
    }

    /* ################################################################## */

    public void
            uiListView_onItemClick(
            ListView    _uiSender,
            Object      _o
            )
    {
        LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_uiSender,"_item=",_o);

        // Items that are not Location objects are logged and ignored.
        if ( !(_o instanceof Location) )
        {
            LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_o.getClass());
            return;
        }

        HIHelper.goListing(this,(Location)_o,false);
    }

    /* ################################################################## */
}
/* ###################################################################### */
