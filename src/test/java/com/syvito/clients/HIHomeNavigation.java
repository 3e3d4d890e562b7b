package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.common.AbstractItem;
import com.syvito.common.PostHelper;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What the HI home, drawer and Getting Around tests share: following the screens the app starts. */
class HIHomeNavigation
{
	/** The screen that _from started last, built from its intent once its threads are done. */
	static <T extends Activity> T next(Activity _from, Class<T> _screen) throws Exception
	{
		Intent intent = outside(_from);
		assertEquals(_screen.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(_screen, intent).setup().get();
		StartApp.settle();
		return screen;
	}

	/** The intent that _from started last. */
	static Intent outside(Activity _from)
	{
		Intent intent = shadowOf(_from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		return intent;
	}

	static List<String> texts(Activity _screen)
	{
		return StartApp.visibleTexts(_screen.getWindow().getDecorView());
	}

	/** Taps the row titled _title, as the user does. */
	static void tap(ListView _list, String _title) throws Exception
	{
		ListAdapter adapter = _list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (_title.equals(((AbstractItem) adapter.getItem(i)).getTitle()))
			{
				_list.performItemClick(adapter.getView(i, null, _list), i, adapter.getItemId(i));
				StartApp.settle();
				return;
			}
		}
		throw new AssertionError("no row " + _title);
	}
}
