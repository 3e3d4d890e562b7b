package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.syvito.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The updater against the update server (stubs/server): a newer release there replaces the
 * installed one, and the icon servers draw the new listing's and theme's icons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdaterTest
{
	@Test
	public void aNewerReleaseReplacesTheListingsThemesAndFilesAndItsIconsAreDrawn() throws Exception
	{
		StartApp.launch();
		// the installed bundle is of an older release than the update server's
		DABIO.writeToFile(AbstractDAB.ORIGINAL_PATH + "/" + DABUpdateDB.FILE_CHECKSUMS, "{\"created\":\"2000-01-01T00:00:00\",\"master_checksum\":\"old\"}");
		// and the start's check is more than the minimum interval ago
		AbstractDABUpdate.lastCompletedUpdateTMS -= AbstractDABUpdate.MIN_UPDATE_INTERVAL_TMS;
		AbstractDAB.instance.runUpdater();
		StartApp.settle();		// DatabaseUpdated: the home reloads the database

		Location cafe = LocationManager.instance().findLocationWithGUID("c41d2e8f7b6a4c3d9e0f1a2b3c4d5e62");
		Theme dining = ThemeManager.instance().getThemeByGUID("5b1f0c3e9a7d4e2f8c6b1a0d9e8f7a61");
		assertEquals("Marina Cafe", cafe.getTitle());
		assertEquals("Dining", dining.getTitle());
		assertNull("a listing gone from the release is removed", LocationManager.instance().findLocationWithGUID("l-about"));
		assertTrue(DABIO.loadStringFromFile(AbstractDAB.ORIGINAL_PATH + "/l/data/bannerads.json").contains("bannerad_text"));

		for (int i = 0; i < 100 && (dining.getIconBitmap() == null || cafe.getIconBitmap() == null); i++)
		{
			StartApp.settle();
			Thread.sleep(50);
		}
		assertEquals(16, ((Bitmap) dining.getIconBitmap()).getWidth());
		assertEquals(16, ((Bitmap) cafe.getIconBitmap()).getWidth());
	}
}
