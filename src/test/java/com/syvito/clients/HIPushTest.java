/*
 * Delivers push messages through MyFirebaseMessagingService while the home screen is open and
 * reads back the dialog each one raises. receive compares the count of shown dialogs before and
 * after delivery, so a message that raises nothing gives null. message builds the data map the
 * service reads.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.syvito.StartApp;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A push message reaches the open home as a dialog with its title and text; "Show More" opens its
 * link ("u") in the app's web screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HIPushTest
{
	/**
	 * Counts the shown dialogs first, delivers the message, then settles and idles the main looper
	 * for 10 ms so that any dialog is shown. It returns the newest dialog only when the count
	 * grew, otherwise null.
	 */
	static AlertDialog receive(ActivityHIHome2019 home, Map<String, String> data, RemoteMessage.Notification notification) throws Exception
	{
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, null, notification));
		StartApp.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return ShadowDialog.getShownDialogs().size() > shown ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
	}

	/**
	 * "message" is the text, "t" the title, and "u" the link, which is left out when url is null.
	 */
	static Map<String, String> message(String text, String url)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("message", text);
		data.put("t", "Resort News");
		if (url != null) data.put("u", url);
		return data;
	}

	@Test
	public void aPushMessageShowsOnTheHomeAndShowMoreOpensItsLink() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		AlertDialog dialog = receive(home, message("The lagoon pool reopens today", "http://www.resort.example/news/pool"), null);

		assertTrue(dialog.isShowing());
		assertEquals("Resort News", shadowOf(dialog).getTitle().toString());
		assertEquals("The lagoon pool reopens today", shadowOf(dialog).getMessage().toString());
		assertEquals("Show More", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Delivering the same message a second time raises no new dialog.
		assertNull("a repeat shows nothing", receive(home, message("The lagoon pool reopens today", "http://www.resort.example/news/pool"), null));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the main looper so the web screen that Show More starts is there for follow.
		shadowOf(Looper.getMainLooper()).idle();
		ActivityExternalWeb page = StartApp.follow(home, ActivityExternalWeb.class);
		assertEquals("http://www.resort.example/news/pool", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
