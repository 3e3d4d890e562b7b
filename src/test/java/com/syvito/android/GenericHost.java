package com.syvito.android;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.ListView;

import com.syvito.StartApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps of the generic destinations' tests: a generic config started through StartApp, its home's
 * list (through StartApp's list steps), and the tabs of tab screens.
 */
public class GenericHost
{
	/** A generic destination's config: the given app_tabs and extra top-level keys. */
	public static String config(String appTabs, String extraKeys)
	{
		return "{\"destinationID\":\"demo\",\"destination_title\":\"Demo Guide\",\"useMetric\":true,"
			+ "\"droid\":{\"ActivityTopList\":{\"useSlideshow\":false}}," + extraKeys
			+ (extraKeys.isEmpty() ? "" : ",") + "\"app_tabs\":" + appTabs + "}";
	}

	/** The home of the last start(). */
	public static ActivityController<ActivityTopList> home;

	/** The home of a generic destination with these tabs, once the database is ready. */
	public static ActivityTopList start(String appTabs, String extraKeys) throws Exception
	{
		install(appTabs, extraKeys);
		return openHome();
	}

	/** The app's data bundle with a generic destination's config, before any screen opens. */
	public static void install(String appTabs, String extraKeys) throws Exception
	{
		StartApp.createWithConfig(config(appTabs, extraKeys));
	}

	/** The destination's home, as the launcher starts it. */
	public static ActivityTopList openHome() throws Exception
	{
		home = Robolectric.buildActivity(ActivityTopList.class).setup();
		StartApp.settle();
		return home.get();
	}

	/** A file of the destination's bundle, where the app reads it (the test host gives each test its own files folder). */
	public static File bundleFile(String path)
	{
		File file = new File(DAB.instance.getOriginalDir(), DAB.instance.getPackageVersionCode() + "/bundle/D/demo/" + path);
		file.getParentFile().mkdirs();
		return file;
	}

	/** Each row of the screen's list as the user sees it: its shown texts joined by " | ". */
	public static List<String> rows(Activity activity)
	{
		return StartApp.rows((ListView) activity.findViewById(R.id.list));
	}

	/** The first shown text of each row: its title, or its section header. */
	public static List<String> rowTitles(Activity activity)
	{
		List<String> titles = new ArrayList<String>();
		for (String row : rows(activity))
			titles.add(row.split(" \\| ")[0]);
		return titles;
	}

	/** Taps the row of the screen's list whose title is the given one, and lets the app settle. */
	public static void tapRow(Activity activity, String title) throws Exception
	{
		StartApp.tap((ListView) activity.findViewById(R.id.list), title);
	}

	/** The labels of a tab screen's tabs. */
	public static List<String> tabLabels(TabActivity tabs)
	{
		return StartApp.visibleTexts(tabs.getTabWidget());
	}

	/** The activity of a tab screen's tab, shown by selecting that tab. */
	public static Activity showTab(TabActivity tabs, String tag) throws Exception
	{
		tabs.getTabHost().setCurrentTabByTag(tag);
		StartApp.settle();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}
}
