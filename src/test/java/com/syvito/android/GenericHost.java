package com.syvito.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.StartApp;
import com.syvito.common.AbstractItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps of the generic destinations' tests: a generic config started through StartApp, list taps,
 * following started intents, and the tabs of tab screens.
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
		ListView list = activity.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			List<String> texts = new ArrayList<String>();
			shownTexts(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/** The first shown text of each row: its title, or its section header. */
	public static List<String> rowTitles(Activity activity)
	{
		List<String> titles = new ArrayList<String>();
		for (String row : rows(activity))
			titles.add(row.split(" \\| ")[0]);
		return titles;
	}

	static void shownTexts(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			shownTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException
	{
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** Taps the row of the screen's list whose title is the given one, and lets the app settle. */
	public static void tapRow(Activity activity, String title) throws Exception
	{
		ListView list = activity.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			if (item instanceof AbstractItem && title.equals(((AbstractItem) item).getTitle()))
			{
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				StartApp.settle();
				return;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows(activity));
	}

	/** The screen the activity started last, started from its intent as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
		T activity = (T) Robolectric.buildActivity(activityClass(next), next).setup().get();
		StartApp.settle();
		return activity;
	}

	/** The labels of a tab screen's tabs. */
	public static List<String> tabLabels(TabActivity tabs)
	{
		List<String> labels = new ArrayList<String>();
		shownTexts(tabs.getTabWidget(), labels);
		return labels;
	}

	/** The activity of a tab screen's tab, shown by selecting that tab. */
	public static Activity showTab(TabActivity tabs, String tag) throws Exception
	{
		tabs.getTabHost().setCurrentTabByTag(tag);
		StartApp.settle();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}
}
