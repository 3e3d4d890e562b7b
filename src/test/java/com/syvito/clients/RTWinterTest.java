/*
 * Robolectric tests of the winter home screen. Setup gives the app a config whose app_tabs list
 * names the tiles' tabs, adds two themes and two listings, reloads the data, supplies the
 * thumbnail art and then builds the home activity. Each test clicks a tile or an info button and
 * checks, through StartApp.started, which activity the click asked for and with which extras.
 * listOf then builds a requested tab screen to reach the list inside it.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.syvito.StartApp;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityWelcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Central Counties winter home: tiles filled from the app_tabs entries named by title, and the lists' info pages. */
@RunWith(RobolectricTestRunner.class)
public class RTWinterTest
{
	ActivityRTWinterHome home;

	@Before
	public void start() throws Exception
	{
		// The two WelcomeTab entries differ only by title: "About App" backs the home's info
		// button, while "About Winter Festivals & Events" is the page matched to the events tab's
		// title.
		StartApp.createWithConfig("{\"destinationID\":\"centralcountieswinter\",\"app_tabs\":["
			+ "{\"id\":\"ThemesNamedTab\",\"title\":\"Thrills & Chills\",\"summary\":\"Tubing and skating\",\"image_path\":\"l/media/thrills.png\"},"
			+ "{\"id\":\"EventsTab\",\"title\":\"Winter Festivals & Events\"},"
			+ "{\"id\":\"WelcomeTab\",\"title\":\"About Winter Festivals & Events\"},"
			+ "{\"id\":\"SearchTab\",\"title\":\"Search\"},{\"id\":\"WelcomeTab\",\"title\":\"About App\"}]}");
		ClientData.theme("thrills", "Thrills & Chills", "");
		ClientData.theme("events", "Events", ",\"ltype\":\"event\"");
		ClientData.listing("w1", "Snow Valley Tubing", "thrills", "");
		ClientData.listing("w2", "Frost Fest", "events", ",\"ltype\":\"event\",\"event_start\":\"2031-02-01\",\"event_end\":\"2031-02-02\"");
		ClientData.reload();
		// Supplies the file that the first tab's image_path ends in, so the thrills thumbnail can
		// load as a bitmap.
		ClientData.media("thrills.png", "icon-info@2x.png");
		home = Robolectric.buildActivity(ActivityRTWinterHome.class, new Intent()).setup().get();
		// Lets work posted while the home was created run before any test reads its views.
		StartApp.settle();
	}

	/** The list that the tab screen started by a tile shows. */
	ActivityLocationsList listOf(Intent _tabs) throws Exception
	{
		ActivityLocationsTab tabs = Robolectric.buildActivity(ActivityLocationsTab.class, _tabs).setup().get();
		StartApp.settle();
		// The tab screen hosts its list as a child activity; the cast throws ClassCastException if
		// the current child is some other screen.
		return (ActivityLocationsList) tabs.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void tilesComeFromTheirTabsAndOpenThem() throws Exception
	{
		assertEquals("Thrills & Chills", home.uiThrillsTitleTextView.getText().toString());
		assertEquals("Tubing and skating", home.uiThrillsSummaryTextView.getText().toString());
		assertTrue(home.uiThrillsThumbImage.getDrawable() instanceof BitmapDrawable);

		home.uiThrillsImageButton.performClick();
		// The thrills tile opens the RT list screen, not a tab screen.
		StartApp.started(home, ActivityRTList.class);
		home.uiSearchImageButton.performClick();
		// The search tile marks its tab screen as a search through the is_search extra.
		assertTrue(StartApp.started(home, ActivityLocationsTab.class).getBooleanExtra("AbstractTab.is_search", false));
		home.uiInfoImageButton.performClick();
		// The home's info button goes to the "About App" page, not to the other WelcomeTab entry.
		assertEquals("About App", StartApp.started(home, ActivityWelcome.class).getStringExtra("AbstractTab.title"));
	}

	/** A list shows an info button when an "About <title>" page exists, and it opens that page. */
	@Test
	public void listsOfferTheirAboutPageWhereOneExists() throws Exception
	{
		home.uiEventsImageButton.performClick();
		// The events tile opens a tab screen, so listOf builds it to reach its list.
		ActivityLocationsList events = listOf(StartApp.started(home, ActivityLocationsTab.class));
		assertTrue(StartApp.visibleTexts(events.findViewById(com.syvito.android.R.id.list)).contains("Frost Fest"));
		// Shown because an "About " entry carries this list's title, "Winter Festivals & Events".
		assertTrue(events.uiInfoImageButton.isShown());
		events.uiInfoImageButton.performClick();
		assertEquals("About Winter Festivals & Events", StartApp.started(events, ActivityWelcome.class).getStringExtra("AbstractTab.title"));

		home.uiSearchImageButton.performClick();
		// The search tab has no "About Search" entry, so its list hides the button.
		assertFalse(listOf(StartApp.started(home, ActivityLocationsTab.class)).uiInfoImageButton.isShown());
	}
}
