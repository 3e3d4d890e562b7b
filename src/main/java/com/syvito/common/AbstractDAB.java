/*
 * Central abstract access point for the app's bundled data. It resolves files by preferring an
 * updated copy over the original bundle copy and passes image loads to a subclass loader. It also
 * holds shared state: the update status string, the Android context, data-changed listeners and an
 * activity counter. Subclasses supply existence checks, the original directory, image decoding,
 * unpacking, reloading and the updater run. The static path strings must be set before the file
 * lookups are used.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvito.helper.LogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** this provides access to the data in the SyviTo app JSON bundle */
public abstract class AbstractDAB  implements Runnable {
		
	// CHEAP SINGLETON
	public static AbstractDAB instance;
	public boolean IF_LOG = true;
	
	public boolean ready = false;
	public boolean checkForUpdates = true;
	
	public boolean unpacked = false;
	public boolean unpacking = true;
	
	public boolean isReady() {
		return ready;
	}
	
	
	public boolean isUnpacked() {
		return unpacked;
	}
	
	public boolean isUnpacking() {
		return unpacking;
	}
	
	private boolean pendingReset = false;
	
	/** check for updates - data may actually have been reset **/
	public static void recheckForUpdates() {
		AbstractDABUpdate.recheckForUpdates();
	}
	
	
	/**
	 * Resolves against getOriginalDir() but checks existence through the shared instance rather
	 * than this object; returns null when the file is absent.
	 */
	public File getOriginalFile(String path_or_file) {
		File f = new File(getOriginalDir(),path_or_file);
		if (instance.exists(f))
			return f;
		else
			return null;
	}
	
	/**
	 * Resolves against the static UPDATED_PATH, so that field has to be set first; returns null
	 * when the file is absent.
	 */
	public File getUpdatedFile(String path_or_file) {
		File f = new File(UPDATED_PATH,path_or_file);
		if (instance.exists(f))
			return f;
		else
			return null;
	}
	
	/**
	 * The updated copy wins, and the original is looked up, under the "bundle/D/" prefix, only
	 * when there is no updated copy. For "x.jpg" it tries UPDATED_PATH/x.jpg, then
	 * getOriginalDir()/bundle/D/x.jpg, and returns null if neither exists.
	 */
	public File getCurrentFile(String path_or_file) {
		File f = getUpdatedFile(path_or_file);
		if (f == null) {
			f = getOriginalFile("bundle/D/"+path_or_file);
		}
		return f;
	}
	
	public String getPath(String filename) {
		File f = getCurrentFile(filename);
		if (f != null)
			return f.toString();
		else
			return null;
	}

	/**
	 * Location files sit under "l/<guid>/", so guid "g1" with "a.png" looks up "l/g1/a.png" in the
	 * same updated-then-original order.
	 */
	public String getPath(String guid,String filename) {
		File f = getCurrentFile("l/"+guid+"/"+filename);
		if (f != null)
			return f.toString();
		else
			return null;
	}


	public Object loadImagePath(File imagePath) {
		return loadImagePath(imagePath,null);
	}

	public abstract Object loadImagePath(File imagePath,LoadImageParamaters params);
	
	/**
	 * The resolved file is null when neither copy exists, and it is handed to the subclass loader
	 * unchanged.
	 */
	public Object loadImage(String filename) {
		File imagePath = getCurrentFile(filename);
		return loadImagePath(imagePath,null);
	}
	
	public Object loadImage(String filename,LoadImageParamaters params) {
		File imagePath = getCurrentFile(filename);
		return loadImagePath(imagePath,params);
	}

	public Object loadImage(String guid,String filename) {
		// Gives a subclass the chance to unpack this location's files, without waiting, before the
		// path is resolved.
		lateUnpack(guid,false);
		File imagePath = getCurrentFile("l/"+guid+"/"+filename);
		return loadImagePath(imagePath);
	}
	
	

    protected AbstractDAB() {
    	// Only the first constructed object becomes the shared instance; later objects leave it in
    	// place.
    	if (instance == null) {
    		instance = this;
    	}
    }
	
	public static class LoadImageParamaters {
		/**
		 * -1 and false are the defaults a loader receives when callers set neither field.
		 */
		public int maxWidth = -1;
		public boolean anySize = false;
	}

	public static String ORIGINAL_PATH;
	public static String UPDATED_PATH;
	public static String UPDATING_PATH;

	public static String ORIGINAL_LOCATIONS_PATH;
	public static String UPDATED_LOCATIONS_PATH;
	public static String UPDATING_LOCATIONS_PATH;

	public static String ANNOTAIONS_PATH;
	public static String APP_JSON_ORIGINAL;
	
	public static String CHECKSUM_JSON_ORIGINAL;
	public static String CHECKSUM_JSON_UPDATED;
	public static String CHECKSUM_JSON_UPDATING;
	
	public static String THEMES_JSON_ORIGINAL;
	public static String THEMES_JSON_UPDATED;
	public static String THEMES_JSON_UPDATING;
	
	public static String LOCATIONS_JSON_ORIGINAL;
	public static String LOCATIONS_JSON_UPDATED;
	

	static final String DIR_UPDATE = "../SyviTo.update/";
	static final String FILE_AGGREGATE = "aggregate.json";
	
	static final String KEY_THEMES = "themes";
	static final String KEY_LOCATIONS = "locations";
	static final String KEY_APP = "app";

	static final String GROUP_TOURISM = "tourism";
	static final String GROUP_HIDDEN = "hidden";
	static final String GROUP_TRAVELLER = "traveller";
	static final String GROUP_SPONSORED = "sponsored";

	
	static SimpleDateFormat ymdFormatter;  

	public String today;
	
	/**
	 * The formatter is created on first use and then reused; the year-month-day string lets the
	 * updater notice a change of calendar day.
	 */
	public static String nowAsDate() {
		if (ymdFormatter == null) {
			ymdFormatter = new SimpleDateFormat("yyyy-MM-dd");
		}
 		return ymdFormatter.format(new Date());
	}
	

	public abstract int getPackageVersionCode();

	public static final String LTYPE_LISTING = "listing";
	public static final String LTYPE_EVENT = "event";
	public static final String LTYPE_COUPON = "coupon";
	public static final String LTYPE_PAGE = "page";
	
	public static final String DESTINATION_TORONTO = "toronto";
	public static final String DESTINATION_FLORIDAKEYS = "floridakeys";
	
	public static final String TTYPE_TOUR = "tour";
	public static final String TTYPE_COUPON = "coupon";
	public static final String TTYPE_REGION = "region";
	
	public abstract boolean exists(File path);

	public abstract File getOriginalDir();


	/**
	 * The base version ignores both the guid and the wait flag, so loadImage(guid, filename) adds
	 * nothing unless a subclass overrides this.
	 */
	public void lateUnpack(String guid,boolean wait) {
		// does nothing by default
	}

	@Override
	public abstract void run();

	public abstract void runUpdater();



	/**
	 * Asks every location held by the LocationManager to recompute its distance from the user.
	 */
	public void updateLocationAndEventDistance() {
		for (Location l : LocationManager.instance().getLocations()) {
			l.updateDistanceUser();
		}
	}




	/**
	 * This is static, so all instances share one status value.
	 */
	private static String updateStatus = "Starting";

	public interface DataChangedListener {
		void onDataChanged();
	}

	/** reloads all data from the database */

	public abstract void reloadDatabase();

	public abstract void unpackDatabase(boolean inFront);

	public boolean isCheckForUpdates() {
		return true;
	}

	public boolean isIgnoreUpdates() {
		return false;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	/**
	 * Each change is logged and then posted as "StatusUpdated" so observers can refresh.
	 */
	public void setUpdateStatus(String _updateStatus) {
		LogHelper.debug(true, this, "updateStatus=",_updateStatus);
		updateStatus = _updateStatus;
		PostHelper.post(null,"StatusUpdated");
	}

	/**
	 * Sets the status to null rather than to a message and posts the same "StatusUpdated" notice.
	 */
	public void clearUpdateStatus() {
		updateStatus = null;
		PostHelper.post(null,"StatusUpdated");
	}

	private static Context context;

	public boolean isTerminating() {
		return false;
	}

	public void setContext(Context _context) {
		context = _context;
	}

	public Context getContext() {
		return context;
	}

	private ArrayList<DataChangedListener> dataChangedListeners = new ArrayList<DataChangedListener>();

	public void addDataReadyListener(DataChangedListener _listener) {
		dataChangedListeners.add(_listener);
	}

	public void removeDataReadyListener(DataChangedListener _listener) {
		dataChangedListeners.remove(_listener);
	}

	/**
	 * The loop runs over a copy, so a listener can add or remove listeners inside its callback
	 * without disturbing the iteration.
	 */
	public void notifyDataChangedListeners() {
		ArrayList<DataChangedListener> lcopy =  new ArrayList<DataChangedListener>();
		lcopy.addAll(dataChangedListeners);
		for (DataChangedListener listener : lcopy) {
			listener.onDataChanged();
		}
	}

	
	
	/**
	 * Counts activities that have passed startOnCreate but not yet finishOnResume; the count
	 * returns to zero only if every start is matched by one finish.
	 */
	private static int activityCreatingCount = 0;

	static int activityCreatingCount() {
		return activityCreatingCount;
	}

	public static void startOnCreate(Activity _activity,Bundle _bundle) {
		activityCreatingCount++;
	}

	public static void finishOnResume(Activity _activity) {
		activityCreatingCount--;
	}


}
