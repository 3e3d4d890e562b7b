/*
 * Clicks each home tile in turn and passes the home and the expected screen class to
 * StartApp.started. The two tiles that leave the app are checked by the intent they start. The
 * virtual reality tile is clicked again once Robolectric refuses intents that no activity handles,
 * to reach its fallback dialog.
 */
package com.syvito.clients;

import static com.syvito.StartApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Where each of the 13 home tiles goes: its screen, or its page outside. What each screen shows is
 * the part of the tests of those screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HIHomeTilesTest
{
	@Test
	public void eachTileOpensItsScreenOrItsPageOutside() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		// Pairs of tile button and expected screen class. The social media and weather tiles both
		// map to ActivityHIWeb.
		Object[][] tiles = { { home.uiFoodAndWineImageButton, ActivityHIThemesFood.class }, { home.uiPlayImageButton, ActivityHIThemesPlay.class },
				{ home.uiWhatsOnImageButton, ActivityHIWhatsOn.class }, { home.uiWhereAmIImageButton, ActivityHIMap.class },
				{ home.uiCOVIDImageButton, ActivityHIAnnouncements.class }, { home.uiBusImageButton, ActivityHIBus.class },
				{ home.uiStayImageButton, ActivityHIListings.class }, { home.uiPointsOfInterestImageButton, ActivityHIThemesPOI.class },
				{ home.uiSocialMediaImageButton, ActivityHIWeb.class }, { home.uiGettingAroundImageButton, ActivityHIMain.class },
				{ home.uiWeatherImageButton, ActivityHIWeb.class } };
		for (Object[] tile : tiles)
		{
			((ImageButton) tile[0]).performClick();
			started(home, (Class<?>) tile[1]);
		}

		home.uiAudioToursImageButton.performClick();
		// The audio tours tile starts a view intent, not one of the app's screens.
		Intent intent = started(home);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.resort.example/nature-and-wildlife/bushwalking", intent.getDataString());

		home.uiVirtualRealityImageButton.performClick();
		// The first click succeeds because Robolectric has not yet been told to check whether an
		// app handles the intent.
		assertEquals("vnd.youtube:lTA9cLJ0J9U", started(home).getDataString());
		// checkActivities(true) makes starting an intent that no activity resolves fail. The next
		// click therefore finds no app for the URI and shows the "YouTube Required" dialog
		// instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.uiVirtualRealityImageButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("YouTube Required", shadowOf(dialog).getTitle().toString());
	}
}
