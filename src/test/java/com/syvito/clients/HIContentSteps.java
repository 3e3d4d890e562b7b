package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.AbstractItem;
import com.syvito.provider.LLProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

/** Steps the HI content screen tests share: follow a started screen, read and tap list rows, tap web links. */
class HIContentSteps
{
	/**
	 * Starts the app (StartApp.launch) on its home. The app, one process for a test class, unpacked
	 * its bundle once, into the first test's files folder, while Robolectric gives each test its own:
	 * the bundle is copied across, as that one process would still find it.
	 */
	static ActivityHIHome2019 launch() throws Exception
	{
		ActivityHIHome2019 home = (ActivityHIHome2019) StartApp.launch();
		Path unpacked = Paths.get(DAB.ORIGINAL_PATH);
		Path here = Paths.get(DAB.instance.getOriginalDir().getPath(), DAB.instance.getPackageVersionCode() + "", "bundle", "D", App.instance.getDestinationID());
		if (!Files.exists(here))
		{
			Files.createDirectories(here.getParent());
			try (Stream<Path> files = Files.walk(unpacked))
			{
				for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, here.resolve(unpacked.relativize(file).toString()));
			}
		}
		return home;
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
