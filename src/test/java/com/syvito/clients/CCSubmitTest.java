/*
 * Robolectric tests of the Reflector's Submit a Tip form. openSubmit opens the form from the top
 * list. submit fills name, e-mail and tip, presses Submit and returns the latest dialog. agree
 * checks that this dialog is the terms dialog, presses its positive button, lets the clock pass
 * and returns the outcome dialog. The tests read the posted tip back from the paper's server,
 * check each validation message in turn, open the terms page and check the error reported when the
 * connection fails.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CCSubmitTest
{
	private ActivityCCSubmit openSubmit() throws Exception
	{
		ActivityTopList top = CCApp.startTopList();
		StartApp.tap((ListView) top.findViewById(R.id.list), "Submit a Tip");
		return StartApp.follow(top, ActivityCCSubmit.class);
	}

	/** Fills the form and presses Submit; returns the dialog that answers. */
	private static AlertDialog submit(ActivityCCSubmit form, String name, String email, String tip)
	{
		form.uiNameEditText.setText(name);
		form.uiEmailEditText.setText(email);
		form.uiNewsEditText.setText(tip);
		form.uiSubmitButton.performClick();
		// No clock step here: the validation and terms dialogs are read straight after the click.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	/** Agrees to the terms, and returns the dialog that reports the outcome. */
	private static AlertDialog agree(ActivityCCSubmit form, AlertDialog terms) throws Exception
	{
		// The dialog passed in must be the terms dialog; a validation message fails here.
		assertEquals("Terms & Conditions", shadowOf(terms).getTitle());
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CCApp.pass(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tipIsPostedToThePaperOnceTheTermsAreAgreedTo() throws Exception
	{
		ActivityCCSubmit form = openSubmit();
		assertEquals("Submit News Tip", form.uiNavTitle.getText().toString());
		AlertDialog thanks = agree(form, submit(form, "Sam Source", "sam@example.com", "A whale in the harbour"));
		assertEquals("Thank You", shadowOf(thanks).getTitle());

		// The delimiter \A makes the scanner return the whole response as one token, a JSON array
		// of the tips posted for pub=gdr.
		JSONArray tips = new JSONArray(new Scanner(new URL("http://dev.news-one.example/app/newstip.php?pub=gdr").openStream()).useDelimiter("\\A").next());
		// Exactly one tip, so the form posted once.
		assertEquals(1, tips.length());
		JSONObject tip = tips.getJSONObject(0);
		assertEquals("A whale in the harbour", tip.getString("tip"));
		assertEquals("Sam Source", tip.getString("name"));
		assertEquals("sam@example.com", tip.getString("email"));

		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CCApp.pass(0);
		assertTrue(form.isFinishing());
		// the next tip starts with the sender's name and e-mail
		form = Robolectric.buildActivity(ActivityCCSubmit.class).setup().get();
		assertEquals("Sam Source", form.uiNameEditText.getText().toString());
		assertEquals("sam@example.com", form.uiEmailEditText.getText().toString());
	}

	@Test
	public void formNeedsEveryFieldAndAnEMailAddress() throws Exception
	{
		ActivityCCSubmit form = openSubmit();
		// Checks run in order: name, e-mail, tip, then e-mail format. "sam@example" has no dot
		// after the @ and is rejected.
		assertEquals("Your Name required", message(submit(form, "", "sam@example.com", "tip")));
		assertEquals("Your E-Mail required", message(submit(form, "Sam", "", "tip")));
		assertEquals("News Tip required", message(submit(form, "Sam", "sam@example.com", "")));
		assertEquals("Invalid e-mail", message(submit(form, "Sam", "sam@example", "tip")));
		// A valid form gets the terms dialog, whose message is the agreement line.
		assertEquals("I agree to the terms & conditions", message(submit(form, "Sam", "sam.source@mail.example.com", "tip")));
	}

	@Test
	public void reviewShowsTheTerms() throws Exception
	{
		ActivityCCSubmit form = openSubmit();
		// The agreement file is written after the form opens and before Review is pressed.
		CCApp.write("l/welcome/agreement.html", "<p>Tips may be published.</p>");
		// The neutral button is Review, which opens the terms screen.
		submit(form, "Sam", "sam@example.com", "tip").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		CCApp.pass(0);
		ActivityCCTerms terms = StartApp.follow(form, ActivityCCTerms.class);
		assertEquals("Terms & Conditions", terms.uiNavTitle.getText().toString());
		// The terms page loads from the destination's bundle path where CCApp.write put it.
		assertTrue(shadowOf(terms.uiWebView).getLastLoadedUrl().endsWith("/bundle/D/ccreflector/l/welcome/agreement.html"));
	}

	@Test
	public void tipThatCannotBeSentIsReportedAsAnError() throws Exception
	{
		ActivityCCSubmit form = openSubmit();
		String proxyPort = System.getProperty("http.proxyPort");
		// A port is taken free and then closed, so the post is refused.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try
		{
			AlertDialog outcome = agree(form, submit(form, "Sam", "sam@example.com", "tip"));
			assertEquals("Error", shadowOf(outcome).getTitle());
			// The Error dialog's message names the ConnectException.
			assertTrue(message(outcome), message(outcome).contains("ConnectException"));
		}
		finally
		{
			// Runs even if an assertion fails, so later tests keep the original proxy port.
			System.setProperty("http.proxyPort", proxyPort);
		}
	}
}
