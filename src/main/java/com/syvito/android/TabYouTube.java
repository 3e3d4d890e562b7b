package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.syvito.common.AbstractDAB;
import com.syvito.common.ImageManager;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.developerworks.android.AndroidSaxFeedParser;
import org.developerworks.android.RSSMessage;
import org.jsonx.JSONObject;

public class TabYouTube extends AbstractTab
	{
	public static final String	TAB_ID	= "YouTubeTab";

	/**
	 * Downloads the feed in the background and adds the parsed items to the
	 * shared list when done, so the activity never has to wait for it.
	 */
	private static class Downloader extends AsyncTask<String, ItemYouTube, ArrayList<ItemYouTube>>
		{
		private String feed;

		public Downloader()
			{
			super();
			}

		@Override
		protected ArrayList<ItemYouTube> doInBackground(final String... _urls)
			{
			LogHelper.debug(true, ImageManager.class, "TabYouTube.Downloader.run", "start");
			final ArrayList<ItemYouTube> items = new ArrayList<ItemYouTube>();
			// Only the first argument is used.
			final String yturl = feed = _urls[0];
			try
				{
				final AndroidSaxFeedParser ysp = new AndroidSaxFeedParser(yturl);
				final List<RSSMessage> yt = ysp.parse();
				for (RSSMessage rsse: yt)
					{
					items.add(new ItemYouTube(rsse));
					}
				}
			catch (Throwable x)
				{
				LogHelper.error(this, "downloadYouTubeItems: caught exception", x);
				return null;
				}
			LogHelper.debug(true, ImageManager.class, "TabYouTube.Downloader.run", "finished");
			return items;
			}

		@Override
		protected void onProgressUpdate(final ItemYouTube... _iyi)
			{
			/*
			 * nothing is reported during the download, only afterwards.
			 */
			}

		@Override
		protected void onPostExecute(final ArrayList<ItemYouTube> _items)
			{
			if (_items == null)
				return;
			// The size is taken before merging so a change from empty to non-empty can be
			// detected.
			final int TAB_COUNT_BEFORE_LOAD = items.size();
			// Results replace what an earlier download of the same feed added to the static list
			// shared by every tab, and the whole list is sorted again after each download.
			final ArrayList<ItemYouTube> earlier = itemsByFeed.put(feed, _items);
			if (earlier != null)
				items.removeAll(earlier);
			items.addAll(_items);
			Collections.sort(items, new ItemYouTube.ItemYouTubeComparitor());
			PostHelper.postItemsUpdated(null, items);
			if (TAB_COUNT_BEFORE_LOAD == 0 && items.size() > 0)
				/* if none and now we have some: tell the tab to draw again */
				AbstractDAB.instance.notifyDataChangedListeners();
			}
		}

	/**
	 * This list is created by the first constructor; each feed's items in it are replaced by the
	 * next download of that feed.
	 */
	protected static ArrayList<ItemYouTube>	items	= null;

	private static final HashMap<String, ArrayList<ItemYouTube>>	itemsByFeed	= new HashMap<String, ArrayList<ItemYouTube>>();

	public TabYouTube(final JSONObject _tabd)
		{
		super(_tabd, R.drawable.top_youtube);
		if (items == null)
			items = new ArrayList<ItemYouTube>();
		// Each new tab starts a download right away. A feed-only tab is OK only after some items
		// have arrived.
		new Downloader().execute(this.getFeedURL());
		}

	@Override
	public boolean needsDB()
		{
		return false;
		}

	public String getFeedURL()
		{
		String rssurl = this.getString("feed", null);
		if (StringHelper.isEmpty(rssurl))
			return null;
		// For example, "...?alt=atom&v=2" becomes "...?alt=rss&v=2", so the parser always gets
		// RSS.
		rssurl = rssurl.replaceAll("alt=atom", "alt=rss");
		return rssurl;
		}

	@Override
	public boolean isOK()
		{
		// A configured "url" takes precedence. The tab is then OK without any feed, and it opens
		// that URL in an external viewer.
		final String htmlOK = this.getURL();
		if (StringHelper.isNotEmpty(htmlOK))
			return true;

		final String rssOK = this.getFeedURL();
		if (StringHelper.isEmpty(rssOK))
			return false;

		if (items.size() > 0)
			return true;
		return false;
		}

	public String getURL()
		{
		final String rssurl = this.getString("url", null);
		return rssurl;
		}

	@Override
	public void startActivity(final Activity _currentActivity)
		{
		final String rssurl = this.getURL();
		if (StringHelper.isNotEmpty(rssurl))
			{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(rssurl));
			_currentActivity.startActivity(intent);
			}
		else
			{
			Intent it = new Intent();
			it.setClass(_currentActivity, ActivityYouTubeList.class);
			it.putExtra("AbstractTab.title", this.getTitle());
			_currentActivity.startActivity(it);
			}
		}

	}
