/*
 * Builds the navigation drawer for the app: configureData fills drawerItems with five fixed
 * entries in display order, Home, Map, Events, Explore and Search. Each entry's "id" names a tab
 * type and its "title" is the label. configureUI binds those entries to the drawer list through an
 * ITTAdapter that shows icons and hides summary, distance and arrow. configureUI returns without
 * setting an adapter when drawerItems is null, so configureData has to run before it.
 */
package com.syvito.clients;

import android.app.Activity;

import androidx.core.view.GravityCompat;

import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;

public class FKDrawer extends AppDrawer
{
    public FKDrawer(Activity _activity) { super(_activity); }
    @Override
    public void configureData()
    {
        // Each ItemJSON is added to the list before its fields are set; this works because the
        // list holds the same object that is filled in afterwards.
        drawerItems=new ArrayList<>();
        ItemJSON i;
        i=new ItemJSON();
        drawerItems.add(i);
        i.setString("id","FKHomeTab");
        i.setString("title","Home");

        i=new ItemJSON();
        drawerItems.add(i);
        i.setString("id"   ,"HTMLTab");
        i.setString("title","Map");
        // This entry alone carries a url and _open_with_browser set to 1.
        i.setString("url"  ,"https://www.google.com/maps/@24.913744,-80.9955285,9.15z");
        i.setInt("_open_with_browser",1);

        i=new ItemJSON();
        drawerItems.add(i);
        i.setString("id","EventsTab");
        i.setString("title","Events");

        i=new ItemJSON();
        drawerItems.add(i);
        i.setString("id","FKRegionTab");
        i.setString("title","Explore");
        // The theme string is passed along with the Explore entry's id and title.
        i.setString("theme","Things to See and Do");

        i=new ItemJSON();
        drawerItems.add(i);
        i.setString("id","SearchTab");
        i.setString("title","Search");
    }
    @Override
    public void configureUI()
    {
        App.instanceApp.setupBackgroundView(uiDrawerListView);
        // Each missing view or list is logged and ends the method early, leaving the drawer
        // without an adapter.
        if(uiDrawerLayout==null)
        {
            LogHelper.error(true,this,"_configureUI","unexpected uiDrawerListView=null");
            return;
        }
        uiDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,GravityCompat.START);
        if(uiDrawerListView==null)
        {
            LogHelper.error(true,this,"_configureUI","unexpected uiDrawerListView=null");
            return;
        }
        if(drawerItems==null)
        {
            LogHelper.error(true,this,"_configureUI","unexpected drawerItems=null");
            return;
        }
        // Rows use the fk_item_nav layout.
        drawerListViewAdapter=new ITTAdapter(R.layout.fk_item_nav,activity,drawerItems,null);
        StandardGraphics sg=new StandardGraphics();
        sg.setIconHidden(false);
        sg.setSummaryHidden(true);
        sg.setDistanceHidden(true);
        sg.setStyled(false);
        sg.setArrowHidden(true);
        drawerListViewAdapter.setStandardGraphics(sg);
        // A plain StandardHolder is used, so rows get none of the login arrow handling that
        // CCHolder adds.
        StandardHolder sh=new StandardHolder();
        drawerListViewAdapter.setStandardHolder(sh);
        uiDrawerListView.setAdapter(drawerListViewAdapter);
    }
}
