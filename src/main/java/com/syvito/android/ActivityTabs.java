/*
 * Abstract base for screens that list tabs: subclasses fill tabs, computeTabsOK turns that into
 * tabsOK, and the adapter renders tabsOK. The adapter holds the very tabsOK list, so after
 * changing tabs a subclass must call computeTabsOK and then notifyDataSetChanged. The activity
 * registers for data changes with DAB.instance in onCreate and unregisters in onDestroy, and each
 * tap is passed to the subclass's goToTab.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedProvider;
import com.syvito.clients.CCHolder;
import com.syvito.clients.TabCCFeed;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemAdapterNull;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public abstract class ActivityTabs extends AbstractProviderActivity
        implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate, AbstractDAB.DataChangedListener {

    /**
     * Rebuilds tabsOK in place, since the adapter keeps this list object. Tabs reporting isOK are
     * copied. In CC mode each TabCCFeed is replaced by one new feed tab per category; only the
     * first carries the group, and it gets a section header when its group differs from that of
     * the last copied tab. With tabs A and feed F both in group "News" and categories X and Y, the
     * result is A, X, Y with no header on X.
     */
    public void computeTabsOK() {
        boolean isCC = App.instanceApp.isCC();

        this.tabsOK.clear();

        String prevGroup = null;

        for (AbstractTab tab : this.tabs) {
            if (isCC && (tab instanceof TabCCFeed)) {

                String group = tab.getString("group", null);

                boolean madeTab = false;

                for (String title : CCFeedProvider.instance().getCategories()) {

                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("title", title);

                        TabCCFeed newTab = new TabCCFeed(jo);
                        newTab.setCategory(title);

                        if (!madeTab) {
                            newTab.setString("group", group);

                            if (!StringHelper.isSame(group, prevGroup)) {
                                newTab.setString("_sectionHeader", group);
                            }
                        }

                        this.tabsOK.add(newTab);

                        madeTab = true;
                    } catch (JSONException je) {
                        LogHelper.error(true, this, "LocationManager.persistAnnotations",
                                "unexpected exception", "x=", je);
                    }
                }

                // With no categories yet, a single placeholder feed tab titled as loading keeps
                // the feed's slot visible.
                if (!madeTab) {
                    JSONObject jo = new JSONObject();

                    ItemJSON.setString(jo, "title", "... Stories Loading ...");

                    TabCCFeed newTab = new TabCCFeed(jo);

                    this.tabsOK.add(newTab);
                }

            } else if (tab.isOK()) {
                this.tabsOK.add(tab);
                prevGroup = tab.getString("group", null);
            }
        }
    }

    /**
     * tabs is the full list supplied by a subclass; tabsOK is the filtered and expanded list that
     * is actually shown and clicked.
     */
    protected List<AbstractTab> tabs, tabsOK;

    protected void goToTab(final AbstractTab _tab) {
        this.goToTab(_tab, null);
    }

    protected abstract void goToTab(final AbstractTab _tab, final Location _location);

    protected ListView topList;

    protected AbstractITAdapter topListAdapter;

    @Override
    public void onCreate(final Bundle _savedInstanceState) {
        this.onCreate(_savedInstanceState, R.layout.top_list);
    }

    /**
     * Lets a subclass supply its own layout; the layout must contain the views looked up here, and
     * the lists are created before the adapter is given tabsOK.
     */
    public void onCreate(final Bundle _savedInstanceState, int _layoutId) {

        super.onCreate(_savedInstanceState);

        this.setContentView(_layoutId);

        this.tabs = new ArrayList<AbstractTab>();
        this.tabsOK = new ArrayList<AbstractTab>();

        this.topList = (ListView) findViewById(R.id.list);

        // In CC mode rows use the cc_item layout with icon, summary and distance hidden and a
        // CCHolder; otherwise this activity is the adapter's delegate, so customizeHolder applies
        // to each row.
        if (App.instanceApp.isCC()) {
            this.topListAdapter = new ITTAdapter(R.layout.cc_item, this, this.tabsOK, null);

            StandardGraphics standardGraphics = new StandardGraphics();
            
            standardGraphics.setIconHidden(true);
            standardGraphics.setSummaryHidden(true);
            standardGraphics.setDistanceHidden(true);
            standardGraphics.setStyled(true);
            standardGraphics.setArrowHidden(false);
            
            this.topListAdapter.setStandardGraphics(standardGraphics);

            StandardHolder holder = new CCHolder();
            
            this.topListAdapter.setStandardHolder(holder);
        } else {
            this.topListAdapter = new ITTAdapter(this, this.tabsOK, this);
            this.topListAdapter.setStandardGraphics(new StandardGraphics("ActivityTabs"));
        }

        this.topList.setAdapter(this.topListAdapter);

        this.topList.setOnItemClickListener(this);

        App.instanceApp.setupBackgroundView(findViewById(R.id.page_top_list));
        App.instanceApp.setupListView(this.topList);

        DAB.instance.addDataReadyListener(this);
    }

    @Override
    protected void onDestroy() {
        DAB.instance.removeDataReadyListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> _parent, final View _view, final int _position, final long _id) {
        // Guards against a click on a position past the end of tabsOK, for example when the list
        // has shrunk since it was drawn.
        if (_position >= tabsOK.size()) {
            System.err.println(
                    "ActivityLocationsList.Adapter.onItemClick: ERROR: position=" + _position + " but tabs.size=" + this.tabsOK.size());
            return;
        }

        AbstractTab _tab = tabsOK.get(_position);
        this.goToTab(_tab);
    }

    @Override
    public AbstractItemAdapter getItemAdapter() {
        return new ItemAdapterNull();
    }

    @Override
    public void customizeHolder(StandardHolder _holder) {

        /* TRICK - center the icons in the top tabs. */
        if (_holder.icon != null) {
            // The configured icon width is used whenever it is 0 or more, so the default of 0
            // gives the icon a width of 0; a value of -1 or less leaves the layout as it is.
            int iconWidth = App.instanceApp.getInt("droid.ActivityTopList.iconWidth", 0);

            if (iconWidth > -1) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

                _holder.icon.setLayoutParams(lp);
            }
        }

    }

    public void onPostCCBreakingUpdated(Intent _intent) {
        CCBreakingProvider.instance().showBreakingNews(this);
    }

    /**
     * A no-op by default; ActivitySubtabs overrides it to recompute tabsOK and refresh the list.
     */
    @Override
	public void onDataChanged() {
		// do nothing by default
		
	}
    
}
