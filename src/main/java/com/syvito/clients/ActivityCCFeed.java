/*
 * Shows the feed items whose category matches the current tab as a list split into day sections,
 * and opens the article screen for a tapped item. onCreate filters the provider's items into the
 * items list and sorts them with FeedItem.ItemComparitor. It then flags each item that starts a
 * new day and hands the list to an ITTAdapter. CCFeedItemAdapter, returned by getItemAdapter,
 * turns that flag into a section header string and the login flag into "1" or "". The tapped item
 * reaches the next screen through the shared tab object, not the intent.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ActivityCCFeed
	extends AbstractProviderActivity
	implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate
{

	@Override
	public void onCreate (Bundle icicle)
	{
		// DAB and DABLL are created before super.onCreate; the image load further down reads
		// DAB.instance.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(icicle);
		setContentView(R.layout.cc_activity_list);
		PostHelper.onCreate(this);
		UIHelper.bindViews(this);
		AbstractTab.commonActivityIntentSetup(this, getIntent());


		/*
		 * GET CURRENT TAB
		 */
		try
		{
			// The cast throws ClassCastException when the current tab is not a TabCCFeed. That
			// failure, or a null tab, is logged and ends onCreate before the list is built, so the
			// screen stays empty.
			tab = (TabCCFeed) AbstractTab.getCurrentTab();
			if (null == tab)
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch (ClassCastException e)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
			return;
		}



		// build feed of items
		items = new ArrayList<CCFeedItem>();
		for (CCFeedItem item : CCFeedProvider.instance().getItems())
		{
			// Only items whose category is the same as the tab's category are kept.
			if (StringHelper.isSame(item.getCategory(), tab.getCategory())) items.add(item);
		}

		/*
		 * SORT
		 */
		Collections.sort(items, new FeedItem.ItemComparitor());





		// figure out which sections
		String lastSectionHeader = null;
		for (CCFeedItem item : items)
		{
			// Runs after the sort, so the flags follow display order. new_date is true when an
			// item's ISO date differs from the previous item's, e.g. items on days A, A, B get
			// false for the second item and true for the third.
			final String currentSectionHeader = DateHelper.isoFormatDate(item.getPublished());
			item.new_date = !StringHelper.isSame(currentSectionHeader, lastSectionHeader);

			lastSectionHeader = currentSectionHeader;

		}




		/*
		 * API
		 */
		itemAdapter = new ActivityCCFeed.CCFeedItemAdapter();


		/*
		 * ITTADAPTER
		 */
		itemListAdapter = new ITTAdapter(R.layout.cc_item, this, items, this);

		// These display options apply to every row the ITTAdapter draws.
		final StandardGraphics itemGraphics = new StandardGraphics();

		itemGraphics.setIconHidden(false);
		itemGraphics.setSummaryHidden(true);
		itemGraphics.setDistanceHidden(true);
		itemGraphics.setStyled(true);
		itemGraphics.setArrowHidden(false);

		itemListAdapter.setStandardGraphics(itemGraphics);

		final CCHolder holder = new CCHolder();
		// The shared CCHolder carries the locked image as its arrow bitmap for the adapter's rows.
		final Bitmap arrowBitmap = (Bitmap) DAB.instance.loadImage("l/media/locked.png");
		holder.arrowBitmap = arrowBitmap;


		itemListAdapter.setStandardHolder(holder);


		itemList = (ListView) findViewById(R.id.list);
		itemList.setAdapter(itemListAdapter);
		itemList.setOnItemClickListener(this);

		App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));

		App.instanceApp.setupListView(itemList);

		// uiNavTitle may be unbound, hence the null check.
		if (null != uiNavTitle) uiNavTitle.setText(tab.getTitle());

	}

	@Override
	protected void onDestroy ()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);

		// The references are dropped before super.onDestroy so the list and adapter can be
		// collected; System.gc only requests a collection.
		itemList = null;
		itemListAdapter = null;
		System.gc();

		super.onDestroy();
	}

	/**
	 * A position past the end of items is logged and ignored. The chosen item is stored on the
	 * shared tab rather than in the intent, and only the title travels as an extra.
	 */
	@Override
	public void onItemClick (AdapterView<?> adapter, View v, int position, long id)
	{

		/*
		 * ARG
		 */
		if (position >= this.items.size())
		{
			LogHelper.error(true, this, "ActivityCCFeed.Adapter.onItemClick", "position=", position, "items.size=", this.items.size());
			return;
		}


		final CCFeedItem item = items.get(position);
		tab.setFeedItem(item);

		final Intent intent = new Intent();
		intent.putExtra("AbstractTab.title", getTitle());
		intent.setClass(this, ActivityCCArticle.class);
		startActivity(intent);






	}

	@Override
	public void onResume ()
	{
		super.onResume();
		// When a tab navigation is pending, this screen finishes as soon as it returns to the
		// front.
		if (AbstractTab.hasNavigateToTab()) finish();
	}

	private ListView itemList;
	private ITTAdapter itemListAdapter;
	private TabCCFeed tab;

	/**
	 * The filtered, sorted feed; onItemClick indexes it by row position, so it must stay in step
	 * with the adapter's contents.
	 */
	private ArrayList<CCFeedItem> items;
	private AbstractItemAdapter itemAdapter;

	/*
	 * BUILT-IN...
	 */
	public View uiNavView;
	public TextView uiNavTitle;

	/**
	 * Wraps each item in an ItemGeneric that answers two keys itself and leaves every other key to
	 * ItemGeneric.
	 */
	protected static class CCFeedItemAdapter implements AbstractItemAdapter
	{

		@Override
		public AbstractItem adaptItem (final AbstractItem _item)
		{
			return new ItemGeneric(_item) {
				@Override
				public String getString (final String _key, final String _default)
				{

					// Items that are not CCFeedItem get plain ItemGeneric behaviour for every key.
					if (!(_item instanceof CCFeedItem)) return super.getString(_key, _default);

					/*
					 * CAST
					 */
					final CCFeedItem item = (CCFeedItem) _item;


					// "isLoginRequired", handled below, yields "1" when login is required and ""
					// otherwise.
					if (StringHelper.isSame(_key, "_sectionHeader"))
					{
						// No header text is returned for items that don't start a new day or have
						// no published date.
						if (!item.new_date) return null;

						final Date pubDate = item.getPublished();

						if (pubDate == null) return null;

						final String formatLocalTime = DateHelper.formatDateAustralia(pubDate);

						return formatLocalTime;
					}
					else if (StringHelper.isSame(_key, "isLoginRequired"))
						return item.isLoginRequired() ? "1" : "";
					else
						return super.getString(_key, _default);
				}
			};

		}
	}

	@Override
	public AbstractItemAdapter getItemAdapter ()
    {
        return itemAdapter;
    }
	

	/**
	 * Only redraws rows from the existing items list; it does not refilter or resort them. Once
	 * onDestroy has cleared the adapter, it does nothing.
	 */
	public void onPostItemsUpdated (Intent intent)
	{
		if (itemListAdapter != null) itemListAdapter.notifyDataSetChanged();
	}

	public void onPostCCBreakingUpdated (Intent _intent)
	{
		CCBreakingProvider.instance().showBreakingNews(this);
	}

	@Override
	public void customizeHolder(StandardHolder holder)
	{
        // Not used

	}
}
