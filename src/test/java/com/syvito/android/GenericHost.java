package com.syvito.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvito.StartApp;
import com.syvito.common.AbstractItem;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host for the generic destinations: a generic config started through StartApp, list taps,
 * following started intents, and tab screens whose tabs start their activities as on a device.
 * Robolectric's own TabActivity/TabHost shadows keep the tab host out of the window and start no
 * tab content; the shadows below give the platform's TabActivity and TabHost back, and start each
 * tab's activity through Robolectric (created and resumed, its window shown in the tab).
 * Robolectric's activities share one base context and hand a receiver the sender's context;
 * ActivityReceivers gives a receiver that a screen registers in its onCreate that screen as the
 * context of onReceive, as a device does, so PostHelper's notices reach the screens' onPost methods.
 */
public class GenericHost
{
	@Implements(TabActivity.class) public static class PlatformTabActivity extends ShadowActivityGroup {}
	@Implements(TabHost.class) public static class PlatformTabHost extends ShadowViewGroup {}
	@Implements(TabHost.TabSpec.class) public static class PlatformTabSpec {}

	@Implements(LocalActivityManager.class)
	public static class TabContentActivities
	{
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception
		{
			current = started.get(id);
			if (current == null)
			{
				current = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume().get();
				started.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation protected Activity getActivity(String id) { return started.get(id); }
		@Implementation protected Activity getCurrentActivity() { return current; }
	}

	@Implements(className = "android.app.ContextImpl")
	public static class ActivityReceivers extends ShadowContextImpl
	{
		/** The screens whose onCreate is running, innermost last (a tab screen creates its tabs' screens). */
		static final Deque<Activity> creating = new ArrayDeque<Activity>();
		private final Map<BroadcastReceiver, BroadcastReceiver> registered = new HashMap<BroadcastReceiver, BroadcastReceiver>();

		private BroadcastReceiver toRegistrant(final BroadcastReceiver receiver)
		{
			final Activity registrant = creating.peekLast();
			if (registrant == null || Looper.myLooper() != Looper.getMainLooper())
				return receiver;
			BroadcastReceiver delivered = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context sender, Intent intent)
				{
					receiver.onReceive(registrant, intent);
				}
			};
			registered.put(receiver, delivered);
			return delivered;
		}

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
		{
			return super.registerReceiver(toRegistrant(receiver), filter);
		}

		@Implementation
		protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags)
		{
			return super.registerReceiver(toRegistrant(receiver), filter, flags);
		}

		@Implementation
		protected void unregisterReceiver(BroadcastReceiver receiver)
		{
			super.unregisterReceiver(registered.containsKey(receiver) ? registered.remove(receiver) : receiver);
		}

		/** Follows the screens' onCreate on this test's application. */
		static void track()
		{
			creating.clear();
			RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
			{
				@Override public void onActivityPreCreated(Activity activity, Bundle state) { creating.addLast(activity); }
				@Override public void onActivityPostCreated(Activity activity, Bundle state) { creating.remove(activity); }
				@Override public void onActivityCreated(Activity activity, Bundle state) {}
				@Override public void onActivityStarted(Activity activity) {}
				@Override public void onActivityResumed(Activity activity) {}
				@Override public void onActivityPaused(Activity activity) {}
				@Override public void onActivityStopped(Activity activity) {}
				@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
				@Override public void onActivityDestroyed(Activity activity) {}
			});
		}
	}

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
		ActivityReceivers.track();
		StartApp.createWithConfig(config(appTabs, extraKeys));
	}

	/** The destination's home, as the launcher starts it. */
	public static ActivityTopList openHome() throws Exception
	{
		home = Robolectric.buildActivity(ActivityTopList.class).setup();
		settle();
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
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows(activity));
	}

	/**
	 * Lets the app's threads finish their work and runs what they posted to the main thread, like
	 * StartApp.settle, but it waits for each thread to leave the app's code rather than to end (an
	 * AsyncTask's pool thread outlives its task), and for the AsyncTasks handed to the serial
	 * executor, until the app has been quiet for 100 ms.
	 */
	public static void settle() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			quiet = appAtWork() ? 0 : quiet + 1;
		}
	}

	static boolean appAtWork()
	{
		// an AsyncTask handed to the serial executor, whose thread may not have started it yet
		if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null)
			return true;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.syvito."))
					return true;
		return false;
	}

	/** The screen the activity started last, started from its intent as Android does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
		T activity = (T) Robolectric.buildActivity(activityClass(next), next).setup().get();
		settle();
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
		settle();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}
}
