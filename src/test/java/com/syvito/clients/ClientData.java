package com.syvito.clients;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.syvito.StartApp;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.jsonx.JSONObject;

/**
 * Test data for another destination's screens, given through the app's own update path (themes and
 * listings as the update server sends them) and bundle files written under the original path.
 */
class ClientData
{
	/** A theme as the update server sends it: guid and title, plus the given JSON keys. */
	static void theme(String _guid, String _title, String _more) throws Exception
	{
		ThemeManager.instance().addOrUpdateTheme(new JSONObject("{\"guid\":\"" + _guid + "\",\"title\":\"" + _title + "\"" + _more + "}"));
	}

	/** A position for listing(), where a screen shows one. */
	static final String AT = ",\"lat\":24.55,\"lon\":-81.78";

	/** A listing as the update server sends it: guid, title and theme guids, plus the given JSON keys. */
	static void listing(String _guid, String _title, String _themes, String _more) throws Exception
	{
		LocationManager.instance().addOrUpdateLocation(new JSONObject("{\"guid\":\"" + _guid + "\",\"title\":\"" + _title
			+ "\",\"themes\":[\"" + _themes.replace(",", "\",\"") + "\"]" + _more + "}"));
	}

	/** Loads what was added, as the app does after an update. */
	static void reload() throws Exception
	{
		DAB.instance.reloadDatabase();
		StartApp.settle();
	}

	/** Writes a bundle file, at its path in the destination's bundle folder (ORIGINAL_PATH of this run). */
	static File file(String _path, byte[] _bytes) throws Exception
	{
		File file = new File(DAB.instance.getOriginalDir(), DAB.instance.getPackageVersionCode() + "/bundle/D/"
			+ App.instanceApp.getDestinationID() + "/" + _path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), _bytes);
		return file;
	}

	/** Writes small images under l/media. */
	static void media(String... _names) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		for (String name : _names)
			file("l/media/" + name, png.toByteArray());
	}
}
