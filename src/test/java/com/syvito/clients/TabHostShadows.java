package com.syvito.clients;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets a tab screen (TabActivity) run as on a device: Robolectric's own shadows of TabActivity and
 * TabHost hand out a detached tab host whose tabs never start, so these leave both to Android's
 * code, and the tab host's activity manager builds each tab's activity with Robolectric.
 */
public class TabHostShadows
{
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup
	{
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec
	{
	}

	@Implements(LocalActivityManager.class)
	public static class BuildingActivityManager
	{
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String _id, Intent _intent) throws Exception
		{
			current = started.get(_id);
			if (current == null)
			{
				Class<? extends Activity> screen = Class.forName(_intent.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(screen, _intent).create().start().postCreate(null).resume().get();
				started.put(_id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity()
		{
			return current;
		}
	}
}
