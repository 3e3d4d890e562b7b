/*
 * Builds a Central Counties app from two app_tabs, a York theme with two listings, a KML trail,
 * logos and a detail template, then opens ActivityRTHome before each test. Tests check the York
 * section texts taken from its tab and where each section's Go button leads. They also cover the
 * York list and its map with the trail's placemark, the marker dialog, and the detail page with
 * its HTML and Street View link. All data is written and reloaded before the home is built.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;

import com.google.android.gms.maps.model.Marker;
import com.syvito.StartApp;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Central Counties summer home: story sections from app_tabs, the story's list and map, the detail page. */
@RunWith(RobolectricTestRunner.class)
public class RTTest
{
	/**
	 * start sets this anew before each test, and every story is opened from this screen.
	 */
	ActivityRTHome home;

	@Before
	public void start() throws Exception
	{
		// The first tab's subtitle, summary, button and kml fill the York section. The second tab,
		// a SearchTab, is the one Durham's Go opens.
		StartApp.createWithConfig("{\"destinationID\":\"centralcounties\",\"app_tabs\":["
			+ "{\"id\":\"ThemesNamedTab\",\"title\":\"York Story\",\"subtitle\":\"Lakes and trails\","
			+ "\"summary\":\"Three days north of the city\",\"button\":\"Explore York\",\"kml\":\"l/data/york.kml\"},"
			+ "{\"id\":\"SearchTab\",\"title\":\"Durham Story\"}]}");
		// the static map is https: the stand-in server refuses it at once instead of a name lookup
		System.setProperty("https.proxyHost", "127.0.0.1");
		// System.setProperty throws NullPointerException on a null value, so http.proxyPort must
		// already be set when this runs.
		System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"));
		ClientData.theme("york", "York Story", "");
		ClientData.listing("y1", "Kortright Centre", "york", ",\"lat\":43.75,\"lon\":-79.5,\"client_1\":\"l/media/pin.png\","
			+ "\"client_2\":\"York\",\"summary\":\"Trails and maple syrup\",\"street_address\":\"9550 Pine Valley Dr\",\"locality\":\"Woodbridge\",\"content\":\"<p>C:\\\\trails</p>\"");
		ClientData.listing("y2", "Bruce's Mill", "york", ",\"lat\":44.0,\"lon\":-79.25");
		ClientData.reload();
		ClientData.media("pin.png", "logo-tt.png", "logo-ontario@3x.png", "logo-ydh@3x.png", "logo-cct@3x.png");
		// KML writes longitude first, so Trailhead sits at latitude 43.9, longitude -79.4.
		ClientData.file("l/data/york.kml", ("<kml><Document><Placemark><name>Trailhead</name><Point>"
			+ "<coordinates>-79.4,43.9,0</coordinates></Point></Placemark></Document></kml>").getBytes());
		ClientData.file("l/data/content.html.djolt", "<h1>{{ item.title }}</h1>{{ item.content|safe }}".getBytes());
		home = Robolectric.buildActivity(ActivityRTHome.class, new Intent()).setup().get();
		StartApp.settle();
	}

	ActivityRTList openYork() throws Exception
	{
		home.uiYRKGoButton.performClick();
		ActivityRTList list = StartApp.follow(home, ActivityRTList.class);
		StartApp.settle();
		return list;
	}

	@Test
	public void storySectionsComeFromTheirTabsAndGoOpensTheStoryByTitle() throws Exception
	{
		assertEquals("York Story", home.uiYRKTitleTextView.getText().toString());
		assertEquals("Lakes and trails", home.uiYRKSubtitleTextView.getText().toString());
		assertEquals("Three days north of the city", home.uiYRKSummaryTextView.getText().toString());
		assertEquals("Explore York", home.uiYRKGoButton.getText().toString());

		// Go opens the entry with that title, whatever it holds
		home.uiDHMGoButton.performClick();
		assertTrue(StartApp.started(home, ActivityLocationsTab.class).getBooleanExtra("AbstractTab.is_search", false));
		home.uiHOHGoButton.performClick();
		assertEquals("sorry - could not show this (no tab)", ShadowToast.getTextOfLatestToast());

		home.uiLogoOntarioImageButton.performClick();
		assertEquals("https://www.ontariotravel.net/en/home", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void theStoryListsItsPlacesOnTheListAndTheMapWithItsTrail() throws Exception
	{
		ActivityRTList list = openYork();
		// Bruce's Mill has no address or summary, so only Kortright Centre adds the third text:
		// street and locality joined by a comma, with the summary on a new line.
		assertEquals(Arrays.asList("Bruce's Mill", "Kortright Centre", "9550 Pine Valley Dr, Woodbridge\nTrails and maple syrup"), StartApp.visibleTexts(list.findViewById(R.id.list)));

		List<String> markers = new ArrayList<String>();
		for (Marker marker : list.uiGoogleMap.getMarkers())
			markers.add(marker.getTitle());
		assertEquals(Arrays.asList("Bruce's Mill", "Kortright Centre", "Trailhead"), markers);
		// the camera fits the places
		assertEquals(43.75, list.uiGoogleMap.getCamera().bounds.southwest.latitude, 1e-6);
		assertEquals(-79.25, list.uiGoogleMap.getCamera().bounds.northeast.longitude, 1e-6);

		// Marker 1 is Kortright Centre by the order above, so the dialog shows its summary.
		list.uiGoogleMap.performMarkerClick(list.uiGoogleMap.getMarkers().get(1));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Trails and maple syrup", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StartApp.settle();
		StartApp.started(list, ActivityRTDetail.class);
	}

	@Test
	public void aPlaceShowsItsDetailAndStreetView() throws Exception
	{
		ActivityRTList list = openYork();
		// Row 1 is Kortright Centre, the second title in the list's order.
		list.<android.widget.ListView>findViewById(R.id.list).performItemClick(null, 1, 1);
		ActivityRTDetail detail = StartApp.follow(list, ActivityRTDetail.class);

		assertEquals("Kortright Centre", detail.uiTitleView.getText().toString());
		assertEquals("9550 Pine Valley Dr, Woodbridge", detail.uiAddressView.getText().toString());
		// The listing's content holds an escaped backslash in its JSON, which reaches the page as
		// a single backslash before trails. The safe filter leaves the p tag unescaped.
		assertEquals("<h1>Kortright Centre</h1><p>C:\\trails</p>\n",
			URLDecoder.decode(shadowOf(detail.uiWebView).getLastLoadData().data, "UTF-8"));

		// with Google Maps on the phone, the map button opens Street View there
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "StreetView");
		shadowOf(detail.getPackageManager()).addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("google.streetview");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The package manager now has an activity for view intents with the google.streetview
		// scheme and default category, which the map button's intent needs.
		shadowOf(detail.getPackageManager()).addIntentFilterForActivity(maps, filter);
		detail.uiMapImageButton.performClick();
		// cbll carries Kortright Centre's latitude, then its longitude, from its listing.
		assertEquals("google.streetview:cbll=43.75,-79.5", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
