/*
 * A tab that shows items from a remote feed named by the tab's "feed" setting. The constructor
 * starts a FeedTask at once, passing this tab as the task's FeedTaskInterface callbacks.
 * feedTaskFeedUpdated sorts each result, replaces the items only when they differ, and notifies
 * data listeners. It then schedules one more fetch five minutes later. The tab is usable only once
 * it has a url and at least one item.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractDAB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.jsonx.JSONObject;

public class TabFeed extends AbstractTab implements FeedItem.FeedTaskInterface
{
	public static final String TAB_ID      = "FeedTab";

	private ArrayList<FeedItem> items = new ArrayList<FeedItem>();
	private  String url = null;
	private Timer timer = null;
	public TabFeed(JSONObject _tabd)
	{
		super(_tabd, R.drawable.top_youtube);
		url = getString("feed", null);
		if ( !StringHelper.isEmpty(url) ) {
			FeedItem.FeedTask feedTask = new FeedItem.FeedTask(this);
			feedTask.execute(url);
		}
	}
	@Override public boolean isOK() { if (StringHelper.isEmpty(url)) return false; if (items == null) items = new ArrayList<FeedItem>(); return items.size() > 0 ? true : false; }
	@Override public void startActivity(Activity _currentActivity)
	{
    		Intent intent = new Intent();
    		intent.setClass(_currentActivity, ActivityFeedList.class);
    		intent.putExtra("AbstractTab.title",      getTitle());
    		_currentActivity.startActivity(intent);

			makeCurrentTab();
		}
	public ArrayList<FeedItem> getItems() { return items; }

	@Override
	public FeedItem feedTaskNewFeedItem(Item _item) { return new FeedItem(_item); }

	public boolean isShowIcon() { return false; }

	@Override
	public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
	{
		Collections.sort(_items, new FeedItem.ItemComparitor());
		if ( FeedItem.isSame(_items, items) ) { LogHelper.debug(true, this, "feed is unchanged"); }
		else {
			LogHelper.debug(true, this, "feed is CHANGED");
			// The list is cleared and refilled in place rather than replaced, so anyone holding it
			// from getItems sees the new contents.
			items.clear();
			items.addAll(_items);
			AbstractDAB.instance.notifyDataChangedListeners();
		}
		// set up repeating timer: reload the feed in five minutes
		if (timer == null) timer = new Timer(true);
		// A one-shot task, not a repeating one. The next fetch's own update schedules the one
		// after, so refreshing continues only while each fetch reports back. Example: 300000 ms is
		// 5 × 60 × 1000, five minutes.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				FeedItem.FeedTask feedTask = new FeedItem.FeedTask(TabFeed.this);
				feedTask.execute(TabFeed.this.url);
			}
		}, 300000L);
	}

	public boolean isClickToURL() { return true; }

	@Override
	public boolean needsDB() { return false; }
}
