/*
 * Shows the detail page for the location named by a GUID in the intent. The location is looked up
 * and its JSON data is rendered into one HTML page with inline CSS and JavaScript, which a WebView
 * loads with a base URL in the local media folder. The page can include a short upcoming-events
 * list, taken from the location's own schedule or from 'What's On' locations whose client_1 equals
 * the GUID. It can also include a list of opening hours for the coming week, taken from matching
 * 'Opening Hours' locations. Text comes from a small template step that swaps '{{ path }}'
 * placeholders for values read by dotted path from one shared JSONObject; loop items are put into
 * it and removed in turn. onCreate resolves the data and sets up the WebView once, and each
 * onResume rebuilds the HTML, the drawer and, on wide landscape screens, a map.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Detail screen for a single location; it also serves as the map-ready callback, so the map that
 * _configureMap requests is delivered to onMapReady on this instance.
 */
public class
	ActivityHIDetail
		extends AbstractActivityHIDrawerBasic
		implements OnMapReadyCallback
{
	/**
	 * GUID of the location to show, read from the IKEY_LOCATION_GUID extra. makeContent also
	 * compares it with each candidate location's client_1 string to collect linked events and
	 * opening hours.
	 */
	public String guid;

	/**
	 * Map handed over in onMapReady, and set only there; it stays null until the first callback.
	 */
	public GoogleMap uiGoogleMap;

	/**
	 * Views filled by UIHelper.bindViews in onCreate before _configureUI reads them. _configureUI
	 * and the UI-thread loader both check uiWebView for null before using it.
	 */
	public View 	uiView;
	public WebView 	uiWebView;
	public View 	uiNavView;
	public TextView	uiNavTitle;
	public ImageButton uiOpenCloseButton;
	public ImageView uiNavIcon;

	/**
	 * Location resolved from guid in _configureData. When the lookup gives null, _configureUI
	 * stops early, makeContent returns an empty page and isOK reports false.
	 */
	Location location;
	AbstractTab tab;
	private String url;
	/**
	 * True only when the non-HIE map layout was chosen for a wide landscape screen. It turns on
	 * the map request in onResume and leaves out the 'View location on map' row in the generated
	 * HTML.
	 */
	private boolean isMapMode = false;

	@Override
	public void
	onCreate(Bundle bundle)
	{
		// Both DAB stores are created first, because later steps such as _configureData, the
		// analytics call and the base URL in _updateUI read from DAB.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(bundle);

		Intent intent =
			getIntent();

		AbstractTab.commonActivityIntentSetup(this, intent);

		// A ClassCastException or a null tab logs an error and ends onCreate early, before any
		// layout is set.
		try {
			tab = AbstractTab.getCurrentTab();
		} catch (ClassCastException e) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e);
			return;
		}

		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}

		// Without a GUID there is nothing to look up, so onCreate stops here and the activity has
		// no content view.
		guid = intent.getStringExtra("IKEY_LOCATION_GUID");

		if (guid == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "guid=", guid);
			return;
		}

		// HIE builds always use the HIE wrapper layout. Otherwise a wide landscape screen gets the
		// layout with a map pane and sets isMapMode, and any other screen gets the plain detail
		// layout.
		if (App.instanceApp.isHIE()) {
			setContentView(R.layout.hie_wrapper_detail);
		} else {
			if (HIHelper.isWideLandscape(this)) {
				setContentView(R.layout.hi_wrapper_detail_map);
				isMapMode = true;
			} else {
				setContentView(R.layout.hi_wrapper_detail);
			}
		}

		// Binding and the button and list hookups must run after setContentView, since they act on
		// the views of the chosen layout. They must also run before _configureUI, which reads the
		// bound fields.
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// _configureData must come first because the WebView client, the nav title and the nav
		// icon are all built from location.
		_configureData();
		_configureUI();

		UIBundleHelper.restoreActivityStateFromBundle(this, bundle);

		// Pairs with PostHelper.onDestroy in onDestroy.
		PostHelper.onCreate(this);
	}

	@Override
	protected void
	onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");

        super.onPause();
	}

	@Override
	protected void
	onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");

		// The HTML is rebuilt on every resume. The favourite flag and the event cut-offs are read
		// at build time, so returning to this screen picks up their current values.
		_updateUI();

		_configureDrawerData();
		_configureDrawerUI();

		// The map is requested again on each resume; onMapReady clears the map first, so repeated
		// callbacks do not pile up markers.
		if(isMapMode) {
			_configureMap();
		}

        super.onResume();
	}

	@Override
	protected void
	onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");

		System.gc();

		super.onDestroy();

		// Pairs with the PostHelper.onCreate call at the end of onCreate.
		PostHelper.onDestroy(this);
	}


	@Override
	protected void
	onSaveInstanceState(Bundle saved_instance_state)
	{
		super.onSaveInstanceState(saved_instance_state);
		// The helper writes into the same bundle after the superclass, and onCreate later passes
		// that bundle to restoreActivityStateFromBundle.
		UIBundleHelper.saveActivityStateToBundle(this, saved_instance_state);
	}


	/**
	 * Reports false when either the GUID or the resolved location is missing, logging which check
	 * failed. The GUID is tested first.
	 */
	@Override
	protected boolean isOK()
	{
		if (guid == null) {
			LogHelper.error(true, this, "isOK", "guid == null");
			return false;
		}

		if (location == null) {
			LogHelper.error(true, this, "isOK", "location == null");
			return false;
		}

		return true;
	}

	protected void
	_configureData()
	{
		// A null lookup is only logged here; the null checks in _configureUI, makeContent,
		// _configureMap and isOK deal with it later.
		location = HIHelper.getLocationByGUID(guid);
		LogHelper.debug(true, this, "_configureData", "location=", location, "guid=", guid);

		// Records the viewed location each time _configureData runs, which is once for each
		// onCreate that gets past the tab and GUID checks.
		DAB.analyticsTrackLocation(location);
	}

	protected void
	_configureUI()
	{
		// The background is set before the null checks, so it is applied even when the page itself
		// cannot be shown.
		HIHelper.setupBackgroundView(this, uiView);

		if (uiWebView == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
			return;
		}

		if (location == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected location=null");
			return;
		}

		uiWebView.setWebViewClient(new HIWebViewClient(this, location.getTitle()));
		uiWebView.setBackgroundColor(0x00000000);
		uiWebView.getSettings().setJavaScriptEnabled(true);
		uiWebView.getSettings().setAllowFileAccess(true);
		uiWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		uiWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		// Nav title and icon come from the same location as the page body.
		HIHelper.setNavTitle(this, uiNavTitle, location);
		HIHelper.setNavIcon(this, uiNavIcon, location);
	}

	protected void
	_updateUI()
	{
		String		html;

		// makeContent returns an empty string rather than null when location is missing, so that
		// case loads a blank page instead of stopping here.
		html = makeContent();
		if (html == null) {
			LogHelper.error(true, this, "_configureUI", "unexpected body=null");
			return;
		}

		// Final copy so the anonymous Runnable below can capture the built page.
		final	String	h	= html;

		// Loading is posted to the UI thread because WebView calls must run there.
		runOnUiThread(new Runnable() {
			public void run() {
				String		url;

				url = "file://" + DAB.instance.ORIGINAL_PATH + "/l/media/";
				System.err.println("HERE:BBB.0: " + url);

				LogHelper.debug(true, this, "HERE:BBB.1", url);

				if (ActivityHIDetail.this == null)
					return;
				if (ActivityHIDetail.this.uiWebView == null)
					return;

				LogHelper.debug(true, this, "HERE:BBB.2");
				// The page is passed as a string with MIME type text/html and encoding utf-8. The
				// last argument is the history URL, left null.
				ActivityHIDetail.this.uiWebView.loadDataWithBaseURL(
					url,
					h,
					"text/html",
					"utf-8",
					null
				);
			}
		});
	}

	protected void
	_configureMap()
	{
		// Nothing to map without a location, and the uiMapView fragment only exists in the map
		// layout that sets isMapMode.
		if (location == null)
			return;

		if (!isMapMode)
			return;

		// getMapAsync hands the map back to onMapReady on this activity once it is ready.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		uiGoogleMap = googleMap;
		// Clearing first removes the marker from any earlier callback, since each resume asks for
		// the map again.
		uiGoogleMap.clear();

		// A pin with the title is used only for a location that exists and is not flagged
		// inaccurate; every other case shows a fixed default area.
		boolean usePinAndTitle = (location != null && !location.isInaccurate());

		LLBox llBox = null;

		if (usePinAndTitle) {
			LL ll = location.getLL();

			LatLng latlng = new LatLng(ll.latitude, ll.longitude);

			// Zoom 15 puts the camera close on the pin, and the marker carries the location's
			// title as its label.
			uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

			MarkerOptions marker = new MarkerOptions();
			marker.position(new LatLng(ll.latitude, ll.longitude));
			marker.title(location.getTitle());

			uiGoogleMap.addMarker(marker);
		} else {// Not usePinAndTitle: center on a fixed default area
			// The default view is the box spanned by two fixed corner points, and the camera goes
			// to the box's midpoint at the wider zoom 13. If addLL widens the min and max fields
			// to cover each point, the midpoint is (-20.35219, 148.960365).
			llBox = new LLBox();
			llBox.addLL(new LL(-20.31662, 148.89153));
			llBox.addLL(new LL(-20.38776, 149.02920));

			LatLng latlng = new LatLng((llBox.latitude_max + llBox.latitude_min) / 2, (llBox.longitude_max + llBox.longitude_min) / 2);

			uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 13));
		}
	}

	/**
	 * Matches placeholders written exactly as '{{ ', a name, then ' }}', with one space inside
	 * each brace pair. '{{name}}' without the spaces stays literal text. The lazy group stops at
	 * the first closing pair, and DOTALL lets a name run across a newline.
	 */
	private static Pattern pattern	= Pattern.compile("\\{\\{ (.*?) \\}\\}", Pattern.MULTILINE|Pattern.DOTALL) ;

	/**
	 * Builds the page in three stages: an upcoming-events list (recents), an opening-hours list
	 * (wdays), then the markup itself. Both lists are read again while the markup is built, and
	 * every placeholder is filled from d.
	 */
	private String makeContent()
	{
		if (location == null)
			return "";

		Locale locale = DAB.localeLocale();
	
		Date		now;
		Date		rnow;
		Date		rfuture;
		int			rhidden = 0;
		JSONObject		d		= new JSONObject();
		// The location's data sits under the key 'item', so every 'item.' path in the templates
		// reads from it. Loop items are later put beside it under other keys.
		put(d, "item", location.getD());

		List<JSONObject>	recents	= new ArrayList<JSONObject>();
		List<Location>		locations;
		List<JSONObject>	rschedule;
		List<JSONObject>	wschedule;
		List<JSONObject>	wdays;

		/*
		 *	Make a list of upcoming What's On events
		 */
		long	mnow;
		// Event cut-offs: rfuture is the four-day horizon past which events are tagged 'over', now
		// drops events dated before the present, and mnow is the current hour and minute as an
		// integer, compared against event_time.
		rnow		= null;
		rfuture		= DateHelper.addDays(rnow, 4);
		now			= new Date();
		mnow		= DateHelper.intizeHM(now);

		// If the location has its own events, only it is scanned. Otherwise the events come from
		// each 'What's On' location whose client_1 string equals this guid.
		rschedule	= HIScheduleItem.getEventSchedule(location, true);
		if (rschedule.size() > 0) {
			locations = new ArrayList<Location>();
			locations.add(location);

		} else {// otherwise use the What's On events linked to this location
			Theme	theme;
			String	string;

			theme	= HIHelper.getThemeByTitle("What's On");
			// Without that theme, locations stays null, the events loop is skipped and recents
			// stays empty.
			if (theme == null) {
				LogHelper.error(true, this, "'What's On' theme not found");
				locations = null;

			} else {
				locations = new ArrayList<Location>();

				for (Location l : theme.getLocations()) {
					string = l.getString("client_1", null);
					if (StringHelper.isSame(guid, string))
						locations.add(l);
				}
			}
		}

		if (locations != null && !locations.isEmpty()) {
			// Each event is scanned once. An event with an empty event_start, or dated before now,
			// is skipped.
			for (Location l : locations) {
				rschedule = HIScheduleItem.getEventSchedule(l, true);

				for (JSONObject event : rschedule) {
					String	string;
					string	= ItemJSON.getString(event, "event_start", "");
					if (StringHelper.isEmpty(string))
						continue;

					Date	date;
					date	= DateHelper.parseIsoDate(string);
					if (DateHelper.isDateBeforeDate(date, now))
						continue;
					// For an event today, a nonzero event_time earlier than mnow means it has
					// already started and is dropped. An event_time of 0 counts as untimed and is
					// kept for the whole day.
					if (DateHelper.isToday(date)) {
						int		time;
						time	= ItemJSON.getInt(event, "event_time", 0);
						if (time != 0) {
							if (time < mnow)
								continue;
						}
					}

					JSONObject	roccurrence;
					roccurrence = new JSONObject();
					// Each occurrence copies every field of the location that owns the event, so
					// {{ witem.title }} later shows that location's title.
					roccurrence.putAll(l.getD());

					// The sort key is the day integer times 10000 plus event_time, so events order
					// by day and then by time. For example, on the same day value D, event_time
					// 930 gives D*10000+930, which sorts ahead of D*10000+1400.
					ItemJSON.setLong(roccurrence, "sort", (DateHelper.intizeYMD(date) * 100L * 100L) + ItemJSON.getInt(event, "event_time", 0));

					String				times;
					String				ends;
					times	= ItemJSON.getString(event, "event_times", "");
					ends	= ItemJSON.getString(event, "event_ends", null);
					// The summary is the short weekday, the day of month and the short month, then
					// a <br>, then event_times; '- ' and event_ends follow when an end is given.
					// Because of the <br>, the row template inserts the summary with the |safe
					// filter.
					if (ends != null) {
						ItemJSON.setString(roccurrence, "summary", String.format("%s %d %s<br>%s- %s", DateHelper.formatWeekday3(date), DateHelper.getDayOfMonth(date), DateHelper.formatMonth3(date), times, ends));

					} else {
						ItemJSON.setString(roccurrence, "summary", String.format("%s %d %s<br>%s", DateHelper.formatWeekday3(date), DateHelper.getDayOfMonth(date), DateHelper.formatMonth3(date), times));
					}
					// Events on or after rfuture are tagged 'over'. The stylesheet hides
					// div.item.over until Show More runs over_js.unhide.
					if (!DateHelper.isDateBeforeDate(date, rfuture)) {
						ItemJSON.setString(roccurrence, "over", "over");
						rhidden++;
					}

					recents.add(roccurrence);
				}
			}

			Comparator<JSONObject>				comparator;
			// Orders occurrences by ascending 'sort' value, that is by day and then by time.
			comparator = new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lv, JSONObject rv) {
					int lvalue, rvalue;
					lvalue = ItemJSON.getInt(lv, "sort", 0);
					rvalue = ItemJSON.getInt(rv, "sort", 0);
					return lvalue - rvalue;
				}
			};

			Collections.sort(recents, comparator);

			// After sorting, each occurrence past the sixth is tagged 'over', and then the list is
			// cut to its first six, so those tagged entries never reach the page.
			int		rcount = 0;
			for (JSONObject roccurrence : recents) {
				if (++rcount > 6) {
					ItemJSON.setString(roccurrence, "over", "over");
					rhidden++;
				}
			}

			if (recents.size() > 6)
				recents.subList(6, recents.size()).clear();

			// rhidden is counted again over the six kept entries, so it reflects only the four-day
			// horizon. For example, nine events whose fifth and sixth fall past the horizon leave
			// six rows and rhidden 2, which brings up the Show More link.
			rhidden = 0;
			for (JSONObject roccurrence : recents) {
				if (isTrue(roccurrence, "over"))
					rhidden++;
			}
		}

		/*
		 *	Make a list of opening hours for the next 7 days
		 */
		wdays	= new ArrayList<JSONObject>();

		Theme				wtheme;
		JSONObject			woccurrence;
		Date				wnow;
		Date				wfuture;
		Date				wdate;
		String				wstring;
		// Opening hours come from each 'Opening Hours' location whose client_1 equals guid. An
		// entry is kept only if its start date passes the check against null and falls before
		// wfuture, the seven-day horizon.
		wnow		= null;
		wfuture		= DateHelper.addDays(wnow, 7);
		wtheme	= HIHelper.getThemeByTitle("Opening Hours");
		if (wtheme == null) {
			LogHelper.error(true, this, "'Opening Hours' theme not found");

		} else {
			locations = HIHelper.getLocationsForTheme(wtheme);

			for (Location l : locations) {
				wstring = l.getString("client_1", null);
				if (!StringHelper.isSame(guid, wstring))
					continue;

				wschedule = HIScheduleItem.getEventSchedule(l, true);

				for (JSONObject event : wschedule) {
					wstring	= ItemJSON.getString(event, "event_start", "");
					if (StringHelper.isEmpty(wstring))
						continue;

					wdate	= DateHelper.parseIsoDate(wstring);
					if (DateHelper.isDateBeforeDate(wdate, null))
						continue;
					if (!DateHelper.isDateBeforeDate(wdate, wfuture))
						continue;

					woccurrence = new JSONObject();

					// A day row shows event_times, or '-' when it is missing. The row is keyed by
					// its day integer so rows sort by date, and it reads 'Today' for today and a
					// short weekday for any other day.
					ItemJSON.setString(woccurrence, "title", ItemJSON.getString(event, "event_times", "-"));
					ItemJSON.setString(woccurrence, "guid", l.getGUID());
					ItemJSON.setLong(woccurrence, "sort", DateHelper.intizeYMD(wdate));

					if (DateHelper.isToday(wdate)) {
						ItemJSON.setString(woccurrence, "summary", "Today");

					} else {
						ItemJSON.setString(woccurrence, "summary", DateHelper.formatWeekday3(wdate));
					}

					wdays.add(woccurrence);
				}
			}

			Comparator<JSONObject>				wcomparator;
			wcomparator = new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lv, JSONObject rv) {
					int lvalue, rvalue;
					lvalue = ItemJSON.getInt(lv, "sort", 0);
					rvalue = ItemJSON.getInt(rv, "sort", 0);
					return lvalue - rvalue;
				}
			};

			// Collections.sort is stable, so two rows for the same day keep the order in which
			// their locations and events were scanned.
			Collections.sort(wdays, wcomparator);
		}

		/*
		 *	Make the HTML
		 */
		JSONObject					fields;
		// fields is the same object as d, not a copy. The loop keys put into it below stay visible
		// to every later translate call until they are removed.
		fields = d;
		
		
		StringBuffer sb = new StringBuffer();
		
		// The head holds one inline stylesheet: base typography, action rows with one 24px icon
		// class per kind, the favourite toggle, the What's On and hours row layouts, and extra
		// coupon rules. Its url() paths resolve against the base URL set in _updateUI.
		sb.append("<html>\n");
		sb.append("<head>\n");
		sb.append("    <meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>\n");
		sb.append("    <title></title>\n");
		sb.append("    <style type='text/css'>\n");
		sb.append("	@font-face {\n");
        sb.append("     font-family: 'Northwell Alt';");
        sb.append("     src: url('../media/Northwell Alt.otf');");
		sb.append("	}\n");
		sb.append("    html {\n");
		sb.append("	    height: 101%;\n");
		sb.append("    }\n");
		sb.append("    body {\n");
		sb.append("	    margin: auto;\n");
		sb.append("	    width: 100%;\n");
		sb.append("	    background: transparent;\n");
		sb.append("    }\n");
		sb.append("    * {\n");
		sb.append("	    font-family: Arial, Helvetica, sans-serif;\n");
		sb.append("	    color: rgb(88,89,91);");
		sb.append("    }\n");
		sb.append("    #id_core {\n");
		sb.append("	    background: #FFFFFF;\n");
		sb.append("	    max-width: 100%;\n");
		sb.append("	    overflow: hidden;\n");
		sb.append("    }\n");
		sb.append("    #id_branding img {\n");
		sb.append("    	width: 320px;\n");
		sb.append("    	margin: 0 auto 0 auto;\n");
		sb.append("    	display: block;\n");
		sb.append("    }\n");
		sb.append("    div.content {\n");
		sb.append("	    padding: 16px;\n");
		sb.append("    }\n");
		sb.append("	h1, h2, h3, p, ul {\n");
		sb.append("		margin: 0px;\n");
		sb.append("	}\n");
		sb.append("    h1 {\n");
		sb.append("		margin-top: 8px;\n");
		sb.append("		margin-bottom: -6px;\n");
        sb.append("     font-family: Northwell Alt; font-weight: lighter;\n");
        sb.append("     font-size: 40px;\n");
        sb.append("     color: rgb(8,31,44);\n");
		sb.append("    }\n");
		sb.append("	div.ltype_page h1 {\n");
		sb.append("	    font-family: Arial, Helvetica, sans-serif;\n");
		sb.append("		font-size: 22px;\n");
		sb.append("	}\n");
		sb.append("h2 { padding: 10px 0 5px 0; }\n");
		sb.append("ul { margin-top: 20px; margin-bottom: 20px; }\n");
		sb.append("	h2, h3 { margin: 15px 0; }\n");
		sb.append("	p + p {\n");
		sb.append("		margin-top: 10px;\n");
		sb.append("	}\n");
		// Rows tagged 'over' stay hidden until over_js.unhide resets their class to 'whatson
		// item'.
		sb.append("div.item.over { display: none; }\n");
		sb.append("	audio {\n");
		sb.append("		position: relative;\n");
		sb.append("		width: 10px;\n");
		sb.append("		height: 1px;\n");
		sb.append("		left: -400px;\n");
		sb.append("	}\n");
		sb.append("\n");
		sb.append("	/*\n");
		sb.append("	 *	Action Items \n");
		sb.append("	 */\n");
		sb.append("    div.action.title {\n");
		sb.append("	    background: rgb(58,88,107);\n");
		sb.append("	}\n");
		sb.append("    div.action.title div {\n");
		sb.append("		color: white;\n");
		sb.append("	}\n");
		sb.append("    div.action {\n");
		sb.append("	    width: 100%;\n");
		sb.append("	    padding: 12px;\n");
		sb.append("	    background: white;\n");
        sb.append("     border-bottom: 1px solid rgba(109,157,182,0.25);");
		sb.append("		clear: both;\n");
		sb.append("		position: relative;\n");
		sb.append("    }\n");
		sb.append("	div.action:active {\n");
		sb.append("	}\n");
		sb.append("    div.action, div.action * {\n");
		sb.append("	    font-weight: bold;\n");
		sb.append("    }\n");
		sb.append("	a *,  \n");
		sb.append("	a:hover *, \n");
		sb.append("	a:visited *,\n");
		sb.append("	a, \n");
		sb.append("	a:hover, \n");
		sb.append("	a:visited {\n");
		sb.append("		-webkit-touch-callout: none;\n");
		sb.append("		text-decoration: none;\n");
		sb.append("	}\n");
		sb.append("	div.content a *,  \n");
		sb.append("	div.content a:hover *, \n");
		sb.append("	div.content a:visited *,\n");
		sb.append("	div.content a, \n");
		sb.append("	div.content a:hover, \n");
		sb.append("	div.content a:visited {\n");
		sb.append("		text-decoration: underline; font-weight: bold;");
		sb.append("	}\n");
		sb.append("	div.content a strong { text-decoration: underline; }  \n");
		sb.append("	div.action .inner {\n");
		sb.append("	    padding-left: 25px;\n");
		sb.append("	}\n");
		sb.append("div.action div.share {\n");
		sb.append("    background: url(../media/detail_share.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.pdf {\n");
		sb.append("    background: url(../media/detail_pdf.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.menu {\n");
		sb.append("    background: url(../media/detail_pdf.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.openinghours {\n");
		sb.append("    background: url(../media/detail_openinghours.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.phone {\n");
		sb.append("    background: url(../media/detail_phone.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.email {\n");
		sb.append("    background: url(../media/detail_email.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.pizza {\n");
		sb.append("    background: url(../media/detail_pizza.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.video {\n");
		sb.append("    background: url(../media/detail_video.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.map {\n");
		sb.append("    background: url(../media/detail_location.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.booknow {\n");
		sb.append("    background: url(../media/detail_book_online.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.audio {\n");
		sb.append("    background: url(../media/detail_audio.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action.playing div.audio {\n");
		sb.append("    background: url(../media/detail_audio_play.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.plane {\n");
		sb.append("    background: url(../media/detail_plane.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.bus {\n");
		sb.append("    background: url(../media/detail_bus.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.specialoffer {\n");
		sb.append("    background: url(../media/detail_specialoffer.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.action div.announcement {\n");
		sb.append("    background: url(../media/detail_announcement.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.favourites-add div.action div.favourites {\n");
		sb.append("    background: url(../media/detail_favourites.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		sb.append("div.favourites-remove div.action div.favourites {\n");
		sb.append("    background: url(../media/detail_favourites_remove.png) no-repeat -3px -2px;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("}\n");
		// With body.favourite set, only the remove block shows; without it, only the add block
		// shows. favourites_js therefore switches the visible block by toggling that one class.
		sb.append("body.favourite div.favourites-add {\n");
		sb.append("    display: none;\n");
		sb.append("}\n");
		sb.append("body:not(.favourite) div.favourites-remove {\n");
		sb.append("    display: none;\n");
		sb.append("}\n");
		// The forward arrow is placed absolutely at the right of each action row, which is why
		// div.action is position: relative.
		sb.append("div.action .arrow {\n");
		sb.append("    width: 24px;\n");
		sb.append("    height: 24px;\n");
		sb.append("    background: url(../media/detail_arrow_forward.png) no-repeat right center;\n");
		sb.append("    background-size: 24px 24px;\n");
		sb.append("    float: right;\n");
		sb.append("    position: absolute;\n");
		sb.append("    top: 10px;\n");
		sb.append("    right: 5px;\n");
		sb.append("}\n");

		sb.append("\n");
		sb.append("a.btn.primary-two {\n");
		sb.append("   color: white !important;\n");
		sb.append("   ackground-color: #3f5374 !important;\n");
		sb.append("   order-radius: 4px;\n");
		sb.append("   adding: 8px 18px 10px 18px;\n");
		sb.append("   isplay: inline-block;\n");
		sb.append("   ext-decoration: none !important;\n");
		sb.append("}\n");


		sb.append("	/*\n");
		sb.append("	 *	Common to What's On + Hours\n");
		sb.append("	 */\n");
		// Header bars and item rows are styled once here for both the What's On list and the hours
		// list.
		sb.append("    div.header {\n");
		sb.append("	    width: 100%;\n");
		sb.append("	    padding: 12px;\n");
		sb.append("	    background: rgb(8, 33, 44);\n");
		sb.append("		clear: both;\n");
		sb.append("    }\n");
		sb.append("    div.header * {\n");
		sb.append("		color: white;\n");
		sb.append("	}\n");
		sb.append("	div.item {\n");
		sb.append("	    width: 100%;\n");
		sb.append("	    padding: 12px 12px 0 12px;\n");
		sb.append("	    background: white;");
		sb.append("		clear: both;\n");
		sb.append("		min-height: 30px;\n");
		sb.append("	}\n");
		sb.append("	div.item * {\n");
		sb.append("		font-weight: normal;\n");
		sb.append("		font-size: 12px;\n");
		sb.append("	}\n");
		sb.append("\n");

		sb.append("	/*\n");
		sb.append("	 *	What's On\n");
		sb.append("	 */\n");
		sb.append("    div.whatson.header div.inner {\n");
		sb.append("	    background: url(../media/footer_whatson@2x.png) no-repeat 0px -3px;\n");
		sb.append("	    padding-left: 40px;\n");
		sb.append("	    background-size: 25px 25px;\n");
		sb.append("	}\n");
		sb.append("	div.whatson.item div.when {\n");
		sb.append("		padding-top: 3px;\n");
		sb.append("		padding-bottom: 10px;\n");
		sb.append("		min-width: 110px;\n");
		sb.append("		xmax-width: 110px;\n");
		sb.append("		float: left;\n");
		sb.append("	}\n");
		sb.append("	div.whatson.item div.title {\n");
		sb.append("		padding-top: 2px;\n");
		sb.append("		padding-bottom: 10px;\n");
		sb.append("		float: left;\n");
		sb.append("		max-width: 185px;\n");
		sb.append("	}\n");

		sb.append("	body.whatson201209 div.whatson.item div.when {\n");
		sb.append("		min-width: 85px; \n");
		sb.append("		max-width: 85px;\n");
		sb.append("	}\n");
		sb.append("	body.whatson201209 div.whatson.item div.title {\n");
		sb.append("		xmax-width: 210px;\n");
		sb.append("	}\n");
		sb.append("\n");
		sb.append("	/*\n");
		sb.append("	 *	Opening hours\n");
		sb.append("	 */\n");
		sb.append("    div.hours.header div.inner {\n");
		sb.append("	    background: url(../media/icon_openinghours@2x.png) no-repeat 0px -3px;\n");
		sb.append("	    padding-left: 40px;\n");
		sb.append("	    background-size: 25px 25px;\n");
		sb.append("	}\n");
		sb.append("	div.hours.item div.when {\n");
		sb.append("		padding-top: 3px;\n");
		sb.append("		min-width: 65px;\n");
		sb.append("		max-width: 65px;\n");
		sb.append("		float: left;\n");
		sb.append("	}\n");
		sb.append("	div.hours.item div.title {\n");
		sb.append("		padding-top: 2px;\n");
		sb.append("		padding-bottom: 10px;\n");
		sb.append("		float: left;\n");
		sb.append("		xmax-width: 200px;\n");
		sb.append("	}\n");

		sb.append("	iframe { border: 0 }\n");
		
		// Coupons get a coloured title header, a ridge background on the content and a larger
		// expiry line.
		if (location.isLType("coupon")) { sb.append(""
			+ " #header {"
			+ "     padding: 12px;"
			+ "     background-color: #2d4757;"
			+ " }"
			+ " #header h1 {"
			+ "     font-family: Arial, Helvetica, sans-serif;"
			+ "     color: white;"
			+ " }"
			+ " div.content {"
			+ "     background: url(../media/repeating_coupon_ridge.png) repeat-x 0px 0px;"
			+ " }"
			+ " .expires {"
			+ "     font-size: 24px;"
			+ " }"
		 	+ ""); }

		sb.append("    </style>\n");
		sb.append("<script type='text/javascript'>\n");
		// favourites_js only adds or removes the 'favourite' class on body; the stylesheet rules
		// above do the showing and hiding.
		sb.append("favourites_js = {\n");
		sb.append("    add: function() { document.getElementsByTagName('body')[0].classList.add('favourite') },\n");
		sb.append("    remove: function() { document.getElementsByTagName('body')[0].classList.remove('favourite') }\n");
		sb.append("}\n");
		sb.append("</script>\n");
		sb.append("<script type='text/javascript'>\n");
		// audio_js attaches to the id_audio element on the first playPause call, then plays or
		// pauses it. While audio runs it sets the play row's class to 'action playing', which
		// swaps in the playing icon through the stylesheet. The element's play, pause, ended and
		// error events keep that class in step.
		sb.append("audio_js = {\n");
		sb.append("	is_setup : false,\n");
		sb.append("	e_audio : null,\n");
		sb.append("	e_play : null,\n");
		sb.append("\n");
		sb.append("	setup : function() {\n");
		sb.append("		if (audio_js.is_setup) {\n");
		sb.append("			return;\n");
		sb.append("		} else {\n");
		sb.append("			audio_js.is_setup = 1;\n");
		sb.append("		}\n");
		sb.append("\n");
		sb.append("		audio_js.e_audio = document.getElementById('id_audio');\n");
		sb.append("		audio_js.e_play = document.getElementById('id_play');\n");
		sb.append("\n");
		sb.append("		audio_js.e_audio.addEventListener('error', audio_js.on_error, false);\n");
		sb.append("		audio_js.e_audio.addEventListener('play', audio_js.on_play, false);\n");
		sb.append("		audio_js.e_audio.addEventListener('pause', audio_js.on_pause, false);\n");
		sb.append("		audio_js.e_audio.addEventListener('ended', audio_js.on_ended, false);\n");
		sb.append("	},\n");
		sb.append("\n");
		sb.append("	playState : function(is_on) {\n");
		sb.append("		if (audio_js.e_audio.paused || audio_js.e_audio.ended) {\n");
		sb.append("			audio_js.e_play.className = 'action';\n");
		sb.append("		} else {\n");
		sb.append("			audio_js.e_play.className = 'action playing';\n");
		sb.append("		}\n");
		sb.append("	},\n");
		sb.append("\n");
		sb.append("	playPause : function() {\n");
		sb.append("		audio_js.setup();\n");
		sb.append("\n");
		sb.append("		if (audio_js.e_audio.paused) {\n");
		sb.append("			audio_js.e_audio.play();\n");
		sb.append("		} else {\n");
		sb.append("			audio_js.e_audio.pause();\n");
		sb.append("		}\n");
		sb.append("\n");
		sb.append("		audio_js.playState();\n");
		sb.append("	},\n");
		sb.append("\n");
		sb.append("	on_play : function() {\n");
		sb.append("		audio_js.playState();\n");
		sb.append("	},\n");
		sb.append("\n");
		sb.append("	on_pause : function() {\n");
		sb.append("		audio_js.playState();\n");
		sb.append("	},\n");
		sb.append("\n");
		sb.append("	on_ended : function() {\n");
		sb.append("		audio_js.playState();\n");
		sb.append("	},\n");
		sb.append("\n");
		sb.append("	on_error : function() {\n");
		sb.append("		alert('Audio could not be played');\n");
		sb.append("		audio_js.playState();\n");
		sb.append("	},\n");
		sb.append("\n");
		sb.append("	end : 0\n");
		sb.append("};\n");
		sb.append("</script>\n");

		sb.append("</head>\n");

		// The body's starting class follows the favourite state at build time. body_class expands
		// to nothing unless fields holds that key.
		if (location.isFavorite()) {
			sb.append(translate(fields, "<body class='{{ body_class }} favourite'>\n"));
		} else {
			sb.append(translate(fields, "<body class='{{ body_class }}'>\n"));
		}
		// The core div gets the class ltype_ plus item.ltype, which the stylesheet uses to shrink
		// h1 for the 'page' type.
		sb.append(translate(fields, "<div id='id_core' ontouchstart='' class='ltype_{{ item.ltype }}'>\n"));

		// Coupons get their own layout: a title header, then raw content, then optional 'Where'
		// and 'Expires' sections.
		if (location.isLType("coupon")) {
			sb.append("<div id='header'>");
			sb.append(translate(fields, "    <h1>{{ item.title }}</h1>"));
			sb.append("</div>");
			sb.append("<div class='content'>");
			// The |safe filter inserts item.content as raw HTML, without the u2h step applied to
			// plain placeholders.
			sb.append(translate(fields, "    {{ item.content|safe }}"));
			if (isTrue(fields, "item.structured.association")) {
				sb.append(" <h3>" + Translations.translate("Where","lHICouponWhere") + "</h3>");
				sb.append(" <p>");
				sb.append(translate(fields, "    {{ item.structured.association }}"));
				sb.append(" </p>");
			}
			if (isTrue(fields, "item.structured.end_readable")) {
				sb.append(" <h3>" + Translations.translate("Expires","lHICouponExpires") + "</h3>");
				sb.append(" <p class='expires'>");
				sb.append(translate(fields, "    {{ item.structured.end_readable }}"));
				sb.append(" </p>");
			}
			sb.append("</div>");
			// A coupon tied to an association links, through a custom-scheme URL, to the location
			// named by item.client_1. The link text is in Chinese only when the app locale is
			// Locale.CHINA.
			if (isTrue(fields, "item.structured.association")) {
				sb.append(translate(fields, "<a href='appscheme2014://go/location/{{ item.client_1 }}/'>"));
				sb.append(translate(fields, "<div class='action'>"));
				if (locale == Locale.CHINA) {
					sb.append(translate(fields, "    <div class='association'>更多{{ item.structured.association }}活动资讯</div>"));
				} else {
					sb.append(translate(fields, "    <div class='association'>Find out more about {{ item.structured.association }}</div>"));
				}
				sb.append(" <div class='arrow'></div>");
				sb.append("</div>");
			}

		} else {
			// The branding image takes its source and size from item.structured and is shown only
			// when image_url is set.
			if (isTrue(fields, "item.structured.image_url")) {
				sb.append("	<div id='id_branding'>\n");
				sb.append(translate(fields,
					"		<img src='{{ item.structured.image_url }}'\n"));
				sb.append(translate(fields,
					"		     width='{{ item.structured.image_swidth }}'\n"));
				sb.append(translate(fields,
					"			 height='{{ item.structured.image_sheight }}' />\n"));
				sb.append("	</div>\n");
			}

			// The audio row links to item.audio and carries the id id_play, which audio_js
			// restyles. The matching audio element is appended after the core div.
			if (isTrue(fields, "item.audio")) {
				String					string;
				string	= Translations.translate("Play / Stop Audio","lHIPlayStopAudio");
				sb.append(translate(fields,
					"	<a href='{{ item.audio }}'>"));
				sb.append(
					"<div class='action' id='id_play'>\n" +
					"		<div class='audio inner'>\n" +
					"		" + string + "\n" +
					"		</div>\n" +
					"		<div class='arrow'></div>\n" +
					"	</div></a>\n"
				);
			}

			// This row jumps to the id_hours anchor, which is written further down under the same
			// wdays check, so the target always exists whenever the link does.
			if (!wdays.isEmpty()) {
				String					string;
				string	= Translations.translate("Opening Hours","lHIOpeningHours");
				sb.append(
					"	<a href='#id_hours'>\n" +
					"	<div class='action'>\n" +
					"		<div class='openinghours inner'>" + string + "</div>\n" +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);
			}

			JSONArray	ditems;
			// When item.documents exists, each entry becomes one action row and the menu,
			// timetable and treatment links below are left out. Each entry links to its pdf_url
			// first, then its url, else '#', and its item_class picks the icon.
			ditems = ItemJSON.getJSONArray(fields, "item.documents");
			if (ditems != null) {
				for (JSONObject ditem : ItemJSON.iterateJSONObject(ditems)) {
					// The entry is put under 'ditem' for the templates and removed after its row,
					// so it does not linger in fields.
					put(fields, "ditem", ditem);

					if (isTrue(ditem, "pdf_url")) {
						sb.append(translate(fields,
							"<a href='{{ ditem.pdf_url }}'>"));
					} else if (isTrue(ditem, "url")) {
						sb.append(translate(fields,
							"<a href='{{ ditem.url }}'>"));
					} else {
						sb.append(translate(fields,
							"<a href='#'>"));
					}
					sb.append("<div class='action'>");
					sb.append(translate(fields,
						"<div class='{{ ditem.item_class }} inner'>{{ ditem.title }}</div>"
					));
					sb.append("<div class='arrow'></div>");
					sb.append("</div>");
					sb.append("</a>");
					remove(fields, "ditem");
				}

			} else {
				if (isTrue(fields, "item.menu_url")) {
					String					string;
					string	= Translations.translate("View menu","lHIViewMenu");
					sb.append(translate(fields,
						"	<a href='{{ item.menu_url }}'>\n"));
					sb.append(
						"	<div class='action'>\n" +
						"		<div class='menu inner'>" + string + "</div>\n" +
						"		<div class='arrow'></div>\n" +
						"	</div>\n" +
						"	</a>\n"
					);
				}

				if (isTrue(fields, "item.pdf_url")) {
					String					string;
					string	= Translations.translate("View timetable","lHIViewSchdule");
					sb.append(translate(fields,
						"<a href='{{ item.pdf_url }}'>"));
					sb.append("<div class='action'>");
					sb.append("    <div class='menu inner'>" + string + "</div>");
					sb.append("    <div class='arrow'></div>");
					sb.append("</div>");
					sb.append("</a>");
				}

				if (isTrue(fields, "item.treatment_url")) {
					String					string;
					string	= Translations.translate("View treatment menu","lHIViewTreatmentMenu");
					sb.append(translate(fields,
						"<a href='{{ item.treatment_url }}'>"));
					sb.append("<div class='action'>");
					sb.append("    <div class='menu inner'>" + string + "</div>");
					sb.append("    <div class='arrow'></div>");
					sb.append("</div>");
					sb.append("</a>");
				}
			}

			

			// Booking by URL links out. Booking by iframe instead jumps to the book-online heading
			// that is rendered inside the content block.
			if (isTrue(fields, "item.booking_url")) {
				String					string;
				string	= Translations.translate("Check availability","lHICheckAvailability");
				sb.append(translate(fields,
					"	<a href='{{ item.booking_url }}'>\n"));
				sb.append(
					"	<div class='action'>\n" +
					"		<div class='booknow inner'>" + string + "</div>\n" +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);
			}

			if (isTrue(fields, "item.booking_iframe")) {
				String					string;
				string	= Translations.translate("Book online","lActionBookOnline");
				sb.append("	<a href='#book-online'>\n");
				sb.append(
					"	<div class='action'>\n" +
					"		<div class='booknow inner'>" + string + "</div>\n" +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);
			}

			
			// The phone row uses a tel: link and shows the number after the 'Call' label.
			if (isTrue(fields, "item.phone")) {
				String					string;
				string	= Translations.translate("Call","lHICallPhoneNumber");
				sb.append(translate(fields,
					"	<a href='tel:{{ item.phone }}'>\n"));
				sb.append(
					"	<div class='action'>\n" +
					translate(fields,
						"		<div class='phone inner'>" + string + " {{ item.phone }}</div>\n") +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);
			}

			// The email row uses a mailto: link; its label is not translated.
			if (isTrue(fields, "item.email")) {
				String					string;
				string	= "Email to find out more";
				sb.append(translate(fields,
					"	<a href='mailto:{{ item.email }}'>\n"));
				sb.append(
					"	<div class='action'>\n" +
					translate(fields,
						"		<div class='email inner'>" + string + " {{ item.email }}</div>\n") +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);
			}
							
			// The map row appears only for accurate locations and outside map mode, where the map
			// is already on screen.
			if (!isTrue(fields, "item.inaccurate") && !isMapMode) {
				String					string;
				string	= Translations.translate("View location on map","lHIViewLocationOnMap");
				sb.append(translate(fields,
					"	<a href='appscheme2014://go/map/{{ item.guid }}/'>\n"));
				sb.append(
					"	<div class='action'>\n" +
					"		<div class='map inner'>" + string + "</div>\n" +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);
			}

			if (isTrue(fields, "item.video")) {
				String					string;
				string	= Translations.translate("Watch video","lHIWatchVideo");
				sb.append(translate(fields,
					"<a href='{{ item.video }}'>"));
				sb.append("<div class='action'>");
				sb.append("    <div class='video inner'>" + string + "</div>");
				sb.append("    <div class='arrow'></div>");
				sb.append("</div>");
				sb.append("</a>");
			}

			String					title;
			// otitle, when present, takes the place of the title for this check. Only the two
			// exact titles add the timetable row and the tracking row.
			title	= location.getString("otitle", location.getTitle());
			if (StringHelper.isSame(title, "Shuttle Bus") || StringHelper.isSame(title, "Free Island Shuttle")) {
				String		string;

				string	= Translations.translate("Island Shuttle timetable","lHIShuttleBusTimetable");
				sb.append(
					"	<a href='appscheme2015://go/shuttle/'>\n" +
					"	<div class='action'>\n" +
					"		<div class='bus inner'>" + string + "</div>\n" +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);

				string	= Translations.translate("Track My Shuttle","lHITrackMyShuttleShort");
				sb.append(
					"	<a href='https://trackmyshuttle.com/a/resort/q'>\n" +
					"	<div class='action'>\n" +
					"		<div class='bus inner'>" + string + "</div>\n" +
					"		<div class='arrow'></div>\n" +
					"	</div>\n" +
					"	</a>\n"
				);
			}
		
			// With a structured title, the content div opens under a title bar and holds
			// item.content only when that is non-empty. Without one, the div opens with an h1
			// title and the content. In both cases the div stays open for the booking block and is
			// closed just after it.
			if (isTrue(fields, "item.structured.title")) {
				sb.append(
					"		<div class='action title'>\n" +
					translate(fields,	"			<div>{{ item.structured.title }}</div>\n") +
					"		</div>\n"
				);
				if (StringHelper.isNotEmpty(ItemJSON.getString(fields, "item.content", null))) {
					sb.append(
						"			<div class='content'>\n" +
						translate(fields,	"				{{ item.content|safe }}\n")
					);
				} else {
					sb.append("			<div class='content'>\n");
				}

			} else {
				sb.append("	<div class='content'>\n");
				sb.append(translate(fields, "		<h1>{{ item.title }}</h1>\n"));
				sb.append(translate(fields, "		{{ item.content|safe }}\n"));
			}
		 
		 	// The iframe markup is inserted raw under the heading with id book-online, which is
		 	// the target of the 'Book online' row.
		 	if(isTrue(fields, "item.booking_iframe")) {
		 		String					string;
				string	= Translations.translate("Book online","lActionBookOnline");
				sb.append("<h3 id='book-online'>" + string + "</h3>");	
				sb.append("<div style='margin-left: 10px'>");
				sb.append(translate(fields, "{{ item.booking_iframe|safe }}"));
				sb.append("</div>");
			}
			sb.append("			</div>\n");

			// Each object in item.structured.links becomes a row. One with a guid links to that
			// location through the custom scheme and shows an arrow; one without is a plain title
			// bar. arrayOfObject drops entries that are not objects.
			for (JSONObject link : arrayOfObject(fields, "item.structured.links")) {
				put(fields, "link", link);
				if (isTrue(fields, "link.guid")) {
					sb.append(translate(fields,
						"<a href='appscheme2014://go/location/{{ link.guid }}/'>"));
					sb.append(translate(fields,
						"		<div class='action'>\n"));
					sb.append(translate(fields,
						"			<div>{{ link.title }}</div>\n"));
					sb.append(
						"			<div class='arrow'></div>\n" +
						"		</div>\n"
					);
					sb.append(translate(fields, "</a>"));
				} else {
					sb.append(
						"		<div class='action title'>\n" +
						translate(fields,	"			<div>{{ link.title }}</div>\n") +
						"		</div>\n"
					);
				}
				remove(fields, "link");
			}

			// Opening-hours list, placed after the content. witem.title is inserted raw with
			// |safe.
			if (!wdays.isEmpty()) {
				String					string;
				string	= Translations.translate("Opening Hours","lHIOpeningHours");
				sb.append(
					"		<div id='id_hours' class='hours header'>\n" +
					"			<div class='inner'>\n" +
					"				" + string + "\n" +
					"			</div>\n" +
					"		</div>\n"
				);

				for (JSONObject ritem : wdays) {
					// 'witem' is reused for both lists; removing it after each row keeps the next
					// template from reading a stale entry.
					put(fields, "witem", ritem);

					sb.append("		<div class='hours item'>\n");
					sb.append("			<div class='when'>\n");
					sb.append(translate(fields,
						"				{{ witem.summary }}\n"));
					sb.append(
						"			</div>\n" +
						"			<div class='title'>\n" +
						translate(fields,
						"				{{ witem.title|safe }}\n") +
						"			</div>\n" +
						"			<div style='clear: both'></div>\n" +
						"		</div>\n"
					);

					remove(fields, "witem");
				}
			}

			if (!recents.isEmpty()) {
				String					string;
				string	= Translations.translate("What's On","lHIWhatsOn");
				sb.append("<script type='text/javascript'>console.log('HI');</script>\n");
				// over_js.unhide walks the 'over' elements from the end because
				// getElementsByClassName returns a live list: changing an element's class takes it
				// out of the list during the loop.
				sb.append(
					"<script type='text/javascript'>\n" +
					"over_js = {\n" +
					"    unhide: function() {\n" +
					"    alert('start');\n" +
					"        var elements = document.getElementsByClassName('over');\n" +
					"    alert('elements:' + elements.length);\n" +
					"        for (var ei = elements.length - 1; ei >= 0; ei--) {\n" +
					"            var element = elements[ei];\n" +
					"            element.className = 'whatson item';\n" +
					"        }\n" +
					"    alert('middle');\n" +
					"\n" +
					"        document.getElementById('show-over').style.display = 'none';\n" +
					"    alert('bd');\n" +
					"    }\n" +
					"};\n" +
					"</script>\n"
				);
				sb.append(
					"		<div class='whatson header'>\n" +
					"			<div class='inner'>\n" +
					"				" + string + "\n" +
					"			</div>\n" +
					"		</div>\n"
				);

				for (JSONObject ritem : recents) {
					put(fields, "witem", ritem);

					// witem.over expands to 'over' for tagged entries and to nothing otherwise, so
					// only those rows get the hiding class.
					sb.append(translate(fields,
						"		<div class='whatson item {{ witem.over }}'>\n"));
					sb.append("			<div class='when' style='margin-right: 15px'>\n");
					sb.append(translate(fields,
						"				{{ witem.summary|safe }}\n"));
					sb.append(
						"			</div>\n" +
						"			<div class='title'>\n" +
						translate(fields,
						"				{{ witem.title }}\n") +
						"			</div>\n" +
						"			<div style='clear: both'></div>\n" +
						"		</div>\n"
					);

					remove(fields, "witem");
				}

				// Show More is written only when some kept row is hidden. Its id show-over lets
				// unhide hide the link once the rows are shown.
				if (rhidden != 0) {
					String					string2;
					string2 = Translations.translate("Show More","lHIShowMore");
					sb.append(
						"<a href='javascript:over_js.unhide()'>\n" +
						"    <div class='action' id='show-over'>\n" +
						"        <div style='text-align: center'>" + string2 + "</div>\n" +
						"    </div>\n" +
						"</a>\n"
					);
				}
			}
		}
		// Closes id_core; the audio element follows outside it.
		sb.append("</div>\n");
		// The audio element goes after the core div so id_audio exists for audio_js. The
		// stylesheet's audio rule shrinks it and moves it off to the left.
		if (isTrue(fields, "item.audio")) {
			String audio_url = expandVariable(fields, "item.audio");
			HIDownloadProvider.instance().fileURLForAudioURL(audio_url);
			sb.append(translate(fields, "<audio src='{{ item.audio }}' controls='controls' id='id_audio'></audio>\n"));
		}
		sb.append("</body>\n");
		sb.append("</html>\n");

		return sb.toString();
	}

	/**
	 * Copies s, replacing each '{{ name }}' with expandVariable of the stripped name and copying
	 * the text between matches unchanged. An empty expansion simply drops the placeholder: '<h1>{{
	 * item.title }}</h1>' with no title gives '<h1></h1>'.
	 */
	String
	translate(JSONObject fields, String s)
	{
		StringBuffer		ss;
		ss = new StringBuffer();

		Matcher				m;
		m = pattern.matcher(s);
	
		int					i;
		i	= 0;
		while (m.find()) {
			ss.append(s.substring(i, m.start()));
			i = m.end();

			String			s2;
			s2 = expandVariable(fields, StringHelper.strip(m.group(1)));
			if (StringHelper.isNotEmpty(s2))
				ss.append(s2);
		}
		// Copies any text after the last placeholder, or the whole string when there was none.
		if (i < s.length())
			ss.append(s.substring(i));

		return ss.toString();
	}

	/**
	 * Resolves a dotted path such as item.structured.title. ItemJSON.navigateTo picks the object
	 * to read from and ItemJSON.tailKey gives the key read there. Null fields, a null object from
	 * navigateTo or a JSONException from the read all yield null.
	 */
	Object
	get(JSONObject fields, String s)
	{
		JSONObject				d;
		d = fields;

		if (d == null)
			return null;

		d = ItemJSON.navigateTo(d, s);
		s = ItemJSON.tailKey(s);
		if (d == null)
			return null;

		Object					o;
		try {
			o = d.get(s);
		} catch (JSONException e) {
			o = null;
		}

		return o;
	}
	
	/**
	 * A '|' after the first character marks a filter: everything from the first '|' on is dropped
	 * and the value is returned raw. Without a filter the value goes through StringHelper.u2h.
	 * Only String and Number values expand; booleans, objects, arrays and missing keys give ''.
	 * For example, 'item.content|safe' reads item.content and returns it unchanged.
	 */
	String
	expandVariable(JSONObject fields, String s)
	{
		Object				o;
		String				s2;
		boolean				is_missing;

		if (s.indexOf('|') > 0) {
			s2			= s.replaceAll("\\|.*$", "");
			s			= s2;
			is_missing	= true;

		} else {
			is_missing	= false;
		}
		o = get(fields, s);

		s2 = "";
		if (o != null) {
			if (o instanceof String) {
				s2 = o.toString();

			} else if (o instanceof Number) {
				s2 = o.toString();
			}
		}
		
		if (is_missing)
			return s2;

		s2 = StringHelper.u2h(s2);
		return s2;
	}

	/**
	 * Strings count as true when non-empty, booleans by their value, and integers and other
	 * numbers when nonzero. JSON objects and arrays count as true when they have entries. Missing
	 * keys and any other type count as false, so item.inaccurate stored as 0 or false reads false.
	 */
	boolean
	isTrue(JSONObject fields, String s)
	{
		Object				o;
		o = get(fields, s);
		if (o == null)
			return false;

		if (o instanceof String) {
			return StringHelper.isNotEmpty(o.toString());
		}

		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}

		if (o instanceof Integer) {
			return (((Integer) o).intValue() != 0);
		}

		if (o instanceof Number) {
			return (((Number) o).floatValue() != 0.0f);
		}

		if (o instanceof JSONObject) {
			return ((JSONObject) o).length() != 0;
		}

		if (o instanceof JSONArray) {
			return ((JSONArray) o).length() != 0;
		}

		return false;
	}

	/**
	 * Returns a new list, empty when the path is missing or not an array. Entries that
	 * getJSONObject rejects are skipped, so the list holds only the array's object entries.
	 */
	ArrayList<JSONObject>
	arrayOfObject(JSONObject fields, String s)
	{
		ArrayList<JSONObject>	a;
		a = new ArrayList<JSONObject>();

		Object					o;
		o = get(fields, s);

		if (o instanceof JSONArray) {
			JSONArray			array;
			array	= (JSONArray)o;
			for (int i = 0; i < array.length(); i++)
				try {
					a.add(array.getJSONObject(i));
				} catch (JSONException e) {
				}
		}

		return a;
	}

	////////////////////////////////////////////////////////////////

	void
	put(JSONObject fields, String key, JSONObject child) {
		// A null fields, key or child is logged at debug level and ignored. A JSONException from
		// put is logged and swallowed, so building the page carries on.
		if (fields == null) { LogHelper.debug(true, this, "put", "unexpected null", "d=", fields); return; }
		if (key == null) { LogHelper.debug(true, this, "put", "unexpected null", "key=", key); return; }
		if (child == null) { LogHelper.debug(true, this, "put", "unexpected null", "child=", child); return; }
		try {
			fields.put(key, child);
		} catch (JSONException e) {
			/*should never happen*/
			LogHelper.error(true, this, "unexpected exception (ignoring)", e);
		}
	}

	void
	put(JSONObject fields, String key, JSONArray child) {
		// Same guards as the JSONObject overload, for array values.
		if (fields == null) { LogHelper.debug(true, this, "put", "unexpected null", "d=", fields); return; }
		if (key == null) { LogHelper.debug(true, this, "put", "unexpected null", "key=", key); return; }
		if (child == null) { LogHelper.debug(true, this, "put", "unexpected null", "child=", child); return; }
		try {
			fields.put(key, child);
		} catch (JSONException e) {
			/*should never happen*/
			LogHelper.error(true, this, "unexpected exception (ignoring)", e);
		}
	}

	void
	remove(JSONObject fields, String key) {
		// Removes a loop key after use. Null arguments are logged and ignored, and any exception
		// is logged and swallowed.
		if (fields == null) { LogHelper.debug(true, this, "put", "unexpected null", "d=", fields); return; }
		if (key == null) { LogHelper.debug(true, this, "put", "unexpected null", "key=", key); return; }
		try {
			fields.remove(key);
		} catch (Exception e) {
			/*should never happen*/
			LogHelper.error(true, this, "unexpected exception (ignoring)", e);
		}
	}

}
