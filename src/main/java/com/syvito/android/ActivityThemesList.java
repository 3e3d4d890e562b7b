/*
 * Shows the current tab's themes as a list and moves on from a chosen theme. onCreate picks a
 * layout by App.instanceApp.isFK(), reads the theme list and theme stack from
 * AbstractTab.getCurrentTab(), and fills a ListView through an ITTAdapter. If a navigate-to-tab
 * location is set, it jumps at once to the first listed theme that location has. Both that jump
 * and list taps go through _navigateToTheme, which stores the choice in the current tab with
 * setThemeDetails and then starts a locations screen or another instance of this activity.
 * onResume finishes the activity while a tab navigation is pending.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.clients.FKHelper;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item-click listener for the list.
 */
public class ActivityThemesList extends AbstractProviderActivity implements AdapterView.OnItemClickListener
{
    // our view elements that are public:
    public TextView uiTitleView;
    public TextView uiNavTitle;
    public AppDrawer appDrawer;
    private ITTAdapter topListAdapter;
    private ListView topList;
    /**
     * themes maps list positions to Theme objects in onItemClick; themeStack is passed on with
     * every setThemeDetails call; onDestroy clears and nulls both.
     */
    private List<Theme> themes, themeStack;
    private BannerAdHolder bannerAdHolder = new BannerAdHolder();
    private boolean hideIcons = true;
    
    @Override public void onCreate( Bundle savedInstanceState)
    {
        DAB.createIfNeeded( this);
        DABLL.createIfNeeded( this);

        super.onCreate( savedInstanceState);
        // In FK mode FKHelper.isSmall chooses the 320 or the 414 wrapper; otherwise theme_list is
        // used. Each layout needs a ListView with id list and a view with id page_theme_list.
        if( App.instanceApp.isFK())
        {
            if( FKHelper.isSmall( ActivityThemesList.this))
                setContentView( R.layout.fk_list_wrapper_320);
            else
                setContentView( R.layout.fk_list_wrapper_414);
        }
        else
        {
            setContentView( R.layout.theme_list);
        }

        // register for post updates
        PostHelper.onCreate( this);

        // banner
        bannerAdHolder.onCreate( this);

        Intent intent = getIntent();

        AbstractTab.commonActivityIntentSetup( this, intent);

        AbstractTab currentTab = AbstractTab.getCurrentTab();
        // Returning here leaves themes, the adapter and the click listener unset, so the list
        // never reports clicks.
        if( currentTab == null)
        {
            LogHelper.error( true, this, "AbstractTab.getCurrentTab is null!!????");
            return;
        }

        themes = currentTab.getThemes();
        themeStack = currentTab.getThemeStack();
        LogHelper.debug( true, this, "ActivityThemesList", "themes=",themes, "themeStack",themeStack);

        // take care of the views
        UIHelper.bindViews( this);

        // take care of the custom drawer
        appDrawer = App.instanceApp.configureDrawer( this);
        // configureDrawer may give null; data is configured before the UI.
        if( appDrawer != null)
        {
            appDrawer.configureData();
            appDrawer.configureUI();
        }

        // load title from extra or from tab
        String title;
        // _navigateToTheme sets this extra to the tapped theme's title; when it is empty, as on a
        // screen opened without it, the tab's own title is used.
        String titleFromExtra = intent.getStringExtra( "AbstractTab.title");
        if( StringHelper.isEmpty( titleFromExtra))
            title = currentTab.getTitle();
        else
            title = titleFromExtra;

        // title and nav title
        if( uiTitleView != null)
            uiTitleView.setText( title);

        UIHelper.setNavTitle( ActivityThemesList.this, uiNavTitle, title);

        // hook up the subtheme items
        if( App.instanceApp.isFK())
            topListAdapter = new ITTAdapter( R.layout.fk_itt, this, themes, null);
        else
        {
            // Outside FK mode the adapter uses its default layout plus StandardGraphics.
            topListAdapter = new ITTAdapter( this, themes, null);
            topListAdapter.setStandardGraphics( new StandardGraphics( "ActivityThemesList"));
        }
        topList = (ListView)findViewById( R.id.list);
        topList.setAdapter( topListAdapter);
        topList.setOnItemClickListener( this);

        // set up the background
        App.instanceApp.setupBackgroundView( findViewById( R.id.page_theme_list));
        App.instanceApp.setupListView( topList);

        Location navigateToTabLocation = AbstractTab.getNavigateToTabLocation();
        // The loop breaks on the first match, so only one screen starts even if the location has
        // several listed themes; with no match the list is simply shown.
        if( navigateToTabLocation != null)
        {
            // navigate on to the first theme the target location belongs to
            for( Theme theme : themes)
            {
                if( navigateToTabLocation.hasTheme( theme))
                {
                    _navigateToTheme( theme);
                    break;
                }
            }
        }
        DAB.analyticsTrackTheme( currentTab.getTheme());
    } //onCreate( Bundle savedInstanceState)
    
    @Override protected void onDestroy()
    {
        LogHelper.debug( true, this, "onDestroy", "called");

        PostHelper.onDestroy( this);
        bannerAdHolder.onDestroy( this);

        // With the adapter nulled, a later onPostItemsUpdated call does nothing.
        topList = null;
        topListAdapter = null;
        if( themes != null)
            themes.clear();
        themes = null;
        if( themeStack != null)
            themeStack.clear();
        themeStack = null;

        System.gc();

        super.onDestroy();
    }
    
    @Override public void onItemClick( AdapterView<?> parent, View view, int position, long id)
    {
        // Positions at or past the list size are logged and ignored; with 5 themes, position 5 is
        // rejected.
        if( position >= themes.size())
        {
            LogHelper.error( true, this, "ActivityThemesList.Adapter.onItemClick",
                "position=", position, "themes.size=", themes.size());
            return;
        }
        final Theme currentTheme = themes.get( position);
        _navigateToTheme( currentTheme);
    } //onItemClick(AdapterView<?> parent, View view, int position, long id)


    /**
     * Picks one of three outcomes from the theme's subthemes: none leads to a locations screen for
     * the theme, one to a locations screen for that subtheme, more to a new theme list.
     */
    private void _navigateToTheme( final Theme currentTheme)
    {
        // calculate the subthemes we want to show (if any)
        List<Theme> subthemes=null;
        // Regions take their subthemes from getThemesInThisRegion; other themes resolve them
        // against the theme stack, or against an empty list when there is no stack.
        if( currentTheme.isRegion())
        {
            subthemes = currentTheme.getThemesInThisRegion();
        }
        else
        {
            // subthemes are resolved against the current theme stack, if any
            if( themeStack != null)
            {
                LogHelper.debug( true, this, "AUG9: _navigateToTheme", "themeStack=",themeStack, "theme=",currentTheme);
                subthemes = currentTheme.getSubthemesUsingSuperthemes( themeStack);
            }
            else
            {
                subthemes = currentTheme.getSubthemesUsingSuperthemes( new ArrayList<Theme>());
            }
        } //isRegion
        LogHelper.debug( true, this, "_navigateToTheme: clicked-theme=",currentTheme,
            "themeStack=",themeStack, "subthemes=",subthemes);

        // A null result is treated like an empty one.
        if( subthemes == null || subthemes.isEmpty())
        {
            // fetch the current tab for storing our details
            AbstractTab.getCurrentTab().setThemeDetails( currentTheme, themeStack, null);
            LogHelper.debug( true, this,"onItemClick: A.3", "title=", currentTheme.getTitle());
            Intent intent = new Intent();
            intent.putExtra( "AbstractTab.title", currentTheme.getTitle());

            // In FK mode the locations appear in ActivityLocationsList, otherwise in
            // ActivityLocationsTab; the single-subtheme branch makes the same choice.
            if( App.instanceApp.isFK())
            {
                intent.setClass ( this, ActivityLocationsList.class);
                startActivity( intent); //ActivityLocationsList
            }
            else
            {
                intent.setClass ( this, ActivityLocationsTab.class);
                startActivity( intent); //ActivityLocationsTab
            }
        }
        else if( subthemes.size() == 1)
        {
            // a single subtheme: show its locations directly, keeping the clicked theme's title
            AbstractTab.getCurrentTab().setThemeDetails( subthemes.get( 0), themeStack, null);

            LogHelper.debug( true, this, "onItemClick: A.1");
            Intent intent = new Intent();
            intent.putExtra( "AbstractTab.title", currentTheme.getTitle());

            if( App.instanceApp.isFK())
            {
                intent.setClass ( this, ActivityLocationsList.class);
                startActivity( intent); //ActivityLocationsList
            }
            else
            {
                intent.setClass ( this, ActivityLocationsTab.class);
                startActivity( intent); //ActivityLocationsTab
            }
        }
        else // display subthemes
        {
            // fetch the current tab for storing our details
            AbstractTab.getCurrentTab().setThemeDetails( currentTheme, themeStack, subthemes);
            LogHelper.debug( true, this,"onItemClick: A.2");

            Intent intent = new Intent();
            intent.putExtra( "AbstractTab.title", currentTheme.getTitle());
            // The new instance reads its list from the current tab in onCreate and takes its title
            // from this extra.
            intent.setClass ( this, ActivityThemesList.class);
            startActivity( intent); //new ActivityThemesList
        }
    } //_navigateToTheme( final Theme currentTheme)


    @Override public void onResume()
    {
        super.onResume();
        bannerAdHolder.onResume( this);

        // While a tab navigation is pending, each theme list finishes when it resumes, so stacked
        // lists close one after another as long as hasNavigateToTab stays true.
        if( AbstractTab.hasNavigateToTab())
        {
            finish();
        }
    }
    
    /**
     * Redraws the list from the adapter's existing data; nothing happens before the adapter exists
     * or after onDestroy.
     */
    public void onPostItemsUpdated( Intent intent)
    {
        // delegate to adapter if we have one
        if( topListAdapter != null)
            topListAdapter.notifyDataSetChanged(); //refresh list
    }
}
