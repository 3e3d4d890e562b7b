/*
 * Builds the menu for a tab that opens ActivityHIMain titled "HIE Staff App", passing the tab's
 * imagePath value, and then calls makeCurrentTab. Its getItems supplies five fixed ItemJSON
 * entries in display order: home, search, what's on, shuttle timetable and weather. Each entry has
 * an id that names another tab, a translated title and an icon path.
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

public class TabHIEOptions extends TabHIMain {

	public static final String TAB_ID = "HIEMainOptionsTab";

	public TabHIEOptions(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIEOptions(JSONObject _tabData, int _iconID) {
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
		intent.putExtra("IKEY_TITLE", "HIE Staff App");
		// null is passed as getString's fallback, and the result goes through
		// StringHelper.unnulled before it becomes the extra.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(intent);
		
		makeCurrentTab();		
	}

	@Override
	List<AbstractItem> getItems() {
		
		// Each item is added to the list before its fields are set; the list holds the same
		// object, so the later setString calls still show up through it.
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		
		ItemJSON item;

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIEMainTab");
		item.setString("title", Translations.translate("Home", "lHIHome"));
		// Only this first entry carries _sectionHeader.
		item.setString("_sectionHeader", Translations.translate("Quicklinks", "lHIQuickLinks"));
		item.setString("imagePath", "l/media/black_compass.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HISearchTab");
		item.setString("title", Translations.translate("Search", "lHISearch"));
		item.setString("imagePath", "l/media/black_category_default.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIEWhatsOnTab");
		item.setString("title", Translations.translate("What's On", "lHIWhatsOn"));
		item.setString("imagePath", "l/media/black_icon_calendar.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIBusTab");
		item.setString("title", Translations.translate("Island Shuttle Timetable", "lHIBusSchedule"));
		item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Weather", "lHIWeather"));
		// The weather entry is the only one in this list that carries a url.
		item.setString("url", "http://app-weather.example/weather/");
		item.setString("imagePath", "l/media/black_category_weather.png");
		
		return items;
		
	}
}
