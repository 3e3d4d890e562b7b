package com.syvito.clients;

import static com.syvito.clients.HIHomeNavigation.next;
import static com.syvito.clients.HIHomeNavigation.outside;
import static com.syvito.clients.HIHomeNavigation.tap;
import static com.syvito.clients.HIHomeNavigation.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.common.PostHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer of every HI screen: its button, each entry, and how a pick on a deeper screen unwinds to the home. */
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
		return next(home, ActivityHIMain.class);
	}

	/** The home shows again once the screens above it have finished. */
	void backToHome() throws Exception
	{
		shadowOf(home).clearNextStartedActivities();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		StartApp.settle();
	}

	/** Lets the drawer's slide run, as the frames drawn on screen do. */
	void frames()
	{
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

		backToHome();
		ActivityHIMap map = next(home, ActivityHIMap.class);
		assertTrue(texts(map).contains("Transport"));
		assertFalse(AbstractTab.hasNavigateToTab());
	}

	@Test
	public void searchOpensTheSearchScreen() throws Exception
	{
		tap(home.uiDrawerListView, "Search");
		assertTrue(texts(next(home, ActivityHISearch.class)).contains("Search"));
	}

	@Test
	public void whatsOnOpensTheEvents() throws Exception
	{
		tap(home.uiDrawerListView, "What's On");
		ActivityHIWhatsOn whatsOn = next(home, ActivityHIWhatsOn.class);
		assertTrue(texts(whatsOn).contains("What's On"));
		assertTrue(whatsOn.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void weatherLoadsTheWeatherPage() throws Exception
	{
		tap(home.uiDrawerListView, "Weather");
		ActivityHIWeb web = next(home, ActivityHIWeb.class);
		assertTrue(texts(web).contains("Weather"));
		assertEquals("http://app-weather.example/weather/", shadowOf(web.uiWebView).getLastLoadedUrl());
	}

	@Test
	public void specialOffersListsTheOffers() throws Exception
	{
		tap(home.uiDrawerListView, "Special Offers");
		ActivityHISpecialOffers offers = next(home, ActivityHISpecialOffers.class);
		assertTrue(texts(offers).contains("Special Offers"));
		assertTrue(offers.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void announcementsListsTheAnnouncements() throws Exception
	{
		tap(home.uiDrawerListView, "Announcements");
		ActivityHIAnnouncements announcements = next(home, ActivityHIAnnouncements.class);
		assertTrue(texts(announcements).contains("Announcements"));
		assertTrue(announcements.uiListView.getAdapter().getCount() > 0);
	}

	@Test
	public void aboutAndEmergencyShowTheirPages() throws Exception
	{
		tap(home.uiDrawerListView, "About this App");
		ActivityHIDetail about = next(home, ActivityHIDetail.class);
		assertTrue(texts(about).contains("About Hamilton Island"));
		assertTrue(detailHtml(about).contains("An island resort in the reef"));

		tap(home.uiDrawerListView, "Emergency Information");
		ActivityHIDetail emergency = next(home, ActivityHIDetail.class);
		assertTrue(texts(emergency).contains("Emergency Information"));
		assertTrue(detailHtml(emergency).contains("In an emergency call 000."));
	}

	@Test
	public void lostPropertyOpensOutside() throws Exception
	{
		tap(home.uiDrawerListView, "Lost Property");
		Intent intent = outside(home);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.resort.example/lost-property", intent.getDataString());
	}

	@Test
	public void reportAProblemWritesAMail() throws Exception
	{
		tap(home.uiDrawerListView, "Report a Problem with this App");
		Intent intent = outside(home);
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("mailto:feedback@resort.example?subject=Report%20a%20Problem%20with%20this%20App&body=norvetro2015"));
	}

	@Test
	public void rateOpensTheStorePage() throws Exception
	{
		tap(home.uiDrawerListView, "Rate this app on the App Store");
		Intent intent = outside(home);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + home.getPackageName(), intent.getDataString());
	}

	@Test
	public void aDatabaseUpdateRebuildsADeeperScreenButNotTheHome() throws Exception
	{
		ActivityHIMain screen = deeper();
		shadowOf(home).clearNextStartedActivities();
		PostHelper.post(screen, PostHelper.NOTIFICATION_DATABASE_UPDATED);
		StartApp.settle();

		assertTrue(screen.isFinishing());
		Intent again = outside(screen);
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
