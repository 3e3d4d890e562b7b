package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CCArticleTest
{
	private ActivityTopList top;
	private ActivityCCFeed feed;

	/** The Local News tab's story list. */
	private ListView openLocalNews() throws Exception
	{
		top = CCApp.startTopList();
		Intent intent = CCApp.tap(top, (ListView) top.findViewById(R.id.list), "Local News");
		feed = Robolectric.buildActivity(ActivityCCFeed.class, intent).setup().get();
		return feed.findViewById(R.id.list);
	}

	private ActivityController<ActivityCCArticle> openStory(String title) throws Exception
	{
		Intent intent = CCApp.tap(feed, (ListView) feed.findViewById(R.id.list), title);
		ActivityController<ActivityCCArticle> article = Robolectric.buildActivity(ActivityCCArticle.class, intent).setup();
		CCApp.pass(1);
		return article;
	}

	private static String page(ActivityCCArticle article)
	{
		return shadowOf(article.uiWebView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void feedTabListsItsStoriesNewestFirstUnderDateHeadersWithALockOnPaidOnes() throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		CCApp.start();
		Bitmap lock = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		lock.compress(Bitmap.CompressFormat.PNG, 100, png);
		CCApp.write("l/media/locked.png", png.toByteArray());

		ListView list = openLocalNews();
		assertEquals("Local News", feed.uiNavTitle.getText().toString());
		assertEquals(Arrays.asList("Tuesday 14 January 2025 | Council approves new library",
				"Monday 13 January 2025 | Harbour festival this weekend"), CCApp.rows(list));
		View paid = list.getAdapter().getView(0, null, list).findViewById(R.id.arrow);
		View free = list.getAdapter().getView(1, null, list).findViewById(R.id.arrow);
		assertEquals(View.VISIBLE, paid.getVisibility());
		assertNotNull(((ImageView) paid).getDrawable());
		assertEquals(View.GONE, free.getVisibility());
	}

	@Test
	public void storyShowsWholeWhenFreeOrLoggedInAndATeaserWithTheNoteOtherwise() throws Exception
	{
		openLocalNews();
		ActivityCCArticle free = openStory("Harbour festival this weekend").get();
		assertTrue(page(free).contains("<h1>Harbour festival this weekend</h1>"));
		assertTrue(page(free).contains("<p>Boats, music and food on the quay.</p><p>Entry is free.</p>"));
		assertFalse(page(free).contains("Morning Ledger"));

		// a paid story: its first four paragraphs, then the paper's note, and a Login button
		ActivityController<ActivityCCArticle> paid = openStory("Council approves new library");
		String teaser = page(paid.get());
		assertTrue(teaser.contains("<p>Ann Writer</p>"));
		assertTrue(teaser.contains("<p>Parking is added.</p><p><b style='color: red'>For the complete article, please pick up a copy of Morning Ledger."));
		assertFalse(teaser.contains("More to come."));
		assertTrue(paid.get().uiActionLoginButton.isShown());

		// Login opens the login screen; back on the story after logging in, it shows whole
		paid.get().uiActionLoginButton.performClick();
		Intent intent = shadowOf(paid.get()).getNextStartedActivity();
		ActivityCCLogin login = Robolectric.buildActivity(ActivityCCLogin.class, intent).setup().get();
		login.uiUserIDEditText.setText("reader@example.com");
		login.uiPasswordEditText.setText("harbour7");
		login.uiLoginButton.performClick();
		CCApp.pass(0);
		assertEquals("Logged In", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		paid.pause().resume();
		CCApp.pass(0);
		assertTrue(page(paid.get()).contains("<p>Parking is added.</p><p>More to come.</p>"));
		assertFalse(page(paid.get()).contains("Morning Ledger"));
		assertEquals(View.GONE, paid.get().uiActionLoginButton.getVisibility());
	}

	@Test
	public void shareOffersTheStoryTitleAndLink() throws Exception
	{
		openLocalNews();
		ActivityCCArticle article = openStory("Council approves new library").get();
		article.uiActionShareButton.performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("I read 'Council approves new library': http://www.news-one.example/news/gdr-1001",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
