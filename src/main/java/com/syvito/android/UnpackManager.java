/*
 * Extracts per-location data directories from raw zip resources named data plus a number into the
 * bundle's location directory. lateUnpack checks a guid, skips it if its directory already exists,
 * and reads the location's zip number. It then unzips either at once on the calling thread or
 * through a queue drained by one background Unpacker. The Unpacker takes batches that share a zip
 * number, so each zip is opened once per batch, and it posts an update after each batch and at the
 * end. All shared state is guarded by the class lock through synchronized static methods. Because
 * unpackNow also holds that lock, callers wait while a batch is unzipped.
 */
package com.syvito.android;

import android.os.AsyncTask;

import com.syvito.common.DABIO;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UnpackManager
	{
	/**
	 * Non-null while a background task is running; it is changed only under the class lock.
	 */
	private static Unpacker		unpacker;
	/**
	 * Pending entries in arrival order; the list is created on the first queued entry.
	 */
	private static ArrayList<ZGUID>		zguids;

	/**
	 * Pairs a location guid with the number of the raw zip that holds its data.
	 */
	static class ZGUID
		{
		String	guid;

		int		z;

		@Override
		public String toString()
			{
			return "ZGUID[guid=" + this.guid + ",z=" + this.z + "]";
			}
		}

	/**
	 * Runs on the main thread from onPostExecute; setting unpacker to null lets the next
	 * lateUnpack start a fresh task.
	 */
	private static synchronized void clearDownloader()
		{
		unpacker = null;
		// Entries queued after the loop ended are handled by a new Unpacker.
		if (zguids != null && zguids.size() > 0)
			{
			unpacker = new Unpacker();
			unpacker.execute();
			}
		}

	/**
	 * Takes every entry sharing the first entry's zip number: from queue [(A,2),(B,3),(C,2)] it
	 * returns [A,C] and leaves [B]. A null result ends the background loop.
	 */
	private static synchronized List<ZGUID> getNextZGUIDsToUnpack()
		{
		if (zguids == null || zguids.size() == 0)
			return null;
		final ArrayList<ZGUID> toUnpack = new ArrayList<ZGUID>();
		final int z = zguids.get(0).z;
		for (ZGUID zi : zguids)
			if (zi.z == z)
				toUnpack.add(zi);
		// Entries are removed after the scan, because removing them inside the for-each would
		// throw ConcurrentModificationException.
		for (ZGUID ti : toUnpack)
			zguids.remove(ti);
		return toUnpack;
		}

	/**
	 * Returns without work for a null guid, a guid not exactly 16 characters long, an existing
	 * directory, an unknown location, or a location without "zdata".
	 */
	public static synchronized void lateUnpack(final String _guid, final boolean _unpackNow)
		{
		if (_guid == null)
			return;
		if (_guid.length() != 16)
			return;
		/* check it is not already unpacked. */
		String dirname = DAB.instance.getPackageVersionCode() + "/bundle/D/" + App.instance.getDestinationID() + "/l";
		if (DAB.instance.getOriginalFile(dirname + "/" + _guid) != null)
			return;

		final Location l = LocationManager.instance().findLocationWithGUID(_guid);
		if (l == null)
			return;

		// -1 is the default when the location carries no "zdata", so there is nothing to unpack.
		final int zdata = l.getInt("zdata", -1);
		if (zdata == -1)
			return;

		final ZGUID zguid = new ZGUID();
		zguid.guid = _guid;
		zguid.z = zdata;

		// The immediate path unzips on the calling thread, discards the boolean result and posts
		// no update.
		if (_unpackNow)
			{
			final ArrayList<ZGUID> tounpack = new ArrayList<ZGUID>();
			tounpack.add(zguid);
			unpackNow(tounpack);
			}
		else
			{
			if (zguids == null)
				zguids = new ArrayList<UnpackManager.ZGUID>();

			zguids.add(zguid);

			// Only one Unpacker runs at a time; entries added meanwhile are picked up by its loop.
			if (unpacker == null)
				{
				unpacker = new Unpacker();
				unpacker.execute();
				}
			}
		}

	private static class Unpacker extends AsyncTask<Void, Void, Void>
		{
		public Unpacker()
			{
			super();
			}

		@Override
		protected Void doInBackground(final Void... _unused)
			{
			for (;;)
				{
				final List<ZGUID> dequeued = getNextZGUIDsToUnpack();
				LogHelper.debug(true, UnpackManager.class, "UnpackManager.Unpacker.run", "dequeued=", dequeued);
				if (dequeued == null)
					break;
				unpackNow(dequeued);
				// Triggers onProgressUpdate on the main thread so listeners refresh after each
				// batch.
				this.publishProgress();
				}
			return null;
			}

		@Override
		protected void onProgressUpdate(final Void... _unused)
			{
			PostHelper.postItemsUpdated(null);
			}

		@Override
		protected void onPostExecute(final Void _unused)
			{
			PostHelper.postItemsUpdated(null);
			clearDownloader();
			}
		}

	/**
	 * Expects a non-empty list whose entries all share one zip number, since the first entry's
	 * number is used for all. Returns false after logging if the resource or the unzip fails.
	 */
	private static synchronized boolean unpackNow(final List<ZGUID> _dequeued)
		{
		final int z = _dequeued.get(0).z;
		final ArrayList<String> guids = new ArrayList<String>();
		for (ZGUID zi : _dequeued)
			guids.add(zi.guid);
		int iz = 0;
		try
			{
			/* resource id of the raw data#.zip looked up by name */
			final Field field = R.raw.class.getField("data" + z);
			// For example, z=3 reads the static field R.raw.data3.
			iz = field.getInt(R.raw.class);
			}
		catch (NoSuchFieldException x)
			{
			LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access data#.zip", "z=", z, "x=", x);
			return false;
			}
		catch (IllegalAccessException x)
			{
			LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access data#.zip", "z=", z, "x=", x);
			return false;
			}
		try
			{
			final File dst = new File(DAB.instance.getOriginalDir(), DAB.instance.getPackageVersionCode() + "/bundle/D/"
					+ App.instance.getDestinationID() + "/l");
			DABIO.unzip(DAB.context.getResources().openRawResource(iz), dst.toString(), guids.toArray(new String[] {}));

			/* create locations directories */
			for (String gi : guids)
				{
				// Each requested guid gets a directory even when the zip held nothing for it.
				final File dstl = new File(dst, gi);
				if (!dstl.exists())
					DABIO.makeDirectory(dstl);
				}

			}
		catch (Exception x)
			{
			LogHelper.error(true, UnpackManager.class, "unpackNow", "cannot access guid in data#.zip", "z=", z, "guids=", guids, "x=", x);
			return false;
			}
		return true;
		}
	}
