/*
 * Tests, under Robolectric, the drawer of the HI screens: opening and closing it with its button,
 * where each entry leads from the home, and what a pick does on a screen one level above the home.
 * The home is launched before each test and kept in a field. deeper opens Getting Around from it,
 * and backToHome clears the home's queued starts before bringing it back, so later checks see only
 * what the home does on its return.
 */
package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.started;
import static com.syvito.StartApp.tap;
import static com.syvito.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.common.PostHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer of every HI screen: its button, where each entry goes, and how a pick on a deeper screen unwinds to the home. */
@RunWith(RobolectricTestRunner.class)
public class HIDrawerTest
{
	ActivityHIHome2019 home;

	@Before
	public void launch() throws Exception
	{
		home = (ActivityHIHome2019) StartApp.launch();
	}

	/** Getting Around: a screen one step deeper than the home. */
	ActivityHIMain deeper() throws Exception
	{
		home.uiGettingAroundImageButton.performClick();
		return follow(home, ActivityHIMain.class);
	}

	/** The home shows again once the screens above it have finished. */
	void backToHome() throws Exception
	{
		shadowOf(home).clearNextStartedActivities();
		StartApp.comeBackTo(home);
	}

	/** Lets the drawer's slide run, as the frames drawn on screen do. */
	void frames()
	{
		// Twenty steps of 50 ms advance the main looper by one second. computeScroll moves the
		// drawer's scroller on at each step, since no frames are drawn in the test.
		for (int i = 0; i < 20; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			home.uiDrawerLayout.computeScroll();
		}
	}

	String detailHtml(ActivityHIDetail _detail)
	{
		return shadowOf(_detail.uiWebView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theButtonOpensAndClosesTheDrawer() throws Exception
	{
		home.uiOpenCloseButton.performClick();
		frames();
		assertTrue(home.uiDrawerLayout.isDrawerOpen(home.uiDrawerListView));
		home.uiOpenCloseButton.performClick();
		frames();
		assertFalse(home.uiDrawerLayout.isDrawerVisible(home.uiDrawerListView));
	}

	@Test
	public void homeOnADeeperScreenUnwindsToTheHome() throws Exception
	{
		ActivityHIMain screen = deeper();
		tap(screen.uiDrawerListView, "Home");
		assertTrue(screen.isFinishing());

		backToHome();
		assertNull(shadowOf(home).getNextStartedActivity());
		// No tab navigation is left pending once the home is back.
		assertFalse(AbstractTab.hasNavigateToTab());
		assertFalse(home.isFinishing());
	}

	@Test
	public void aPickOnADeeperScreenFinishesItAndTheHomeStartsTheMap() throws Exception
	{
		ActivityHIMain screen = deeper();
		tap(screen.uiDrawerListView, "Map");
		assertTrue(screen.isFinishing());
		assertNull("the deeper screen starts nothing", shadowOf(screen).getNextStartedActivity());

		// Only once the home is back does it start the map screen.
		backToHome();
		ActivityHIMap map = follow(home, ActivityHIMap.class);
		assertTrue(texts(map).contains("Transport"));
		assertFalse(AbstractTab.hasNavigateToTab());
	}

	@Test
	public void eachEntryOpensItsScreenOrItsPageOutside() throws Exception
	{
		Object[][] screens = { { "Search", ActivityHISearch.class }, { "What's On", ActivityHIWhatsOn.class },
				{ "Special Offers", ActivityHISpecialOffers.class }, { "Announcements", ActivityHIAnnouncements.class } };
		for (Object[] entry : screens)
		{
			tap(home.uiDrawerListView, (String) entry[0]);
			// Each of these entries starts its own screen class from the home.
			started(home, (Class<?>) entry[1]);
		}
		tap(home.uiDrawerListView, "Weather");
		assertEquals("http://app-weather.example/weather/", shadowOf(follow(home, ActivityHIWeb.class).uiWebView).getLastLoadedUrl());

		tap(home.uiDrawerListView, "About this App");
		ActivityHIDetail about = follow(home, ActivityHIDetail.class);
		assertTrue(texts(about).contains("About Hamilton Island"));
		assertTrue(detailHtml(about).contains("An island resort in the reef"));
		tap(home.uiDrawerListView, "Emergency Information");
		assertTrue(detailHtml(follow(home, ActivityHIDetail.class)).contains("In an emergency call 000."));

		tap(home.uiDrawerListView, "Lost Property");
		assertEquals("https://www.resort.example/lost-property", started(home).getDataString());
		// The feedback mail's subject is the entry title, URL-encoded.
		tap(home.uiDrawerListView, "Report a Problem with this App");
		Intent mail = started(home);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:feedback@resort.example?subject=Report%20a%20Problem%20with%20this%20App&body=norvetro2015"));
		tap(home.uiDrawerListView, "Rate this app on the App Store");
		assertEquals("market://details?id=" + home.getPackageName(), started(home).getDataString());
	}

	@Test
	public void aDatabaseUpdateRebuildsADeeperScreenButNotTheHome() throws Exception
	{
		ActivityHIMain screen = deeper();
		// Starts left over from opening Getting Around are cleared, so the home check below sees
		// none.
		shadowOf(home).clearNextStartedActivities();
		// A database-updated notice makes the deeper screen finish and start a copy of itself with
		// the same title, while the home neither finishes nor starts anything.
		PostHelper.post(screen, PostHelper.NOTIFICATION_DATABASE_UPDATED);
		StartApp.settle();

		assertTrue(screen.isFinishing());
		Intent again = started(screen);
		assertEquals(ActivityHIMain.class.getName(), again.getComponent().getClassName());
		assertEquals("Getting Around", again.getStringExtra("IKEY_TITLE"));
		assertFalse(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			assertFalse("no loading dialog left open", dialog.isShowing());
		}
	}
}
