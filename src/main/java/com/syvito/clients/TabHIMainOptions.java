/*
 * Builds the main options menu and launches it: startActivity opens ActivityHIMain titled "Island
 * Resort" with the tab's imagePath value, then calls makeCurrentTab. getItems assembles the
 * entries by appending _section1 and then _section3 to one list, so list order is display order.
 * Every entry is an ItemJSON with an id naming a tab, a title from Translations.translate (English
 * text plus a key) and an icon path. Some entries also add a url, locationTitle or
 * openLinksInBrowser value, and the first entry of each section carries _sectionHeader.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class TabHIMainOptions extends TabHIMain {

	public static final String TAB_ID = "HIMainOptionsTab";

	public TabHIMainOptions(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIMainOptions(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		// The intent is addressed explicitly to ActivityHIMain, the same activity that the other
		// TabHIMain subclasses here open with a different IKEY_TITLE.
		Intent intent = new Intent();
		intent.setClass(_currentActivity, ActivityHIMain.class);
		intent.putExtra("IKEY_TITLE", "Island Resort");
		// null is getString's fallback, and StringHelper.unnulled is applied before the value
		// becomes the IKEY_IMAGE_PATH extra.
		intent.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(intent);
		
		makeCurrentTab();		
	}

	@Override
	List<AbstractItem> getItems() {
		
		// A fresh list is made on each call. The section methods append to it in place, so their
		// call order below fixes the menu order.
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		
		_section1(items);
		// _section1 adds four entries and _section3 adds seven or eight. The result holds 11
		// entries for non-English locales and 12 when the locale language is "en".
		_section3(items);

		return items;
		
	}
	
	/**
	 * Appends the four Quicklinks entries in this order: home, search, map and what's on.
	 */
	void _section1(List<AbstractItem> items) {
		ItemJSON item;

		// The item is added before its fields are set; since the list holds the same object, the
		// later setString calls are still visible through it.
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIMainTab");
		item.setString("title", Translations.translate("Home", "lHIHome"));
		item.setString("title", Translations.translate("Home", "lHIHome"));
		// Only this first entry of the section gets _sectionHeader.
		item.setString("_sectionHeader", Translations.translate("Quicklinks", "lHIQuickLinks"));
		item.setString("imagePath", "l/media/footer2019_home_black@2x.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HISearchTab");
		item.setString("title", Translations.translate("Search", "lHISearch"));
		item.setString("imagePath", "l/media/footer2019_search_black@2x.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIMapTab");
		item.setString("title", Translations.translate("Map", "lHIMap"));
		item.setString("imagePath", "l/media/footer2019_map_black@2x.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIWhatsOnTab");
		item.setString("title", Translations.translate("What's On", "lHIWhatsOn"));
		item.setString("imagePath", "l/media/black_icon_calendar.png");
	}
	
	void _section2(List<AbstractItem> items) {
		ItemJSON item;

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIListingsTab");
		item.setString("title", Translations.translate("Sleep", "lHISleep"));
		item.setString("theme", "Sleep");
		item.setString("_sectionHeader", Translations.translate("Categories", "lHICategories"));
		item.setString("imagePath", "l/media/black_stay.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIListingsTab");
		item.setString("title", Translations.translate("Play", "lHIPlay"));
		item.setString("theme", "Play");
		item.setString("imagePath", "l/media/black_kayak.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIListingsTab");
		item.setString("title", Translations.translate("Food and Wine", "lHIFoodAndWine"));
		item.setString("theme", "Food and Wine");
		item.setString("imagePath", "l/media/black_summercocktail.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIMainTransportationTab");
		item.setString("title", Translations.translate("Getting Around", "lHIGettingAround"));
		item.setString("imagePath", "l/media/black_golfbuggy.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIBusTab");
		item.setString("title", Translations.translate("Island Shuttle Timetable", "lHIBusSchedule"));
		item.setString("imagePath", "l/media/black_category_shuttlebus.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIListingsTab");
		item.setString("title", Translations.translate("Points of Interest", "lHIPointsOfInterest"));
		item.setString("theme", "Points of Interest");
		item.setString("imagePath", "l/media/black_palmtree.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIListingsTab");
		item.setString("title", Translations.translate("Self Guided Tours", "lHISelfGuidedTours"));
		item.setString("theme", "Self Guided Tours");
		item.setString("imagePath", "l/media/black_audiotours.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Weather", "lHIWeather"));
		item.setString("url", "http://app-weather.example/weather/");
		item.setString("imagePath", "l/media/black_category_weather.png");

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIFavouritesTab");
		item.setString("title", Translations.translate("Favourites", "lHIFavourites"));
		item.setString("imagePath", "l/media/black_section_heart.png");
	}
	
	/**
	 * Appends the More… section in this order: weather, special offers, announcements, about,
	 * emergency information, lost property and problem reporting, then the rating entry for
	 * English locales.
	 */
	void _section3(List<AbstractItem> items) {
		ItemJSON item;
		
		// Weather opens this section, so it carries the section's _sectionHeader as well as its
		// url.
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Weather", "lHIWeather"));
		item.setString("url", "http://app-weather.example/weather/");
		item.setString("imagePath", "l/media/black_category_weather.png");
		item.setString("_sectionHeader", Translations.translate("More…", "lHIMoreChoices"));

		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HISpecialOffersTab");
		item.setString("title", Translations.translate("Special Offers", "lHISpecialOffers"));
		item.setString("imagePath", "l/media/black_specials.png");
		
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIAnnouncementsTab");
		item.setString("title", Translations.translate("Announcements", "lHIAnnouncements"));
		item.setString("imagePath", "l/media/black_section_star.png");
		
		// HIDetailTab entries name their content with locationTitle. For the About entry this
		// differs from the displayed title; for Emergency Information it matches the English
		// title.
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIDetailTab");
		item.setString("title", Translations.translate("About this App", "lHIAboutThisApp"));
		item.setString("locationTitle", "About Hamilton Island");
		item.setString("imagePath", "l/media/black_section_info.png");
		
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIDetailTab");
		item.setString("title", Translations.translate("Emergency Information", "lHIEmergencyInformation"));
		item.setString("locationTitle", "Emergency Information");
		item.setString("imagePath", "l/media/black_category_medical.png");
		
		// Lost Property reuses the feedback icon. It is the only entry here that sets
		// openLinksInBrowser, which is stored as the int 1 through setInt rather than as a string.
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIWebTab");
		item.setString("title", Translations.translate("Lost Property", "lHILostProperty"));
		item.setString("url", "https://www.resort.example/lost-property");
		item.setString("imagePath", "l/media/black_feedback.png");
		item.setInt("openLinksInBrowser", 1);

		// Its id equals TabHIFeedback.TAB_ID, the tab that calls HIHelper.sendFeedback.
		item = new ItemJSON();
		items.add(item);
		item.setString("id", "HIFeedbackTab");
		item.setString("title", Translations.translate("Report a Problem with this App", "lHIReportProblem"));
		item.setString("imagePath", "l/media/black_feedback.png");
		
		// The rating entry is only offered for English locales
		if (StringHelper.isSame(DAB.localeLanguage(), "en")) {
			item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIRateTab");
			item.setString("title", Translations.translate("Rate this app on the App Store", "lHIRateThisApp"));
			item.setString("imagePath", "l/media/glyphicons_thumbs_up.png");
		}
		
	}
}
