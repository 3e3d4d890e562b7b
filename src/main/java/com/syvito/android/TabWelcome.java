/*
 * Builds a tab that shows an HTML welcome page stored under the app's "welcome" directory. The
 * page's file name comes from the tab's "index" setting, defaulting to "index.html". The tab is OK
 * only when that file exists. Starting it hands the title, file URL, path and index to the welcome
 * activity.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.helper.StringHelper;

import java.io.File;

import org.jsonx.JSONObject;

public class TabWelcome extends AbstractTab
	{
	public static final String			TAB_ID					= "WelcomeTab";

	public TabWelcome(final JSONObject _tabd)
		{
		super(_tabd, R.drawable.top_welcome);
		/*
		 * default to -other- if useful, based on index.
		 */
		if (!StringHelper.isSame(this.getWelcomeIndex(), "index.html"))
			{
			// For example, index "map.html" replaces the icon passed to the super constructor with
			// the alternate one.
			this.iconID = R.drawable.top_welcome_other;
			}
		}

	@Override
	public boolean needsDB()
		{
		return false;
		}

	public String getWelcomeIndex()
		{
		return this.getString("index", "index.html");
		}

	public String getWelcomePath()
		{
		// The path is rebuilt on each call from the shared DAB instance; isOK treats a null path
		// as unusable.
		final String path = DAB.instance.getPath("welcome", this.getWelcomeIndex());
		return path;
		}

	public String getWelcomeURL()
		{
		return "file://" + this.getWelcomePath();
		}

	@Override
	public boolean isOK()
		{
		final String path = this.getWelcomePath();
		if (path == null)
			return false;
		final File welcomeFile = new File(path);
		return welcomeFile.exists();
		}

	@Override
	public void startActivity(final Activity _currentActivity)
		{
		Intent it = new Intent();
		it.setClass(_currentActivity, ActivityWelcome.class);
		it.putExtra("AbstractTab.title", this.getTitle());
		it.putExtra("AbstractTab.url", this.getWelcomeURL());
		it.putExtra("AbstractTab.path", this.getWelcomePath());
		it.putExtra("AbstractTab.index", this.getWelcomeIndex());
		_currentActivity.startActivity(it);
		}

	}
