/*
 * One Robolectric test that follows a Keys News story from the cckeynews top list. It checks the
 * page before login for authors, image, caption and the paper's note, then logs in through
 * CCLoginTest.logIn. It makes three attempts in turn and confirms the success dialog. Back on the
 * story screen, it checks that the whole story is shown.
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Keys paper builds its story page in code, shows a paid story's summary to readers not logged
 * in, and logs its readers in over https.
 */
@RunWith(RobolectricTestRunner.class)
public class CCKeysTest
{
	@Test
	public void paidStoryShowsItsSummaryImagesAndTheHeraldNoteUntilTheReaderLogsInOverHttps() throws Exception
	{
		// Uses the cckeynews destination, with the same tabs and article template as the
		// Reflector.
		ActivityTopList top = CCApp.startTopList("cckeynews");
		StartApp.tap((ListView) top.findViewById(R.id.list), "Keys News");
		ActivityCCFeed feed = StartApp.follow(top, ActivityCCFeed.class);
		StartApp.tap((ListView) feed.findViewById(R.id.list), "Bridge repairs start Monday");
		ActivityCCArticle article = StartApp.follow(feed, ActivityCCArticle.class);
		CCApp.pass(1);

		String page = shadowOf(article.uiWebView).getLastLoadDataWithBaseURL().data;
		// The authors appear in a div, not in the template's <p>, so this page is built by the
		// paper's own code.
		assertTrue(page, page.contains("<h1>Bridge repairs start Monday</h1>\n<div class='authors'>\nEve Keys\n</div>"));
		// Image and caption are matched exactly, including the newline and twelve spaces of
		// indentation.
		assertTrue(page, page.contains("<img src='http://d.images.example/t/norvetro2015/5b1f0c3e9a7d4e2f8c6b1a0d9e8f7a61' />\n"
				+ "            <div class='caption'>The old bridge</div>"));
		// The summary stops here and the paper's note follows, so the next paragraph is absent.
		assertTrue(page, page.contains("Lanes close for six weeks.<p><b style='color: red'>For the complete article, please pick up a copy of Harbor Town Herald."));
		assertFalse(page, page.contains("Detours are signed."));

		article.uiActionLoginButton.performClick();
		ActivityCCLogin login = StartApp.follow(article, ActivityCCLogin.class);
		// The empty password is rejected first, then the wrong one, and the third attempt
		// succeeds.
		assertEquals("Password required", CCLoginTest.logIn(login, "conch@example.com", ""));
		assertEquals("Bad User ID or Password", CCLoginTest.logIn(login, "conch@example.com", "sunset8"));
		assertEquals("Logged In", CCLoginTest.logIn(login, "conch@example.com", "sunset9"));
		// Confirming the success dialog is what finishes the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CCApp.pass(0);
		assertTrue(login.isFinishing());

		// Coming back re-renders the story, now whole and without the note.
		StartApp.comeBackTo(article);
		page = shadowOf(article.uiWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<p>Lanes close for six weeks.</p><p>Detours are signed.</p>"));
		assertFalse(page, page.contains("Harbor Town Herald"));
	}
}
