/*
 * Builds the transport menu shown by ActivityHIMain. startActivity opens that activity with the
 * fixed, untranslated heading "Getting Around" and this tab's image path. getItems builds the
 * rows, each an ItemJSON holding an id string, a title from Translations.translate (a display text
 * plus a translation key), an image path and any extra fields that kind of row reads. The list is
 * rebuilt on every call, in the order of the blocks.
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

public class TabHIMainTransportation extends TabHIMain {

	public static final String TAB_ID = "HIMainTransportationTab";

	public TabHIMainTransportation(JSONObject _tabData) {
		// Uses the top_youtube drawable as the default icon; the protected constructor lets a
		// subclass supply its own.
		super(_tabData, R.drawable.top_youtube);
	}

	protected TabHIMainTransportation(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityHIMain.class);
		intent.putExtra("IKEY_TITLE", "Getting Around");
		// The 'imagePath' lookup defaults to null when the key is absent, and the value goes
		// through StringHelper.unnulled before becoming the extra.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(intent);
		makeCurrentTab();
	}

	@Override
	List<AbstractItem> getItems() {
		// Each block adds its item first and fills it afterwards, which works because the list
		// keeps the reference. Rows appear in block order, so moving a block reorders the menu.
		List<AbstractItem> list = new ArrayList<AbstractItem>();
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIBusTab");
			item.setString("title", Translations.translate("Island Shuttle Timetable", "lHIShuttleBusTimetable"));
			item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			// Six rows share HIDetailTab as their id, so 'id' alone does not identify a row;
			// 'locationTitle' and 'title' set them apart.
			item.setString("id", "HIDetailTab");
			item.setString("title", Translations.translate("Free Island Shuttle Information", "lHIFreeShuttleBusInfo"));
			item.setString("locationTitle", "Free Island Shuttle");
			item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIFerryTab");
			item.setString("title", Translations.translate("Ferry Timetable", "lHIFerrySchedule"));
			item.setString("imagePath", "l/media/black_category_ferry.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", Translations.translate("Ferry Information", "lHIFerryInformation"));
			item.setString("locationTitle", "Ferry Information");
			item.setString("imagePath", "l/media/black_category_ferry.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", Translations.translate("Buggy Hire", "lHIBuggyHire"));
			item.setString("locationTitle", "Buggy Hire");
			item.setString("imagePath", "l/media/black_category_buggy.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			// This is the only row that carries 'url', and it reuses TabHIWeb.TAB_ID.
			// TabHIWeb.startActivity logs an error and opens nothing when 'url' is missing or
			// empty.
			item.setString("id", TabHIWeb.TAB_ID);
			item.setString("title", Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
			item.setString("url", "http://www.flights.example/");
			item.setString("imagePath", "l/media/black_category_plane.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", Translations.translate("Great Barrier Reef Airport", "lHIGreatBarrierReefAirport"));
			item.setString("locationTitle", "Great Barrier Reef Airport");
			item.setString("imagePath", "l/media/black_category_plane.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", Translations.translate("Hamilton Island Marina", "lHINorveTroMarina"));
			item.setString("locationTitle", "Hamilton Island Marina");
			item.setString("imagePath", "l/media/black_category_boating.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIListingsTab");
			item.setString("title", Translations.translate("Self Guided Tours", "lHISelfGuidedTours"));
			// 'theme' is set only on this HIListingsTab row, as a literal English string.
			item.setString("theme", "Self Guided Tours");
			item.setString("imagePath", "l/media/black_audiotours.png");
		}
		{
			ItemJSON item = new ItemJSON();
			list.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", Translations.translate("Resort Link", "lHIResortLink"));
			item.setString("locationTitle", "Resort Link");
			item.setString("imagePath", "l/media/black_compass.png");
		}
		return list;
	}

	/**
	 * isOK and needsDB return true whatever the tab data holds.
	 */
	@Override
	public boolean isOK() {
		return true;
	}

	@Override
	public boolean needsDB() {
		return true;
	}

}
