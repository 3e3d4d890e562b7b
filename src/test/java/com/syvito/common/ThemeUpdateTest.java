/*
 * One Robolectric test passes an update-server theme to the theme manager and reads the stored row
 * back.
 */
package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A theme from the update server, stored and removed as DABUpdateDB does it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeUpdateTest {

	@Test
	public void updatedThemeIsStoredWithItsOriginalTitleThenRemoved() throws Exception {
		SQLiteDatabase db = TestDAB.database();
		ThemeManager.instance().addOrUpdateTheme(new JSONObject(
			"{\"guid\":\"tu1\",\"title\":\"Beaches\",\"checksum\":\"c1\",\"supertheme\":\"tu0\","
			+ "\"translations_en\":{\"title\":\"Beaches & Bays\"}}"));

		// The theme's checksum is kept under its guid.
		assertEquals("c1", DB.instance().queryChecksums(db, "en", DB.ITYPE_THEME).get("tu1"));
		Cursor c = db.rawQuery("SELECT flags, d FROM lcore_en WHERE guid = 'tu1' AND itype = 1", null);
		c.moveToFirst();
		// The stored flags mark a theme that also names a supertheme.
		assertEquals(DB.FLAG_THEME | DB.FLAG_SUPERTHEME, c.getInt(0));
		JSONObject d = new JSONObject(c.getString(1));
		c.close();
		// otitle keeps the server's title, while title takes the English translation.
		assertEquals("Beaches", d.getString("otitle"));
		assertEquals("Beaches & Bays", d.getString("title"));

		ThemeManager.instance().removeThemeByGUID("tu1");
		// Removing the theme also drops its checksum.
		assertFalse(DB.instance().queryChecksums(db, "en", DB.ITYPE_THEME).containsKey("tu1"));
	}
}
