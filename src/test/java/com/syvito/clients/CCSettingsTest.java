package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCSettingsTest
{
	@Test
	public void breakingNewsFollowsTheToggles() throws Exception
	{
		CCApp.start();
		ActivityTopList top = Robolectric.buildActivity(ActivityTopList.class).setup().get();
		CCApp.pass(1);
		Intent intent = CCApp.tap(top, (ListView) top.findViewById(R.id.list), "Settings");
		ActivityCCSettings settings = Robolectric.buildActivity(ActivityCCSettings.class, intent).setup().get();
		assertEquals("Settings", settings.uiNavTitle.getText().toString());
		assertTrue(settings.uiNotificationsToggleButton.isChecked());
		assertTrue(settings.uiAlertsToggleButton.isChecked());
		settings.uiNotificationsToggleButton.performClick();

		// the breaking story, reaching this screen: no dialog now, only the alert toast
		CCApp.deliver(settings);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowToast.showedToast("Storm warning for the coast/gdr-1002"));

		// the next visit shows what was chosen
		settings = Robolectric.buildActivity(ActivityCCSettings.class, intent).setup().get();
		assertFalse(settings.uiNotificationsToggleButton.isChecked());
		assertTrue(settings.uiAlertsToggleButton.isChecked());
	}
}
