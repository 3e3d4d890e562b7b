/*
 * Shows two image buttons, one for each driving-tour direction, and opens a location list for the
 * chosen tour. onCreate follows the same fixed sequence as the other drawer screens: shared DAB
 * objects, a size-dependent layout, view binding and handler wiring, image loading, drawer setup,
 * state restore, PostHelper registration and an analytics event. A button press passes a fixed
 * theme title to _goTour. _goTour finds the theme, stores it on the current tab and starts
 * ActivityLocationsList, so the next screen depends on tab state that this class writes.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManager;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityFKTours extends AbstractActivityFKDrawerBasic
{
    public AppDrawer    appDrawer;
    public View         uiNavView;
    public TextView     uiNavTitle;
    public ImageButton  uiNorthbound;
    public ImageButton  uiSouthbound;
    public View         uiToursView;

    /* ################################################################## */

    @Override
    public void onCreate(
            Bundle  _bundle )
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // Small screens use the 320 layout; tablets and every other device fall through to the 414
        // layout.
        if ( FKHelper.isSmall(this) )
        { this.setContentView(R.layout.fk_tours_wrapper_320); }
        else
        if ( FKHelper.isTablet(this) )
            { this.setContentView(R.layout.fk_tours_wrapper_414); }
        else
            { this.setContentView(R.layout.fk_tours_wrapper_414); }

        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,this.getIntent());

        // Binding must follow setContentView and come before _configureUI, which reads
        // uiNorthbound and uiSouthbound.
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        this._configureData();
        this._configureUI();

        this.appDrawer = App.instanceApp.configureDrawer(this);
        this.appDrawer.configureData();
        this.appDrawer.configureUI();

        UIHelper.setNavTitle(this,this.uiNavTitle,AbstractTab.getCurrentTab());

        // Restore runs after the configuration steps so saved state overrides the configured
        // defaults; the bundle is null on a fresh start.
        UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);

        PostHelper.onCreate(this);

        DAB.analyticsTrackGeneral("Tours");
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

        // Repeated on every resume and relies on DAB having been created in onCreate.
        DAB.instance.recheckForUpdates();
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
    }

    /* ################################################################## */

    protected void
            _configureUI()
    {
        // Images are loaded by file name into the two bound buttons.
        FKHelper.load_image_button(this.uiNorthbound,"northbound.jpg");
        FKHelper.load_image_button(this.uiSouthbound,"southbound.jpg");
    }

    /* ################################################################## */

    public void
            uiNorthbound_onClick(
            ImageButton _uiSender )
    {
        LogHelper.debug(true,this,"uiNorthbound_onClick","called");

        // The title must match a stored theme title exactly, or _goTour logs an error and nothing
        // opens.
        this._goTour("Northbound (Driving Tours)");
    }

    public void
        uiSouthbound_onClick(
            ImageButton _uiSender )
    {
        LogHelper.debug(true,this,"uiSouthbound_onClick","called");

        this._goTour("Southbound (Driving Tours)");
    }

    /* ################################################################## */

    private void
            _goTour(
            String  _themeTitle )
    {
        Theme   o_theme;

        /* this function only handles THEMEs */
        o_theme = ThemeManager.instance().getThemeByTitle(_themeTitle);
        // A missing theme ends here with no navigation; the only trace is the log entry.
        if ( o_theme == null )
        {
            LogHelper.error(true,this,"_goTour","not found","theme=",_themeTitle);
            return;
        }

        LogHelper.debug(true,this,"_goTheme","tourTitle",_themeTitle,"theme",o_theme);

        List<Theme> o_themes;

        // The tab takes a list of themes, so the one chosen theme is wrapped in a one-element
        // list; pressing Northbound gives a list holding only the "Northbound (Driving Tours)"
        // theme.
        o_themes = new ArrayList<Theme>();
        o_themes.add(o_theme);

        // Writing to the current tab before starting the next activity puts the theme details in
        // place by the time the list screen opens.
        AbstractTab.getCurrentTab().setThemeDetails(o_theme,o_themes,null);

        Intent   o_intent;

        o_intent = new Intent();
        // The extra carries the found theme's own title under the key "AbstractTab.title", not the
        // string used for the lookup.
        o_intent.putExtra("AbstractTab.title",o_theme.getTitle());
        o_intent.setClass(this,ActivityLocationsList.class);

        this.startActivity(o_intent);
    }

    /* ################################################################## */
}
/* ###################################################################### */
