package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.common.AbstractItem;
import com.syvito.provider.LLProvider;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Steps the HI content screen tests share: follow a started screen, read and tap list rows, tap web links. */
class HIContentSteps
{
	/** Builds the screen that the app started next, as Android would. */
	static <T extends Activity> T follow(Activity _from, Class<T> _screen) throws Exception
	{
		Intent intent = started(_from);
		assertNotNull("a screen was started", intent);
		assertEquals(_screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(_screen, intent).setup().get();
		StartApp.settle();
		return activity;
	}

	/** The next intent the app started, past the home's location permission request. */
	static Intent started(Activity _from)
	{
		Intent intent = shadowOf(_from).getNextStartedActivity();
		while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()))
		{
			intent = shadowOf(_from).getNextStartedActivity();
		}
		return intent;
	}

	/** The shown texts of the list's rows (section headers, titles, summaries), without the row arrows. */
	static List<String> rows(ListView _list)
	{
		List<String> texts = new ArrayList<String>();
		for (String text : StartApp.visibleTexts(_list))
		{
			if (!text.startsWith("[")) texts.add(text);
		}
		return texts;
	}

	/** Taps the row whose item has this title. */
	static void tap(ListView _list, String _title)
	{
		for (int i = 0; i < _list.getAdapter().getCount(); i++)
		{
			if (_title.equals(((AbstractItem) _list.getAdapter().getItem(i)).getTitle()))
			{
				_list.performItemClick(_list.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + _title);
	}

	/** The HTML the web view was given last. */
	static String html(WebView _view)
	{
		return shadowOf(_view).getLastLoadDataWithBaseURL().data;
	}

	/** Taps a link of the page, as the web view hands it to its client. */
	static boolean click(WebView _view, String _url)
	{
		return shadowOf(_view).getWebViewClient().shouldOverrideUrlLoading(_view, _url);
	}

	/** The device reports the user's position to the app's location provider, whose post reaches the screen. */
	static void locateUser(Activity _screen, double _latitude, double _longitude) throws Exception
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int sent = app.getBroadcastIntents().size();
		android.location.Location fix = new android.location.Location("gps");
		fix.setLatitude(_latitude);
		fix.setLongitude(_longitude);
		new LLProvider().onLocationChanged(fix);
		StartApp.settle();
		deliverPosts(_screen, app.getBroadcastIntents().subList(sent, app.getBroadcastIntents().size()));
	}

	/**
	 * Hands broadcasts to the screen's receivers with the screen as their context, as Android does
	 * for a receiver that an activity registers (Robolectric hands them the activity's base context,
	 * which has none of the screen's onPost… methods that PostHelper's receiver calls).
	 */
	static void deliverPosts(Activity _screen, List<Intent> _broadcasts) throws Exception
	{
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
		{
			if (registered.context != _screen.getBaseContext()) continue;
			for (Intent broadcast : _broadcasts)
			{
				if (registered.intentFilter.matchAction(broadcast.getAction())) registered.broadcastReceiver.onReceive(_screen, broadcast);
			}
		}
		StartApp.settle();
	}
}
