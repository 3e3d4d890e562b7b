package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Keys paper builds its story page in code, shows a paid story's summary to readers not logged
 * in, and logs its readers in over https.
 */
@RunWith(RobolectricTestRunner.class)
public class CCKeysTest
{
	private static ActivityController<ActivityCCArticle> openPaidStory() throws Exception
	{
		ActivityTopList top = CCApp.startTopList("cckeynews");
		Intent intent = CCApp.tap(top, (ListView) top.findViewById(R.id.list), "Keys News");
		ActivityCCFeed feed = Robolectric.buildActivity(ActivityCCFeed.class, intent).setup().get();
		intent = CCApp.tap(feed, (ListView) feed.findViewById(R.id.list), "Bridge repairs start Monday");
		ActivityController<ActivityCCArticle> article = Robolectric.buildActivity(ActivityCCArticle.class, intent).setup();
		CCApp.pass(1);
		return article;
	}

	@Test
	public void paidStoryShowsItsSummaryImagesAndTheHeraldNote() throws Exception
	{
		ActivityCCArticle article = openPaidStory().get();

		String page = shadowOf(article.uiWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h1>Bridge repairs start Monday</h1>\n<div class='authors'>\nEve Keys\n</div>"));
		assertTrue(page, page.contains("<img src='http://d.images.example/t/norvetro2015/5b1f0c3e9a7d4e2f8c6b1a0d9e8f7a61' />\n"
				+ "            <div class='caption'>The old bridge</div>"));
		assertTrue(page, page.contains("Lanes close for six weeks.<p><b style='color: red'>For the complete article, please pick up a copy of Harbor Town Herald."));
		assertFalse(page, page.contains("Detours are signed."));
	}

	@Test
	public void paidStoryLoginOverHttpsShowsTheWholeStory() throws Exception
	{
		ActivityController<ActivityCCArticle> article = openPaidStory();
		article.get().uiActionLoginButton.performClick();
		Intent intent = shadowOf(article.get()).getNextStartedActivity();
		article.pause();
		ActivityCCLogin login = Robolectric.buildActivity(ActivityCCLogin.class, intent).setup().get();
		assertEquals("Password required", CCLoginTest.logIn(login, "conch@example.com", ""));
		assertEquals("Bad User ID or Password", CCLoginTest.logIn(login, "conch@example.com", "sunset8"));
		assertEquals("Logged In", CCLoginTest.logIn(login, "conch@example.com", "sunset9"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CCApp.pass(0);
		assertTrue(login.isFinishing());

		article.resume();
		String page = shadowOf(article.get().uiWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<p>Lanes close for six weeks.</p><p>Detours are signed.</p>"));
		assertFalse(page, page.contains("Harbor Town Herald"));
		// the login provider is the process's singleton: the class's other test starts logged out
		CCLoginProvider.instance().logout();
	}
}
