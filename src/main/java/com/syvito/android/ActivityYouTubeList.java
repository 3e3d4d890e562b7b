/*
 * Lists the shared TabYouTube.items in a ListView and, on a tap, opens the item's getYouTubeURL()
 * link with an ACTION_VIEW intent. The adapter reads that static list directly, so
 * onPostItemsUpdated only asks it to redraw. onResume finishes the screen once AbstractTab reports
 * a pending tab navigation.
 */
package com.syvito.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

public class ActivityYouTubeList extends AbstractProviderActivity implements AdapterView.OnItemClickListener {
	private BannerAdHolder bannerAdHolder = new BannerAdHolder();
	private ListView topList;
	private ITTAdapter topListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// These calls come before super.onCreate, so their setup exists when the base class's
    	// onCreate runs.
    	DAB.createIfNeeded(this);
    	DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_list);

        PostHelper.onCreate(this);
        bannerAdHolder.onCreate(this);

        AbstractTab.commonActivityIntentSetup(
        	this,
        	getIntent());

        topListAdapter = new ITTAdapter(
        	this,
        	TabYouTube.items,
        	null);

        topList = (ListView) findViewById(R.id.list);

        topList.setAdapter(topListAdapter);

        topList.setOnItemClickListener(this);

        App.instanceApp.setupBackgroundView(
        	findViewById(R.id.page_theme_list));

        App.instanceApp.setupListView(
        	topList);
    }

    @Override
    protected void onDestroy() {
	    LogHelper.debug(true, this, "onDestroy", "called");
	    PostHelper.onDestroy(this);
	    bannerAdHolder.onDestroy(this);

	    // With the adapter cleared, an onPostItemsUpdated call that arrives after destruction does
	    // nothing.
	    topList = null;
	    topListAdapter = null;

	    System.gc();

        super.onDestroy();
        }

    @Override 
    public void onItemClick(
       	AdapterView<?> parent,
       	View view,
       	int position,
       	long id) {
       	// The list is shared and not owned by this activity, so a stale position past its end is
       	// logged and ignored instead of throwing.
       	if (position >= TabYouTube.items.size()) {
       		LogHelper.error(true, this, "ActivityYouTubeList.Adapter.onItemClick", "position=", position, "themes.size=", TabYouTube.items.size());
       		return;
       		}

       	ItemYouTube item = TabYouTube.items.get(position);

       	Intent tmp = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getYouTubeURL()));
       	startActivity(tmp);
    	}

	@Override
	public void onResume() {
		super.onResume();

		bannerAdHolder.onResume(this);

       	// Finishing here removes this list from the back stack whenever a tab switch is pending on
       	// return.
       	if (AbstractTab.hasNavigateToTab()) {
       		finish();
       		}
		}

	public void onPostItemsUpdated(Intent intent) {
		if (topListAdapter != null) {
			topListAdapter.notifyDataSetChanged();
			}
		}
    }
