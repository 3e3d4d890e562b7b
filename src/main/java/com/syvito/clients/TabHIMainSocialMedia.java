/*
 * Defines the social-media menu. startActivity opens ActivityHIMain titled "Social Media" with the
 * tab's imagePath value and then calls makeCurrentTab. getItems returns three HIWebTab entries,
 * each with a translated title, an icon path and a web url, and no entry sets _sectionHeader.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class TabHIMainSocialMedia extends TabHIMain {

	public static final String TAB_ID = "HIMainSocialMediaTab";

	public TabHIMainSocialMedia(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIMainSocialMedia(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public boolean needsDB() {
		return true;
	}

	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityHIMain.class);
		intent.putExtra("IKEY_TITLE", "Social Media");
		// null is getString's fallback, and StringHelper.unnulled runs before the value becomes
		// the extra.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(intent);
		
		makeCurrentTab();
	}

	@Override
	List<AbstractItem> getItems() {
		
		// A new list is built on each call, in display order. Every entry's id is HIWebTab, so the
		// entries differ only in title, icon and url.
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		
		ItemJSON item;

		item = new ItemJSON();
		// The item is added before its fields are filled in; the list holds the same object, so
		// the values set below are seen through it.
		items.add(item);
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Facebook", "lFacbook"));
		item.setString("imagePath", "l/media/black_facebook.png");
		item.setString("url", "http://www.facebook.com/islandresort");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Twitter", "lTwitter"));
		item.setString("imagePath", "l/media/black_twitter.png");
		item.setString("url", "http://twitter.com/islandresort");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Instagram", "lInstagram"));
		item.setString("imagePath", "l/media/black_instagram.png");
		item.setString("url", "http://instagram.com/islandresort");

		return items;
	}

}
