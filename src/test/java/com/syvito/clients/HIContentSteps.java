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

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Steps the HI content screen tests share: follow a started screen, read and tap list rows, tap web links. */
class HIContentSteps
{
	/** Starts the app (StartApp.launch) on its home. */
	static ActivityHIHome2019 launch() throws Exception
	{
		return (ActivityHIHome2019) StartApp.launch();
	}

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

	/** The device reports the user's position to the app's location provider. */
	static void locateUser(double _latitude, double _longitude) throws Exception
	{
		android.location.Location fix = new android.location.Location("gps");
		fix.setLatitude(_latitude);
		fix.setLongitude(_longitude);
		new LLProvider().onLocationChanged(fix);
		StartApp.settle();
	}
}
