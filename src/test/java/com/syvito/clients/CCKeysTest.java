package com.syvito.clients;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Keys paper builds its story page in code, and shows a paid story's summary to readers not logged in. */
@RunWith(RobolectricTestRunner.class)
public class CCKeysTest
{
	@Test
	public void paidStoryShowsItsSummaryImagesAndTheHeraldNote() throws Exception
	{
		ActivityTopList top = CCApp.startTopList("cckeynews");
		StartApp.tap((ListView) top.findViewById(R.id.list), "Keys News");
		ActivityCCFeed feed = StartApp.follow(top, ActivityCCFeed.class);
		StartApp.tap((ListView) feed.findViewById(R.id.list), "Bridge repairs start Monday");
		ActivityCCArticle article = StartApp.follow(feed, ActivityCCArticle.class);
		CCApp.pass(1);

		String page = shadowOf(article.uiWebView).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h1>Bridge repairs start Monday</h1>\n<div class='authors'>\nEve Keys\n</div>"));
		assertTrue(page, page.contains("<img src='http://d.images.example/t/norvetro2015/5b1f0c3e9a7d4e2f8c6b1a0d9e8f7a61' />\n"
				+ "            <div class='caption'>The old bridge</div>"));
		assertTrue(page, page.contains("Lanes close for six weeks.<p><b style='color: red'>For the complete article, please pick up a copy of Harbor Town Herald."));
		assertFalse(page, page.contains("Detours are signed."));
	}
}
