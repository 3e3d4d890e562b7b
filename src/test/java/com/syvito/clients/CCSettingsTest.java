/*
 * One Robolectric test of the Reflector's settings screen and breaking news. The top list starts
 * with HTTP sent to a closed proxy port, so no breaking story arrives at launch. The notifications
 * toggle is then switched off, and one minute later the story arrives as a toast only, with no
 * dialog. Building the screen again shows the saved toggle states.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.syvito.clients")
public class CCSettingsTest
{
	@Test
	public void breakingNewsFollowsTheToggles() throws Exception
	{
		// the app starts offline, so the breaking story comes with a later poll
		CCApp.start();
		// A port is taken free and then closed, so the proxy set on it refuses every connection
		// while the top list starts.
		String proxyPort = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		ActivityController<ActivityTopList> top = Robolectric.buildActivity(ActivityTopList.class).setup();
		CCApp.pass(0);
		// Restores the proxy port so the later poll can reach the server.
		System.setProperty("http.proxyPort", proxyPort);

		StartApp.tap((ListView) top.get().findViewById(R.id.list), "Settings");
		Intent intent = StartApp.started(top.get());
		// The top list is paused and stopped before the settings screen opens.
		top.pause().stop();
		ActivityCCSettings settings = Robolectric.buildActivity(ActivityCCSettings.class, intent).setup().get();
		assertEquals("Settings", settings.uiNavTitle.getText().toString());
		// Both toggles start on; the click turns notifications off and leaves alerts on.
		assertTrue(settings.uiNotificationsToggleButton.isChecked());
		assertTrue(settings.uiAlertsToggleButton.isChecked());
		settings.uiNotificationsToggleButton.performClick();

		// a minute on, the story is in: no dialog, only the alert toast
		CCApp.pass(60);
		// The alert toast still appears, but no dialog is shown.
		assertTrue(ShadowToast.showedToast("Storm warning for the coast/gdr-1002"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the next visit shows what was chosen
		settings = Robolectric.buildActivity(ActivityCCSettings.class, intent).setup().get();
		assertFalse(settings.uiNotificationsToggleButton.isChecked());
		assertTrue(settings.uiAlertsToggleButton.isChecked());
	}
}
