/*
 * One Robolectric test starts the app as a fresh install and checks the first screen and the
 * loaded data. It expects the home to be ActivityHIHome2019, with thirteen tiles and the
 * open-close button showing and every tile drawn from a bitmap. It then reads the shipped database
 * directly, counting listing rows and looking up each theme row, compares that count with the
 * location manager's and checks that no loading dialog is still showing.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.syvito.StartApp;
import com.syvito.common.DB;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void freshInstallStartsOnTheHomeWithItsTilesAndData() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();

		ImageButton[] tiles = { home.uiFoodAndWineImageButton, home.uiPlayImageButton, home.uiWhatsOnImageButton,
				home.uiWhereAmIImageButton, home.uiCOVIDImageButton, home.uiBusImageButton, home.uiStayImageButton,
				home.uiPointsOfInterestImageButton, home.uiSocialMediaImageButton, home.uiGettingAroundImageButton,
				home.uiWeatherImageButton, home.uiAudioToursImageButton, home.uiVirtualRealityImageButton };
		for (ImageButton tile : tiles)
		{
			assertTrue(tile.isShown());
			assertTrue("tile art from the bundle", tile.getDrawable() instanceof BitmapDrawable);
		}
		assertTrue(home.uiOpenCloseButton.isShown());

		// every listing and every theme of the shipped database is loaded
		Cursor rows = DB.instance().getReadableDatabase().rawQuery("SELECT guid, itype FROM lcore_en WHERE itype < 2", null);
		int listings = 0;
		while (rows.moveToNext())
		{
			// The query keeps itype 0 and 1: 0 counts as a listing, anything else is a theme that
			// must resolve by its guid, which doubles as the failure message.
			if (rows.getInt(1) == 0) listings++;
			else assertNotNull(rows.getString(0), ThemeManagerDB.instance().getThemeByGUID(rows.getString(0)));
		}
		rows.close();
		// Without this, the equality below would also pass on an empty database.
		assertTrue(listings > 0);
		assertEquals(listings, LocationManager.instance().nlocations());

		Dialog loading = ShadowDialog.getLatestDialog();
		// getLatestDialog gives null when no dialog was ever shown, which also passes.
		assertTrue("no loading dialog left open", loading == null || !loading.isShowing());
	}
}
