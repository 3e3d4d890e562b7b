/*
 * Shows the winter home screen: a banner, a sponsor footer, search and info buttons, and five
 * theme tiles, each filled from the tab JSON whose title equals one of the THEME_WINTER constants.
 * onCreate inflates the layout, wires views and click handlers through UIHelper, then runs
 * _configureUI. onPostDatabaseReady runs _configureUI again, so images and text missing on the
 * first pass can be filled once data is loaded. A tap on a tile calls its handler, which goes
 * through goTab to build an AbstractTab from the same title and start it, or shows a toast when
 * the database is not ready or no tab is made.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class ActivityRTWinterHome extends AbstractProviderActivity
{
    public static String TAB_ID = "RTWinterHomeTab";
    /**
     * Each theme string is both the title shown on its tile and the key passed to
     * App.instanceApp.getTabByTitle, so it must match the tab title in the data exactly,
     * ampersands included.
     */
    public static String THEME_WINTER_THRILLS = "Thrills & Chills";
    public static String THEME_WINTER_HIBERNATE = "Hibernate in Style";
    public static String THEME_WINTER_WONDERLAND = "Winter Wonderland";
    public static String THEME_WINTER_CULINARY = "Culinary Hunters & Passionate Foodies";
    public static String THEME_WINTER_EVENTS = "Winter Festivals & Events";
    public static String REGION_HOH = "Humber Headwaters";
    public static String REGION_DUR = "Durham";
    public static String REGION_YRK = "York";

    /**
     * The view fields are public and may be null; _configureUI and _configureTourView check each
     * one before use, so a layout without some view still loads.
     */
    public ImageView uiBannerImageView;
    public ImageView uiThrillsThumbImage;
    public TextView uiThrillsTitleTextView;
    public TextView uiThrillsSummaryTextView;
    /**
     * Each button's click handler is named after its field with _onClick appended, e.g.
     * uiThrillsImageButton_onClick.
     */
    public ImageButton uiThrillsImageButton;
    public ImageView uiHibernateThumbImage;
    public TextView uiHibernateTitleTextView;
    public TextView uiHibernateSummaryTextView;
    public ImageButton uiHibernateImageButton;
    public ImageView uiWonderlandThumbImage;
    public TextView uiWonderlandTitleTextView;
    public TextView uiWonderlandSummaryTextView;
    public ImageButton uiWonderlandImageButton;
    public ImageView uiCulinaryThumbImage;
    public TextView uiCulinaryTitleTextView;
    public TextView uiCulinarySummaryTextView;
    public ImageButton uiCulinaryImageButton;
    public ImageView uiEventsThumbImage;
    public TextView uiEventsTitleTextView;
    public TextView uiEventsSummaryTextView;
    public ImageButton uiEventsImageButton;
    public ImageView uiFooterImageView;
    public ImageButton uiSearchImageButton;
    public ImageButton uiInfoImageButton;
    
    @Override
    public void onCreate(Bundle _bundle)
    {
        // DAB and DABLL are created if needed before anything else, since _configureUI reads
        // DAB.instance and DAB.context right away.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        int layout = R.layout.rt_activity_home_winter;
        // The content view is set before the UIHelper calls below, so the layout's views exist
        // when they are bound and hooked up.
        this.setContentView(layout);

        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,getIntent());

        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // Fills views as soon as they are bound; a load that returns null leaves its view
        // unchanged, and onPostDatabaseReady repeats the work later.
        _configureUI();

        UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);
        PostHelper.onCreate(this);
        DAB.analyticsTrackGeneral("Home");
    }
    
    @Override
    protected void onPause()
    {
        LogHelper.debug(true,this,"onPause","called");

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        LogHelper.debug(true,this,"onResume","called");

        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true,this,"onDestroy","called");

        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle)
    {
        super.onSaveInstanceState(_bundle);
        // Writes the state that onCreate later hands back to
        // UIBundleHelper.restoreActivityStateFromBundle.
        UIBundleHelper.saveActivityStateToBundle(this,_bundle);
    }
    
    /**
     * Loads a named bitmap from the "media" store into iv, fit-centred; a null view, a null name
     * or a missing file is logged and leaves iv as it was.
     */
    protected void load_image(ImageView iv, String name)
    {
        if (iv == null)
        {
            LogHelper.error(true,this,"load_image: no view","name=",name);
            return;
        }
        if (name == null)
        {
            LogHelper.error(true,this,"load_image: no name","name=",name);
            return;
        }
        Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media",name);
        if (bitmap == null)
        {
            LogHelper.error(true,this,"load_image: file not found","name=",name);
            return;
        }
        iv.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Title-only form: with no thumbnail or summary view, only the title text and font are set,
     * and only if a tab with that title exists.
     */
    public void _configureTourView(String _title, TextView _titleTextView)
    {
        _configureTourView(_title,null,_titleTextView,null);
    }

    /**
     * Looks up the tab JSON by _title and fills whichever views are non-null: the thumbnail from
     * its "image_path" resolved through getCurrentFile, the summary from "summary", and the title
     * with _title itself rather than a JSON field. If no tab has that title, an error is logged
     * and no view changes.
     */
    public void _configureTourView(String _title, ImageView _thumbImageView, TextView _titleTextView, TextView _summaryTextView)
    {
        JSONObject tab = App.instanceApp.getTabByTitle(_title);
        if (tab == null)
        {
            LogHelper.error(true,this,"tab was not found","_title=",_title);
            return;
        }
        String image_path = ItemJSON.getString(tab,"image_path",null);
        if (_thumbImageView != null && image_path != null)
        {
            Bitmap bitmap = (Bitmap)DAB.instance.loadImagePath(DAB.instance.getCurrentFile(image_path));
            if (bitmap != null)
                _thumbImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
        }
        String summary = ItemJSON.getString(tab,"summary",null);
        // An empty or missing summary leaves the summary view's existing text in place.
        if (StringHelper.isNotEmpty(summary) && _summaryTextView != null)
        {
            // The typeface is created from the asset on every call, so once per tile on each
            // _configureUI run.
            _summaryTextView.setTypeface(Typeface.createFromAsset(DAB.context.getAssets(),"MuseoSansCond-300.otf"));
            _summaryTextView.setText(summary);
        }
        if (_titleTextView != null)
        {
            _titleTextView.setTypeface(Typeface.createFromAsset(DAB.context.getAssets(),"MuseoSans-900.otf"));
            _titleTextView.setText(_title);
        }
    }
    
    /**
     * Each image is loaded by a fixed file name from the "media" store; a missing view or a null
     * bitmap skips that image without logging, unlike load_image.
     */
    protected void _configureUI()
    {
        if (uiBannerImageView != null)
        {
            Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media","YDH@2x.png");
            if (bitmap != null)
                uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
        }
        if (uiFooterImageView != null)
        {
            Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media","Sponsors@2x.png");
            if (bitmap != null)
                uiFooterImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
        }
        if (uiSearchImageButton != null)
        {
            Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media","icon-search-25@2x.png");
            if (bitmap != null)
            {
                uiSearchImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
                uiSearchImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        if (uiInfoImageButton != null)
        {
            Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media","icon-info@2x.png");
            if (bitmap != null)
            {
                uiInfoImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
                uiInfoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        // The five tiles are filled one after another; each call returns on its own failure, so
        // one missing tab does not stop the rest.
        _configureTourView(THEME_WINTER_THRILLS,uiThrillsThumbImage,uiThrillsTitleTextView,uiThrillsSummaryTextView);
        _configureTourView(THEME_WINTER_HIBERNATE,uiHibernateThumbImage,uiHibernateTitleTextView,uiHibernateSummaryTextView);
        _configureTourView(THEME_WINTER_WONDERLAND,uiWonderlandThumbImage,uiWonderlandTitleTextView,uiWonderlandSummaryTextView);
        _configureTourView(THEME_WINTER_CULINARY,uiCulinaryThumbImage,uiCulinaryTitleTextView,uiCulinarySummaryTextView);
        _configureTourView(THEME_WINTER_EVENTS,uiEventsThumbImage,uiEventsTitleTextView,uiEventsSummaryTextView);
    }
        
    /**
     * Reruns _configureUI so images and tab data unavailable during onCreate appear once the
     * database is ready; every step sets views rather than adding to them, so a second run just
     * sets the same views again.
     */
    public void onPostDatabaseReady(Intent _intent)
    {
        LogHelper.debug(true,this,"onPostDatabaseReady","called");

        _configureUI();
    }

    /**
     * While DAB.instance.isReady() is false, shows a retry toast and stops. Otherwise builds an
     * AbstractTab from the JSON of the tab titled _title, e.g. "Search" for the search button, and
     * starts it from this activity; a null tab shows an apology toast instead.
     */
    private void goTab(String _title, String _theme, String _tab)
    {
        if (!DAB.instance.isReady())
        {
            UIHelper.showMinorIssueToast(this,"Loading database … try again in a second");
            return;
        }
        AbstractTab at = AbstractTab.createTab(App.instanceApp.getTabByTitle(_title));
        if (at == null)
            UIHelper.showMinorIssueToast(this,"sorry - could not show this (no tab)");
        else 
            at.startActivity(this);
    }
    
    public void uiThrillsImageButton_onClick(ImageButton ib)
    {
        LogHelper.debug(true,this,"uiThrillsImageButton_onClick");
        goTab(THEME_WINTER_THRILLS,THEME_WINTER_THRILLS,"ThemesNamedTab");
    }

    public void uiHibernateImageButton_onClick(ImageButton ib)
    {
        LogHelper.debug(true,this,"uiHibernateImageButton_onClick");
        goTab(THEME_WINTER_HIBERNATE,THEME_WINTER_HIBERNATE,"ThemesNamedTab");
    }

    public void uiWonderlandImageButton_onClick(ImageButton ib)
    {
        LogHelper.debug(true,this,"uiWonderlandImageButton_onClick");
        goTab(THEME_WINTER_WONDERLAND,THEME_WINTER_WONDERLAND,"ThemesNamedTab");
    }

    public void uiCulinaryImageButton_onClick(ImageButton ib)
    {
        LogHelper.debug(true,this,"uiCulinaryImageButton_onClick");
        goTab(THEME_WINTER_CULINARY,THEME_WINTER_CULINARY,"ThemesNamedTab");
    }

    public void uiEventsImageButton_onClick(ImageButton ib)
    {
        LogHelper.debug(true,this,"uiEventsImageButton_onClick");
        goTab(THEME_WINTER_EVENTS,THEME_WINTER_EVENTS,"EventsTab");
    }

    public void uiSearchImageButton_onClick(ImageButton ib)
    {
        LogHelper.debug(true,this,"uiSearchImageButton_onClick");
        // Search and info use the fixed tab titles "Search" and "About App" instead of a theme
        // constant, with a null _theme.
        goTab("Search",null,"SearchTab");
    }

    public void uiInfoImageButton_onClick(ImageButton ib)
    {
        LogHelper.debug(true,this,"uiInfoImageButton_onClick");
        goTab("About App",null,"WelcomeTab");
    }
}
