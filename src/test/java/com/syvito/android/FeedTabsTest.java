/*
 * Checks the tabs whose rows come from downloaded feeds: a news feed, a video channel's uploads
 * feed or plain channel link, and a radio playlist. The setup starts the home and then advances
 * the main looper by one second, because a feed tab is listed only after its feed has been read.
 * The tests tap rows, follow the screens that open, and check the started intents. For the
 * playlist, they check the state of the media player the app creates, as seen through
 * Robolectric's ShadowMediaPlayer.
 */
package com.syvito.android;

import static com.syvito.StartApp.follow;
import static com.syvito.android.GenericHost.rows;
import static com.syvito.android.GenericHost.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The tabs of a generic destination that read the stand-in servers: news feed, YouTube channel, radio playlist. */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest
{
	/**
	 * The two YouTubeTab entries differ in shape: the one with a feed lists videos in the app, and
	 * the one with only a url just opens that url.
	 */
	static final String TABS = "[{\"id\":\"FeedTab\",\"title\":\"Island News\",\"feed\":\"http://feeds.guide-news.example/norvetro2015/news.rss\"},"
		+ "{\"id\":\"FeedTab\",\"title\":\"Old News\",\"feed\":\"http://feeds.guide-news.example/norvetro2015/gone.rss\"},"
		+ "{\"id\":\"YouTubeTab\",\"title\":\"Island Videos\",\"feed\":\"http://gdata.youtube.example/feeds/base/users/norvetro2015/uploads?alt=atom&v=2\"},"
		+ "{\"id\":\"YouTubeTab\",\"title\":\"Our Channel\",\"url\":\"http://www.youtube.com/user/resort\"},"
		+ "{\"id\":\"PlaylistTab\",\"title\":\"Island FM\",\"url\":\"http://radio.guide-audio.example/norvetro2015/island-fm.pls\"}]";

	/**
	 * Reassigned in the YouTube test when the home is opened a second time.
	 */
	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		// Installs the config and opens the home in one step.
		top = GenericHost.start(TABS, "");
		// the home lists a feed tab once its feed is read, at its next one-second tick
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void homeListsTheFeedTabsWhoseFeedsWereRead() throws Exception
	{
		// The tabs without a feed key, Our Channel and Island FM, are listed straight away.
		assertEquals("the old feed is gone from the server", asList("Island News", "Island Videos", "Our Channel", "Island FM"), rows(top));
	}

	@Test
	public void feedTabListsTheNewsNewestFirstAndOpensAnItem() throws Exception
	{
		tapRow(top, "Island News");
		ActivityFeedList news = follow(top, ActivityFeedList.class);
		// Rows are "title | description", with the newest item first.
		assertEquals(asList("New ferry timetable | Extra morning sailings from February.",
			"Reef walk reopens | The reef walk is open again after repairs."), rows(news));
		tapRow(news, "Reef walk reopens");
		// Tapping an item opens its link outside the app through a VIEW intent.
		Intent page = shadowOf((Activity) news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://feeds.guide-news.example/norvetro2015/news-21.html", page.getDataString());
	}

	@Test
	public void youTubeTabListsTheChannelsVideosOrOpensTheChannel() throws Exception
	{
		tapRow(top, "Island Videos");
		ActivityYouTubeList videos = follow(top, ActivityYouTubeList.class);
		// containsAll only requires these two titles to be among the rows; the list is printed if
		// they are missing.
		assertTrue(rows(videos).toString(), rows(videos).containsAll(asList("Bushwalk to the summit", "Snorkelling the fringing reef")));
		tapRow(videos, "Bushwalk to the summit");
		Intent video = shadowOf((Activity) videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The video's link from the feed is passed on unchanged, query parameters included.
		assertEquals("http://www.youtube.com/watch?v=d4e5f6&feature=youtube_gdata", video.getDataString());

		tapRow(top, "Our Channel");
		// A channel tab with a url opens no list; the home starts the VIEW intent itself.
		Intent channel = shadowOf((Activity) top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, channel.getAction());
		assertEquals("http://www.youtube.com/user/resort", channel.getDataString());

		// Back leaves the app; started again in the same process, the home downloads the feed again
		top.onBackPressed();
		// Takes the old home through pause, stop and destroy, as leaving the app would, before
		// openHome replaces GenericHost.home with a new controller.
		GenericHost.home.pause().stop().destroy();
		top = GenericHost.openHome();
		// The same one-second tick again, so the feed is read before the row is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tapRow(top, "Island Videos");
		// After the restart the rows must be exactly the feed's two videos.
		assertEquals(asList("Bushwalk to the summit", "Snorkelling the fringing reef"), rows(follow(top, ActivityYouTubeList.class)));
	}

	@Test
	public void playlistTabStartsTheStreamItNamesAndStopsItOnTheNextTap() throws Exception
	{
		// The stream the playlist file names; it is not the playlist URL itself.
		String stream = "http://radio.guide-audio.example/norvetro2015/island-fm/live.mp3";
		// Registers media info for the stream before the tap, so the shadow player knows the data
		// source the app sets.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo());
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each MediaPlayer as it is created, so the test can reach the one the tab builds.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		tapRow(top, "Island FM");
		assertEquals(DataSource.toDataSource(stream), shadowOf(players.get(0)).getDataSource());
		// The player must already be playing right after the first tap.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

		tapRow(top, "Island FM");
		assertEquals("stopped and released", ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// The second tap only stops the existing player and creates no new one.
		assertEquals(1, players.size());
	}
}
