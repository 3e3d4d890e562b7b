/*
 * Describes one social media site for the settings screen. The constructor decodes the site's logo
 * from resources. Whether the site is available and configured comes from App and from a new
 * FacebookHelper. Posting is split into two PostWork workers, an album upload and a wall post.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.syvito.android.helper.FacebookHelper;

import java.util.List;

public class SettingsSMFacebook extends SettingsSM // an individual social media site
{
	public SettingsSMFacebook()
	{
		super(BitmapFactory.decodeResource(DAB.context.getResources(), R.drawable.elegant_facebook) );
	}
	@Override public boolean isSM() { return App.instanceApp.hasSMFacebook(); }
	@Override public String getSummary() { return FacebookHelper.getSummary(); }
	/**
	 * Appends to the list instead of replacing it, so a caller can collect the workers of several
	 * sites in one list. The album worker goes in before the wall worker.
	 */
	@Override public void addPosters(List<PostWork> _workers)
    {
		_workers.add(new PostWorkFacebook.Album(this));
		_workers.add(new PostWorkFacebook.Wall(this));
    }
	@Override public void startActivity(Activity currentActivity)
	{
		Intent intent = new Intent();
		intent.setClass(currentActivity, ActivitySMFacebook.class);
		intent.putExtra("AbstractTab.title", getTitle());
		currentActivity.startActivity(intent);
	}
	@Override public boolean isValid() { return App.instanceApp.hasSMFacebook(); }
	@Override public boolean isConfigured() {
		return new FacebookHelper().isSessionValid() && isValid(); }
	@Override public String getTitle() { return "Facebook"; }
}
