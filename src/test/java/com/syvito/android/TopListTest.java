/*
 * Robolectric tests of the home list: which configured tabs appear, how a group folds into a
 * subtabs screen, deferred database reloads, listener removal on destroy, the upgrade prompt and
 * icon fetching. startHome writes a release.json and a checksums.json under the directory named by
 * the stubserver.data property, so the startup check offers a newer build. It does this only when
 * that property is not already set, so the files from the first test are reused later in the same
 * JVM.
 */
package com.syvito.android;

import static com.syvito.StartApp.follow;
import static com.syvito.android.GenericHost.rows;
import static com.syvito.android.GenericHost.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.common.LocationManager;
import com.syvito.common.PostHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.jsonx.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TopListTest
{
	/**
	 * The home must show exactly three rows. The disabled entry, the platform-filtered entries,
	 * the unknown id and the PhoneTab entry are all left out, and the two entries grouped as
	 * "More" fold into one row.
	 */
	static final String TABS = "[{\"id\":\"ThemesListingTab\",\"title\":\"Things to Do\"},"
		+ "{\"id\":\"EventsTab\",\"title\":\"Switched Off\",\"enabled\":false},"
		+ "{\"id\":\"Android-SearchTab\",\"title\":\"Search\",\"verify\":[\"android\"]},"
		+ "{\"id\":\"SearchTab\",\"title\":\"Search Elsewhere\",\"verify\":[\"android\",\"ios\"]},"
		+ "{\"id\":\"FavoritesLocationTab\",\"title\":\"Not Here\",\"verify_false\":[\"ios\",\"android\"]},"
		+ "{\"id\":\"FavoritesLocationTab\",\"title\":\"Favorites\",\"group\":\"More\"},"
		+ "{\"id\":\"NoSuchTab\",\"title\":\"Unknown\"},"
		+ "{\"id\":\"PhoneTab\",\"title\":\"Call Nobody\"},"
		+ "{\"id\":\"NearbyLocationTab\",\"title\":\"What's Nearby\",\"group\":\"More\"}]";

	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		// The stand-in update server offers this destination a newer Android build.
		if (System.getProperty("stubserver.data") == null)
		{
			// A fresh temporary directory holds the files the update server serves.
			File data = Files.createTempDirectory("stubserver").toFile();
			File release = new File(data, "updates/demo/release.json");
			release.getParentFile().mkdirs();
			// Offers Android build code 60402, version 6.4.2, with the market URL the upgrade
			// button later opens.
			Files.writeString(release.toPath(), "{\"db_variant\":0,\"created\":\"2026-12-01T00:00:00\",\"android_code\":60402,"
				+ "\"android_version\":\"6.4.2\",\"android_url\":\"market://details?id=au.com.norvetro.syvito\"}");
			System.setProperty("stubserver.data", data.getPath());
			// the installed bundle's checksums.json, newer than the server's: the updater changes no data
			File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
			// getExternalFilesDir can return null, so the files dir is used in its place.
			File checksums = new File(root == null ? RuntimeEnvironment.getApplication().getFilesDir() : root, "60401/bundle/D/demo/checksums.json");
			checksums.getParentFile().mkdirs();
			Files.writeString(checksums.toPath(), "{\"created\":\"2099-01-01T00:00:00\"}");
		}
		top = GenericHost.start(TABS, "");
	}

	@Test
	public void homeListsTheTabsForAndroidAndFoldsAGroupIntoSubtabs() throws Exception
	{
		assertEquals(Arrays.asList("Things to Do", "Search", "More"), rows(top));

		tapRow(top, "More");
		ActivitySubtabs more = follow(top, ActivitySubtabs.class);
		// The subtabs title carries two leading spaces, compared literally.
		assertEquals("  More", more.getTitle().toString());
		assertEquals(Arrays.asList("Favorites", "What's Nearby"), rows(more));

		tapRow(more, "What's Nearby");
		// Tapping a subtab starts ActivityLocationsTab, passing the row's title as an extra.
		Intent nearby = shadowOf(more).getNextStartedActivity();
		assertEquals(ActivityLocationsTab.class.getName(), nearby.getComponent().getClassName());
		assertEquals("What's Nearby", nearby.getStringExtra("AbstractTab.title"));
	}

	@Test
	public void databaseUpdatedWhileAwayIsReloadedBeforeTheNextTabOpens() throws Exception
	{
		// the updater writes a new listing, then tells the screens while the home is in the background
		LocationManager.instance().addOrUpdateLocation(new JSONObject("{\"guid\":\"l-reef-cafe\",\"title\":\"Reef Cafe\","
			+ "\"themes\":[\"t-food\",\"t-food-bars\"],\"lat\":-20.3501,\"lon\":148.9522,\"summary\":\"Smoothies by the marina\"}"));
		// The notice is posted while the home is paused; isReady still being true shows the reload
		// was held back.
		GenericHost.home.pause();
		PostHelper.postDatabaseUpdated(null);
		StartApp.settle();
		assertTrue("nothing reloaded while away", DAB.instance.isReady());
		GenericHost.home.resume();

		tapRow(top, "Things to Do");
		// The tap starts nothing at once; after 300 ms of main-looper time the themes list has
		// started on the reloaded database.
		assertNull("the tab waits for the reloaded database", shadowOf(top).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ActivityThemesList themes = follow(top, ActivityThemesList.class);
		tapRow(themes, "Food and Wine");
		ActivityThemesList food = follow(themes, ActivityThemesList.class);
		// Reef Cafe is tagged t-food-bars, so Bars and Cafes rises from 2 listings to 3.
		assertTrue(rows(food).toString(), rows(food).contains("Bars and Cafes (Food and Wine) | 3 listings"));
	}

	@Test
	public void aClosedSubtabsScreenIsNoLongerToldOfDataChanges() throws Exception
	{
		tapRow(top, "More");
		// Built through a controller so the test can drive pause, stop and destroy itself.
		ActivityController<ActivitySubtabs> more = Robolectric.buildActivity(ActivitySubtabs.class, shadowOf(top).getNextStartedActivity()).setup();
		// Reads DAB's private listener list once by reflection; the check after destroy works only
		// if DAB changes this same list rather than replacing it.
		List<?> listeners = ReflectionHelpers.getField(DAB.instance, "dataChangedListeners");
		assertTrue(listeners.contains(more.get()));

		more.pause().stop().destroy();
		assertFalse(listeners.contains(more.get()));
	}

	@Test
	public void newerAndroidBuildOnTheUpdateServerIsOffered() throws Exception
	{
		// The startup update check has already shown this prompt by the time the test runs.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("New Version Available!", shadowOf(prompt).getTitle().toString());
		assertEquals("Press Upgrade to go to the Android Market for version 6.4.2", shadowOf(prompt).getMessage().toString());

		// Upgrade starts a VIEW intent for the release's android_url and closes the prompt.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		Intent market = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=au.com.norvetro.syvito", market.getDataString());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void anIconAskedForAsADownloadBatchEndsIsFetchedToo() throws Exception
	{
		// the icon server has the icons of Self Guided Tours and Bus Schedule, the rows below the screen
		for (String guid : new String[] { "t-tours", "t-bus" })
		{
			// Icons are placed under icons/demo/<guid>.png in the server's data directory, both
			// copied from one checked-in PNG.
			File icon = new File(System.getProperty("stubserver.data"), "icons/demo/" + guid + ".png");
			icon.getParentFile().mkdirs();
			Files.copy(new File("stubs/server/data/icons/norvetro2015/5b1f0c3e9a7d4e2f8c6b1a0d9e8f7a61.png").toPath(), icon.toPath());
		}
		tapRow(top, "Things to Do");
		ListView list = follow(top, ActivityThemesList.class).findViewById(R.id.list);
		// Asking for row 4's view starts a batch that fetches its icon.
		list.getAdapter().getView(4, null, list);
		// the batch that fetched that icon has found its queue empty, and has not ended yet
		while (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null)
			Thread.sleep(10);
		// Row 5's icon is asked for at the end of the batch, and must be fetched as well.
		list.getAdapter().getView(5, null, list);
		StartApp.settle();
		for (int row : new int[] { 4, 5 })
		{
			ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.icon);
			assertNotNull("row " + row, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		}
	}
}
