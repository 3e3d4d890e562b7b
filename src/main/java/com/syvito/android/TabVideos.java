/*
 * Provides a tab that lists videos described in data/videos.json. The first isOK call fills a
 * static list shared by every instance, and later calls reuse that list. The tab is usable only if
 * at least one entry is parsed, and starting it opens the video list activity.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class TabVideos extends AbstractTab
	{
	public static final String	TAB_ID			= "VideosTab";

	/**
	 * Static and shared by all instances; it stays null until the first isOK call builds it.
	 */
	protected static ArrayList<ItemJSON>	items	= null;

	public TabVideos(final JSONObject _tabd)
		{
		super(_tabd, R.drawable.top_youtube);
		}

	@Override
	public boolean needsDB()
		{
		return false;
		}

	@Override
	public boolean isOK()
		{
		// The file is read once only: after that the list exists, even if empty, and a file that
		// failed to load keeps isOK false.
		if (items == null)
			{
			items = new ArrayList<ItemJSON>();
			// An unreadable file yields a null array, which leaves the list empty.
			JSONArray vidsArray = DABIO.loadJSONArrayFromFile(DAB.instance.getPath("data", "videos.json"));
			if (vidsArray != null)
				{
				for (int vi = 0; vi < vidsArray.length(); vi++)
					{
					// A bad entry is logged and skipped while the rest still load; an array of
					// three whose second element is not an object gives two items.
					try
						{
						JSONObject oi = vidsArray.getJSONObject(vi);
						ItemJSON i = new ItemJSON(oi);
						String thumbURI = i.getString("thumb", null);
						// A thumbnail is loaded only when "thumb" is non-empty, synchronously
						// inside isOK.
						if (StringHelper.isNotEmpty(thumbURI))
							i.setIconBitmap(DAB.instance.loadImage(thumbURI));
						items.add(i);
						}
					catch (JSONException _ignore)
						{
						/* skip */
						LogHelper.error(true, this, "vi=", vi, _ignore);
						}
					}
				}
			}
		return (items.size() > 0);
		}

	@Override
	public void startActivity(final Activity _currentActivity)
		{
		Intent it = new Intent();
		it.setClass(_currentActivity, ActivityVideosList.class);
		it.putExtra("AbstractTab.title", this.getTitle());
		_currentActivity.startActivity(it);
		}

	}
