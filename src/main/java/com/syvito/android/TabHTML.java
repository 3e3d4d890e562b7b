/*
 * A tab that shows a web page or a bundled HTML file. It opens in ActivityWelcome, or through an
 * ACTION_VIEW intent when "_open_with_browser" is set. getURL resolves the address on first use
 * and caches it. needsDB reports whether the page comes from a content path.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHTML extends AbstractTab
{
	public static final String TAB_ID      = "HTMLTab";

	String url = null;
	public String getURL()
	{
		if (StringHelper.isEmpty(url) )
		{
			url = getString("url", null);
			if (StringHelper.isEmpty(url))
			{
				String contentPath = getString("content_path", null);
				if (!StringHelper.isEmpty(contentPath)) { url = "file://" + DAB.instance.getCurrentFile(contentPath); }
			} // if getString("url"...
		} // if no url yet
		LogHelper.debug(true, this, "url=", url);
		return url;
	}

	public TabHTML(JSONObject _tabd) {
        super(_tabd, R.drawable.top_html);
    }
    protected TabHTML(JSONObject _tabd, int _iconID) { super(_tabd, _iconID); }

	@Override public boolean needsDB() { return !StringHelper.isEmpty(getString("content_path",null)); }
	@Override public boolean isOK()    { return !StringHelper.isEmpty(getURL()); }
	@Override public void startActivity(Activity _currentActivity)
	{
		boolean browser = getBoolean("_open_with_browser", false);
		if (browser) { _currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()))); }
		else
		{
			Intent intent = new Intent();
			intent.setClass(_currentActivity, ActivityWelcome.class);
			intent.putExtra("AbstractTab.title",    getTitle());
			intent.putExtra("AbstractTab.url",      getURL());
			intent.putExtra("AbstractTab.is_white", true);
			_currentActivity.startActivity(intent);
		}
	}

}
