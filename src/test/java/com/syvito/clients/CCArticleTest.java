/*
 * Robolectric tests of the Reflector's story list and story page. openLocalNews starts the top
 * list and opens the Local News feed, storing both screens in fields. openStory opens a story from
 * that feed, so it must be called after openLocalNews. page returns the HTML the story screen last
 * loaded. The tests check date-grouped rows, paid-story locks, teasers for readers not logged in,
 * sharing, and the full story after logging in.
 */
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

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCArticleTest
{
	/**
	 * Set by openLocalNews; openStory reads feed, so openLocalNews must run first.
	 */
	private ActivityTopList top;
	private ActivityCCFeed feed;

	/** The Local News tab's story list. */
	private ListView openLocalNews() throws Exception
	{
		top = CCApp.startTopList();
		StartApp.tap((ListView) top.findViewById(R.id.list), "Local News");
		feed = StartApp.follow(top, ActivityCCFeed.class);
		return feed.findViewById(R.id.list);
	}

	private ActivityCCArticle openStory(String title) throws Exception
	{
		StartApp.tap((ListView) feed.findViewById(R.id.list), title);
		ActivityCCArticle article = StartApp.follow(feed, ActivityCCArticle.class);
		// One second passes on the clock before the page is read.
		CCApp.pass(1);
		return article;
	}

	private static String page(ActivityCCArticle article)
	{
		// Story screens load their page with a base URL, so this reads loadDataWithBaseURL and not
		// loadData.
		return shadowOf(article.uiWebView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void feedTabListsItsStoriesNewestFirstUnderDateHeadersWithALockOnPaidOnes() throws Exception
	{
		// Fixing the zone to UTC keeps the date headers ("Tuesday 14 January 2025") the same on
		// any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Needed before CCApp.write, which builds its path from the configured destination ID.
		CCApp.start();
		// An 8 by 8 PNG written as the lock image that paid rows show.
		Bitmap lock = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		lock.compress(Bitmap.CompressFormat.PNG, 100, png);
		CCApp.write("l/media/locked.png", png.toByteArray());

		ListView list = openLocalNews();
		assertEquals("Local News", feed.uiNavTitle.getText().toString());
		// Each row joins its date header and title with " | ", newest first.
		assertEquals(Arrays.asList("Tuesday 14 January 2025 | Council approves new library",
				"Monday 13 January 2025 | Harbour festival this weekend"), StartApp.rows(list));
		// Rows are built straight from the adapter, so their arrow views can be checked without
		// relying on what is laid out.
		View paid = list.getAdapter().getView(0, null, list).findViewById(R.id.arrow);
		View free = list.getAdapter().getView(1, null, list).findViewById(R.id.arrow);
		assertEquals(View.VISIBLE, paid.getVisibility());
		assertNotNull(((ImageView) paid).getDrawable());
		// A free story's arrow is GONE, so it takes no space in its row.
		assertEquals(View.GONE, free.getVisibility());
	}

	@Test
	public void storyShowsWholeWhenFreeOrLoggedInAndATeaserWithTheNoteOtherwise() throws Exception
	{
		openLocalNews();
		ActivityCCArticle free = openStory("Harbour festival this weekend");
		assertTrue(page(free).contains("<h1>Harbour festival this weekend</h1>"));
		assertTrue(page(free).contains("<p>Boats, music and food on the quay.</p><p>Entry is free.</p>"));
		assertFalse(page(free).contains("Morning Ledger"));

		// a paid story: its first four paragraphs, then the paper's note, and a Login button
		ActivityCCArticle paid = openStory("Council approves new library");
		String teaser = page(paid);
		assertTrue(teaser.contains("<p>Ann Writer</p>"));
		// The teaser ends after the paid story's fourth paragraph, and the paper's note follows in
		// bold red.
		assertTrue(teaser.contains("<p>Parking is added.</p><p><b style='color: red'>For the complete article, please pick up a copy of Morning Ledger."));
		assertFalse(teaser.contains("More to come."));
		assertTrue(paid.uiActionLoginButton.isShown());
		paid.uiActionShareButton.performClick();
		// Share starts a chooser whose EXTRA_INTENT carries the text: the story title and the site
		// address plus news/ and the story ID.
		Intent share = StartApp.started(paid).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I read 'Council approves new library': http://www.news-one.example/news/gdr-1001", share.getStringExtra(Intent.EXTRA_TEXT));

		// Login opens the login screen; back on the story after logging in, it shows whole
		paid.uiActionLoginButton.performClick();
		ActivityCCLogin login = StartApp.follow(paid, ActivityCCLogin.class);
		login.uiUserIDEditText.setText("reader@example.com");
		login.uiPasswordEditText.setText("harbour7");
		login.uiLoginButton.performClick();
		// The clock passes after logging in and again after returning, so the story screen can
		// render the whole story.
		CCApp.pass(0);
		StartApp.comeBackTo(paid);
		CCApp.pass(0);
		assertTrue(page(paid).contains("<p>Parking is added.</p><p>More to come.</p>"));
		assertFalse(page(paid).contains("Morning Ledger"));
		// Once logged in, the Login button is GONE.
		assertEquals(View.GONE, paid.uiActionLoginButton.getVisibility());
	}
}
