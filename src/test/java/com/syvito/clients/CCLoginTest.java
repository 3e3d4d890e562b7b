/*
 * Robolectric tests of the Reflector's subscriber login screen. openLogin opens it from the top
 * list. logIn fills both fields, presses Login, lets the clock pass and returns the message of the
 * latest alert dialog; CCKeysTest uses it too. The tests cover a successful login, the stored user
 * and Logout on the next visit, and the message for each kind of failed login.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login against the stand-in's circulation server (the Keys paper's https login is in CCKeysTest). */
@RunWith(RobolectricTestRunner.class)
public class CCLoginTest
{
	private ActivityCCLogin openLogin() throws Exception
	{
		ActivityTopList top = CCApp.startTopList();
		StartApp.tap((ListView) top.findViewById(R.id.list), "Subscriber Login");
		return StartApp.follow(top, ActivityCCLogin.class);
	}

	/**
	 * Reads the latest dialog, so each call is expected to raise a new one.
	 */
	static String logIn(ActivityCCLogin login, String user, String password) throws Exception
	{
		login.uiUserIDEditText.setText(user);
		login.uiPasswordEditText.setText(password);
		login.uiLoginButton.performClick();
		CCApp.pass(0);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void subscriberLogsInFromTheLoginTabAndOutAgain() throws Exception
	{
		ActivityCCLogin login = openLogin();
		// The screen is titled "Login", although its tab is called "Subscriber Login".
		assertEquals("Login", login.uiNavTitle.getText().toString());
		assertEquals("Logged In", logIn(login, "reader@example.com", "harbour7"));
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Success", shadowOf(success).getTitle());
		// Pressing OK on the Success dialog finishes the login screen.
		success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CCApp.pass(0);
		assertTrue(login.isFinishing());

		// the next visit shows the stored user and offers Logout
		login = Robolectric.buildActivity(ActivityCCLogin.class).setup().get();
		assertEquals("reader@example.com", login.uiUserIDEditText.getText().toString());
		// Login and Logout are never shown together: whichever applies is visible and the other is
		// hidden.
		assertTrue(login.uiLogoutButton.isShown());
		assertFalse(login.uiLoginButton.isShown());
		login.uiLogoutButton.performClick();
		CCApp.pass(0);
		assertTrue(login.uiLoginButton.isShown());
		assertFalse(login.uiLogoutButton.isShown());
	}

	@Test
	public void failedLoginsSayWhy() throws Exception
	{
		ActivityCCLogin login = openLogin();
		// Checks run in this order: empty user ID, empty password, wrong password, then a known
		// user with no active subscription.
		assertEquals("User ID required", logIn(login, "", "harbour7"));
		assertEquals("Password required", logIn(login, "reader@example.com", ""));
		assertEquals("Bad User ID or Password", logIn(login, "reader@example.com", "harbour8"));
		assertEquals("Not an active subscriber", logIn(login, "lapsed@example.com", "oldtimes"));
		// After every failure the Login button is still offered.
		assertTrue(login.uiLoginButton.isShown());
	}
}
