/*
 * Shows a screen of four image buttons, and each one opens a fixed web page outside the app.
 * onCreate runs a fixed sequence: it makes sure the shared DAB and DABLL objects exist, inflates a
 * layout sized for the screen, binds views and wires handlers through UIHelper, loads the button
 * images, builds the app drawer, restores saved state, registers with PostHelper and records an
 * analytics event. Matching PostHelper and DAB calls in the other lifecycle methods keep the
 * activity tied into shared app state from creation to destruction.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityFKSocialMedia extends AbstractActivityFKDrawerBasic
{
    public AppDrawer    appDrawer;
    public ImageButton  uiFacebook;
    public ImageButton  uiInstagram;
    public View         uiNavView;
    public TextView     uiNavTitle;
    public ImageButton  uiPhotoAdventure;
    public View         uiSocialMediaView;
    public View         uiTouchView;
    public ImageButton  uiTwitter;

    /* ################################################################## */

    @Override
    public void onCreate(
            Bundle  _bundle )
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // Only small screens get the 320 layout; tablets and all other devices both get the 414
        // layout, so the tablet branch picks the same resource as the default.
        if ( FKHelper.isSmall(this) )
        { this.setContentView(R.layout.fk_social_wrapper_320); }
        else
        if ( FKHelper.isTablet(this) )
            { this.setContentView(R.layout.fk_social_wrapper_414); }
        else
            { this.setContentView(R.layout.fk_social_wrapper_414); }

        // The content view is set before the superclass onCreate and before views are bound, so
        // the binding step below has a layout to search.
        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,this.getIntent());

        // The public ui fields are never assigned in this class but are read in _configureUI, so
        // binding must come before that call.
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

        // Android passes a null bundle on a fresh start; restoring runs after all configuration so
        // saved state lands on top of the defaults set above.
        UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);

        PostHelper.onCreate(this);

        DAB.analyticsTrackGeneral("SocialMedia");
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

        // Runs on every return to the foreground, after the superclass resume, and reads
        // DAB.instance, which onCreate made sure exists.
        DAB.instance.recheckForUpdates();
    }

    @Override
    protected void
            onDestroy()
    {
        LogHelper.debug(true,this,"onDestroy","called");

        System.gc();

        super.onDestroy();

        // Pairs with PostHelper.onCreate and runs after the superclass teardown.
        PostHelper.onDestroy(this);
    }

    @Override
    protected void
            onSaveInstanceState(
            Bundle  _bundle )
    {
        // Saves through the same helper whose restore call in onCreate reads this bundle back.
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
        // Each button's image is loaded by file name, which needs the fields bound in onCreate
        // first.
        FKHelper.load_image_button(this.uiFacebook,"facebook.png");
        FKHelper.load_image_button(this.uiTwitter,"twitter.png");
        FKHelper.load_image_button(this.uiInstagram,"instagram.png");
        FKHelper.load_image_button(this.uiPhotoAdventure,"photo-adventure.png");
    }

    /* ################################################################## */

    public void
            uiFacebook_onClick(
            ImageButton _uiSender )
    {
        LogHelper.debug(true,this,"uiFacebook_onClick","called");

        // Handlers are public and take the sending ImageButton; nothing in this class calls them,
        // and each one only opens its one fixed page.
        FKHelper.goExternalWeb(this,"https://www.facebook.com/exampletourism/");
    }

    public void
            uiInstagram_onClick(
            ImageButton _uiSender )
    {
        LogHelper.debug(true,this,"uiInstagram_onClick","called");

        FKHelper.goExternalWeb(this,"https://www.instagram.com/exampletourism/");
    }

    public void
            uiPhotoAdventure_onClick(
            ImageButton _uiSender )
    {
        LogHelper.debug(true,this,"uiPhotoAdventure_onClick","called");

        FKHelper.goExternalWeb(this,"https://tourism.example/photoadventure/");
    }

    public void
            uiTwitter_onClick(
            ImageButton _uiSender )
    {
        LogHelper.debug(true,this,"uiTwitter_onClick","called");

        FKHelper.goExternalWeb(this,"https://twitter.com/exampletourism");
    }

    /* ################################################################## */
}
/* ###################################################################### */
