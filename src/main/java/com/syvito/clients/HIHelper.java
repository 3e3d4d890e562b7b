package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABWebViewHelper;
import com.syvito.common.AbstractItem;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lookups, navigation and look shared by the HI screens. Themes are found by their original
 * English title (otitle) or GUID, icons are bundle images (an item's "imagePath"), and the
 * special events and takeaway entries are bundle data files l/data/special-events.json and
 * l/data/takeaway.json.
 */
public class HIHelper
{
	// ----- data lookups -----

	public static Theme getThemeByTitle(String _title)
	{ return ThemeManagerDB.instance().getThemeByTitle(_title); }

	public static Theme getThemeByGUID(String _guid)
	{ return ThemeManagerDB.instance().getThemeByGUID(_guid); }

	public static List<Theme> getSubthemesOfTheme(Theme _theme)
	{ return (_theme == null) ? new ArrayList<Theme>() : _theme.getSubthemes(); }

	public static List<Location> getLocationsForTheme(Theme _theme)
	{ return (_theme == null) ? new ArrayList<Location>() : _theme.getLocations(); }

	public static Location getLocationByGUID(String _guid)
	{ return LocationManager.instance().findLocationWithGUID(_guid); }

	/**
	 * Matches the original English title (otitle), as the detail page's title links carry it,
	 * falling back to the shown title.
	 */
	public static Location getLocationByTitle(String _title)
	{
		List<Location> locations = LocationManager.instance().getLocations();
		if (locations == null) { return null; }
		for (Location l : locations) {
			if (StringHelper.isSame(l.getString("otitle", l.getTitle()), _title)) { return l; }
		}
		return null;
	}

	public static JSONObject getStructured(Location _location)
	{ return (_location == null) ? null : ItemJSON.getJSONObject(_location.getD(), "structured"); }

	/**
	 * Entries of l/data/special-events.json (an array of {date:"YYYY-MM-DD", title, url, locale,
	 * image_path}) on the given day; fresh objects on each call.
	 */
	public static List<ItemJSON> specialEventsForDate(Date _date)
	{
		List<ItemJSON> events = new ArrayList<ItemJSON>();
		String day = DateHelper.isoFormatDate(_date);
		for (JSONObject d : ItemJSON.iterateJSONObject(_loadDataArray("special-events"))) {
			if (StringHelper.isSame(ItemJSON.getString(d, "date", null), day)) { events.add(new ItemJSON(d)); }
		}
		return events;
	}

	/**
	 * Entries of l/data/takeaway.json (an array of {title, url, imagePath, _sectionHeader, locale})
	 * whose locale is empty or the given language.
	 */
	public static List<AbstractItem> takeawayAddons(String _language)
	{
		List<AbstractItem> addons = new ArrayList<AbstractItem>();
		for (JSONObject d : ItemJSON.iterateJSONObject(_loadDataArray("takeaway"))) {
			String locale = ItemJSON.getString(d, "locale", null);
			if (StringHelper.isEmpty(locale) || StringHelper.isSame(locale, _language)) { addons.add(new ItemJSON(d)); }
		}
		return addons;
	}

	/**
	 * Appends the addons; a comparator, when given, then orders the whole list.
	 */
	public static void mergeAddons(List<AbstractItem> _into, List<AbstractItem> _addons, Comparator<AbstractItem> _order)
	{
		if (_addons != null) { _into.addAll(_addons); }
		if (_order != null) { Collections.sort(_into, _order); }
	}

	private static JSONArray _loadDataArray(String _name)
	{
		String path = DAB.instance.getPath("l/data/" + _name + ".json");
		return (path == null) ? null : DABIO.loadJSONArrayFromFile(path);
	}

	// ----- navigation -----

	public static void goListing(Activity _activity, AbstractItem _item, boolean _flag)
	{
		if (_item == null) { UIHelper.showMinorIssueToast(_activity, Translations.translate("Sorry, cannot find this listing", "lHINotFound")); return; }
		Intent intent = new Intent(_activity, ActivityHIDetail.class);
		intent.putExtra("IKEY_LOCATION_GUID", _item.getGUID());
		_activity.startActivity(intent);
	}

	/**
	 * Food and Wine, Play and Points of Interest have their own screens, other themes with
	 * subthemes list those, a tour (a subtheme of Self Guided Tours) lists its stops by distance,
	 * and any other theme lists its locations.
	 */
	public static void goTheme(Activity _activity, Theme _theme)
	{
		String otitle = _theme.getString("otitle", null);
		Theme parent = _theme.getSupertheme();
		Class<?> screen = ActivityHIListings.class;
		if (StringHelper.isSame(otitle, "Food and Wine")) { screen = ActivityHIThemesFood.class; }
		else if (StringHelper.isSame(otitle, "Play")) { screen = ActivityHIThemesPlay.class; }
		else if (StringHelper.isSame(otitle, "Points of Interest")) { screen = ActivityHIThemesPOI.class; }
		else if (_theme.hasSubthemes()) { screen = ActivityHIThemes.class; }
		else if (parent != null && StringHelper.isSame(parent.getString("otitle", null), "Self Guided Tours")) { screen = ActivityHITours.class; }
		Intent intent = new Intent(_activity, screen);
		intent.putExtra("IKEY_THEME_GUID", _theme.getGUID());
		_activity.startActivity(intent);
	}

	public static void goFavourites(Activity _activity)
	{ _activity.startActivity(new Intent(_activity, ActivityHIFavourites.class)); }

	public static void goExternalWeb(Activity _activity, String _url)
	{ FKHelper.goExternalWeb(_activity, _url); }

	public static void goPizza(Activity _activity)
	{ new TabHITakeaway(new JSONObject()).startActivity(_activity); }

	public static void goShuttleBus(Activity _activity)
	{ FKHelper.makeTab(_activity, Translations.translate("Bus Schedule", "lHIBusSchedule"), null, "HIBusTab"); }

	public static void goBusMap(Activity _activity)
	{ goMainMap(_activity, "Bus Schedule"); }

	/**
	 * Opens the map showing the theme with this original title. It starts the screen directly, so
	 * the current tab (a bus tab, say) stays current.
	 */
	public static void goMainMap(Activity _activity, String _themeTitle)
	{
		Intent intent = new Intent(_activity, ActivityHIMap.class);
		intent.putExtra("IKEY_THEME_TITLE", _themeTitle);
		_activity.startActivity(intent);
	}

	public static void goMap(Activity _activity, Location _location, boolean _flag)
	{
		if (_location == null) { UIHelper.showMinorIssueToast(_activity, Translations.translate("Sorry, cannot find this listing", "lHINotFound")); return; }
		Intent intent = new Intent(_activity, ActivityHIDetailMap.class);
		intent.putExtra("IKEY_LOCATION_GUID", _location.getGUID());
		_activity.startActivity(intent);
	}

	public static void goLocationDirections(Activity _activity, Location _location)
	{
		LL ll = (_location == null || _location.isInaccurate()) ? null : _location.getLL();
		if (ll == null || !ll.isValid()) { UIHelper.showMinorIssueToast(_activity, Translations.translate("Sorry, no position for this listing", "lHINoPosition")); return; }
		goExternalWeb(_activity, "https://maps.google.com/maps?daddr=" + ll.latitude + "," + ll.longitude);
	}

	public static void goShare(Activity _activity, Location _location)
	{
		if (_location == null) { UIHelper.showMinorIssueToast(_activity, Translations.translate("Sorry, cannot find this listing", "lHINotFound")); return; }
		String url = _location.getURL();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, _location.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, _location.getTitle() + (StringHelper.isNotEmpty(url) ? " " + url : ""));
		_activity.startActivity(Intent.createChooser(intent, Translations.translate("Share", "lHIShare")));
	}

	public static void addFavourites(Activity _activity, Location _location, boolean _add)
	{
		if (_location == null) { return; }
		_location.setFavorite(_add);
		UIHelper.showMessageToast(_activity, _add ? Translations.translate("Added to favourites", "lHIAddedToFavourites") : Translations.translate("Removed from favourites", "lHIRemovedFromFavourites"));
	}

	/**
	 * Mails the address in the config key hi.feedbackEmail (none: the mail app asks for one).
	 */
	public static void sendFeedback(Activity _activity)
	{
		String subject = Translations.translate("Report a Problem with this App", "lHIReportProblem");
		String body = App.instance.getDestinationID() + " " + DAB.instance.getPackageVersionCode() + ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL;
		try {
			DABWebViewHelper.handleMailto(_activity, null, "mailto:" + App.instance.getString("hi.feedbackEmail", "") + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
		}
		catch (Exception x) {
			UIHelper.showInternalIssueToast(_activity, x.toString());
		}
	}

	public static void rateOnAppStore(Activity _activity)
	{ goExternalWeb(_activity, "market://details?id=" + _activity.getPackageName()); }

	// ----- look -----

	public static void setupBackgroundView(Activity _activity, View _view)
	{ App.instanceApp.setupBackgroundView(_view); }

	public static void setNavTitle(Activity _activity, TextView _textView, AbstractItem _item)
	{ UIHelper.setNavTitle(_activity, _textView, _item); }

	public static void setNavTitle(Activity _activity, TextView _textView, String _text)
	{ UIHelper.setNavTitle(_activity, _textView, _text); }

	public static void setNavIcon(Activity _activity, ImageView _imageView, AbstractItem _item)
	{ setNavIcon(_activity, _imageView, (_item == null) ? "" : _item.getString("imagePath", "")); }

	/**
	 * An empty path takes the icon the opening tab passed (IKEY_IMAGE_PATH); with none the icon is
	 * hidden.
	 */
	public static void setNavIcon(Activity _activity, ImageView _imageView, String _imagePath)
	{
		if (_imageView == null) { return; }
		if (StringHelper.isEmpty(_imagePath)) { _imagePath = _activity.getIntent().getStringExtra("IKEY_IMAGE_PATH"); }
		Bitmap icon = _loadImage(_imagePath);
		_imageView.setImageBitmap(icon);
		UIHelper.makeVisible(_imageView, icon != null);
	}

	/**
	 * The item's own bundle icon ("imagePath"), or null.
	 */
	public static Bitmap iconForItem(AbstractItem _item)
	{ return (_item == null) ? null : _loadImage(_item.getString("imagePath", null)); }

	public static Bitmap defaultIcon()
	{ return _loadImage("l/media/black_category_default.png"); }

	public static Drawable iamhereIcon(Activity _activity)
	{ return _marker(_activity, "l/media/map_iamhere.png", colorDarkGreyBars2019()); }

	public static Drawable locationIcon(Activity _activity)
	{ return _marker(_activity, "l/media/map_location.png", colorDarkText2019()); }

	public static boolean isWideLandscape(Activity _activity)
	{ return FKHelper.isTablet(_activity) && _activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE; }

	public static int colorBackground2019()
	{ return Color.WHITE; }

	public static int colorDarkText2019()
	{ return Color.rgb(88, 89, 91); }

	public static int colorDarkGreyBars2019()
	{ return Color.rgb(63, 83, 116); }

	private static Bitmap _loadImage(String _path)
	{ return StringHelper.isEmpty(_path) ? null : (Bitmap)DAB.instance.loadImage(_path); }

	// A marker needs a size: without the bundle image, a plain dot stands in.
	private static Drawable _marker(Activity _activity, String _path, int _color)
	{
		Bitmap b = _loadImage(_path);
		if (b != null) { return new BitmapDrawable(_activity.getResources(), b); }
		LogHelper.error(true, null, "HIHelper._marker", "no image", "path=", _path);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(_color);
		dot.setSize(24, 24);
		return dot;
	}
}
