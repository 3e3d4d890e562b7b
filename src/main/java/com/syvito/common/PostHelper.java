/*
 * Broadcasts named notifications as intents with one fixed action and dispatches them by
 * reflection. The receiver registered in onCreate turns notification "X" into a call to a public
 * onPostX(Intent) method on the context that registered it, if that method exists. Arguments
 * travel as string extras: a single value under IKEY_VALUE_STRING or IKEY_VALUE_INTEGER, or each
 * string entry of a Bundle or Map under its own key. onCreate and onDestroy are meant to be paired
 * on the same context, because every context shares one receiver.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class PostHelper
{
	/**
	 * accepts a string representing the notification name, followed by String
	 * keys and values
	 */
	public static final String INTENT_POST = "POST_BROADCAST";
	public static final String IKEY_NOTIFICATION = "IKEY_NOTIFICATION";
	public static final String IKEY_VALUE_STRING = "IKEY_VALUE_STRING";
	public static final String IKEY_VALUE_INTEGER = "IKEY_VALUE_INTEGER";

	/**
	 * notifications that we support
	 */
	public static final String NOTIFICATION_DATABASE_LOADING = "DatabaseLoading";
	public static final String NOTIFICATION_DATABASE_READY = "DatabaseReady";
	public static final String NOTIFICATION_DATABASE_UPDATED = "DatabaseUpdated";
	public static final String NOTIFICATION_STATUS_UPDATED = "StatusUpdated";
	public static final String NOTIFICATION_ITEMS_UPDATED = "ItemsUpdated";
	public static final String NOTIFICATION_IMAGE_UPDATED = "ImageUpdated";
	public static final String NOTIFICATION_FAVORITES_UPDATED = "FavoritesUpdated";
	public static final String NOTIFICATION_PUSH_REGISTRATION_ID = "PushRegistrationId";
	public static final String NOTIFICATION_PUSH_MESSAGE = "PushMessage";
	public static final String NOTIFICATION_SEARCH_INDEX_UPDATING = "SearchIndexUpdating";
	public static final String NOTIFICATION_SEARCH_INDEX_UPDATED = "SearchIndexUpdated";
	public static final String NOTIFICATION_VERSION_AVAILABLE = "VersionAvailable";
	public static final String NOTIFICATION_LOCATION_UPDATED = "LocationUpdated";

	/**
	 * One receiver shared by every registering context. onReceive gets the context it was
	 * registered with, so the callback runs on that activity.
	 */
	private static BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			final String notification = _intent.getStringExtra(IKEY_NOTIFICATION);
			if (StringHelper.isEmpty(notification)) {
				return;
			}

			// For example, "DatabaseReady" becomes onPostDatabaseReady(Intent). getMethod finds
			// only public methods, inherited ones included, and a context without the method is
			// silently ignored.
			final String callback = "onPost" + notification;
			try {
				final Class<? extends Context> clazz = _context.getClass();
				final Method func = clazz.getMethod(callback, Intent.class);
				func.invoke(_context, _intent);
			}
			catch (NoSuchMethodException e) {
				// don't do anything
			}
			catch (IllegalAccessException e) {
				LogHelper.debug(true, _context, "Couldn't invoke callback", "callback=", callback, e);
			}
			catch (InvocationTargetException e) {
				LogHelper.debug(true, _context, "Couldn't invoke callback", "callback=", callback, e);
			}
			catch (Exception e) {
				LogHelper.debug(true, _context, "Couldn't invoke callback", "callback=", callback, e);
			}
		}
	};

	static public void onCreate(Context _activity)
	{
		IntentFilter filter = new IntentFilter(INTENT_POST);
		// From Android 13, runtime registration needs an export flag; RECEIVER_NOT_EXPORTED limits
		// delivery to broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			_activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			_activity.registerReceiver(receiver, filter);
		}
	}

	static public void onDestroy(Activity _activity)
	{
		try {
			// Unregistering a receiver that is not registered with this activity throws; the error
			// is logged and ignored.
			_activity.unregisterReceiver(receiver);
		}
		catch (Exception e) {
			LogHelper.error(true, _activity, "IGNORING this error -- likely a View not set up correctly", e);
		}
	}

	static public void post(Context _context, String _notification)
	{
		_post(_context, _notification, null, null);
	}

	static public void post(Context _context, String _notification, String _argument)
	{
		_post(_context, _notification, IKEY_VALUE_STRING, _argument);
	}

	static public void post(Context _context, String _notification, Bundle _argument)
	{
		_post(_context, _notification, null, _argument);
	}

	static public void post(Context _context, String _notification, Map _argument)
	{
		_post(_context, _notification, null, _argument);
	}

	static public void postItemsUpdated(Context _context)
	{
		_post(_context, NOTIFICATION_ITEMS_UPDATED, null, null);
	}

	static public void postItemsUpdated(Context _context, Object _items)
	{
		_post(_context, NOTIFICATION_ITEMS_UPDATED, null, null);
	}

	/**
	 * Sends two broadcasts, first the image notification with its URL and then a plain
	 * items-updated notification.
	 */
	static public void postImageUpdated(final Context _context, String _url)
	{
		_post(_context, NOTIFICATION_IMAGE_UPDATED, IKEY_VALUE_STRING, _url);
		_post(_context, NOTIFICATION_ITEMS_UPDATED, null, null);
	}

	static public void postFavoritesUpdated(final Context _context, String _guid)
	{
		_post(_context, NOTIFICATION_FAVORITES_UPDATED, IKEY_VALUE_STRING, _guid);
	}

	static public void postDatabaseUpdated(final Context _context)
	{
		_post(_context, NOTIFICATION_DATABASE_UPDATED, null, null);
	}

	static public void postSearchIndexUpdating(final Context _context, String _message)
	{
		_post(_context, NOTIFICATION_SEARCH_INDEX_UPDATING, IKEY_VALUE_STRING, _message);
	}

	static public void postSearchIndexUpdated(final Context _context)
	{
		_post(_context, NOTIFICATION_SEARCH_INDEX_UPDATED, null, null);
	}
	
	/**
	 * The version number goes out as an integer extra under IKEY_VALUE_INTEGER.
	 */
	static public void postVersionAvailable(final Context _context, int version)
	{
		_post(_context, NOTIFICATION_VERSION_AVAILABLE, IKEY_VALUE_INTEGER, new Integer(version));
	}

	static public void postLocationUpdated(final Context _context)
	{
		_post(_context, NOTIFICATION_LOCATION_UPDATED, null, null);
	}

	/**
	 * A null context falls back to the application-wide context from AbstractDAB, and if that is
	 * also null nothing is sent. A Bundle argument contributes only its String values, and a Map
	 * only its String-to-String entries, each under its own key.
	 */
	static private void _post(Context _context, String _notification, String _key, Object _argument)
	{
		if (_context == null) {
			_context = AbstractDAB.instance.getContext();
		}
		if (_context == null) {
			LogHelper.error(true, null, "post", "_context is NULL");
			return;
		}
		Intent intent = new Intent(INTENT_POST);
		intent.putExtra(IKEY_NOTIFICATION, _notification);
		if (_argument instanceof Bundle) {
			Bundle bundle = (Bundle) _argument;
			for (String key : bundle.keySet()) {
				Object oarg = bundle.get(key);
				if (oarg instanceof String) {
					intent.putExtra(key, (String) oarg);
				}
			}
		}
		else if (_argument instanceof Map) {
			Map map = (Map) _argument;
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				Object okey = entry.getKey();
				Object oarg = entry.getValue();
				if (okey instanceof String && oarg instanceof String) {
					intent.putExtra((String) okey, (String) oarg);
				}
			}
		}
		else if (_argument != null) {
			// The keys are compared by reference, so only the two constants themselves select a
			// branch; with any other key the single value is dropped.
			if (_key == IKEY_VALUE_STRING) {
				intent.putExtra(_key, (String) _argument);
			}
			else if (_key == IKEY_VALUE_INTEGER) {
				intent.putExtra(_key, (Integer) _argument);
			}
		}
		// The intent carries only the action, so it reaches every receiver registered with this
		// action's filter.
		_context.sendBroadcast(intent);
	}
}
