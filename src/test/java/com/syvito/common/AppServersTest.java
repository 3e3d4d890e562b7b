/*
 * Robolectric tests that start the app, make it call one server each and check the outcome. Each
 * test triggers the app's own request, through a registration intent, a tab built from JSON or a
 * provider, then calls await, which idles the main looper until a condition holds or 20 seconds
 * pass. Results are checked on the app's objects, on the WebView or media player shadows, or by
 * reading back what the server kept with get. The two CC tests switch the config's destinationID
 * to a CC paper and restore norvetro2015 in finally.
 */
package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityYouTubeList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.ItemYouTube;
import com.syvito.android.R;
import com.syvito.android.TabFeed;
import com.syvito.clients.ActivityCCArticle;
import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedItem;
import com.syvito.clients.CCFeedProvider;
import com.syvito.clients.CCLoginProvider;
import com.syvito.clients.CCSubmitProvider;
import com.syvito.clients.TabCCFeed;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jsonx.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's own requests to each host it names reach the stand-in server (stubs/server) through
 * the proxy setting, and the app keeps what the answers say. The app is started as Android does
 * (StartApp.launch); like StartApp these tests run with native graphics, so they share its sandbox
 * and its started app, not the data-layer tests' TestDAB.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppServersTest {

	@Test
	public void pushRegistrationIsKeptByTheRegistrationServer() throws Exception {
		StartApp.launch();
		((DAB) AbstractDAB.instance).onPostPushRegistrationId(new Intent().putExtra(PostHelper.IKEY_VALUE_STRING, "token-7"));
		// await does not fail on a timeout; the assertion after it is what reports a request that
		// never arrived.
		await(() -> get("http://norvetro2015.guideserver.example/user/").contains("\"pushToken\":\"token-7\""));
		// Checks that the token and the destination id are stored side by side, in that order, not
		// only that the token arrived.
		assertTrue(get("http://norvetro2015.guideserver.example/user/").contains("\"pushToken\":\"token-7\",\"destination_id\":\"norvetro2015\""));
	}

	@Test
	public void feedAndYouTubeTabsListTheItemsOfTheirFeeds() throws Exception {
		Activity home = StartApp.launch();
		// The cast to TabFeed relies on the FeedTab id choosing that tab class.
		final TabFeed feed = (TabFeed) AbstractTab.createTab(new JSONObject(
			"{\"id\":\"FeedTab\",\"title\":\"News\",\"feed\":\"http://feeds.guide-news.example/norvetro2015/news.rss\"}"));
		final AbstractTab videos = AbstractTab.createTab(new JSONObject(
			"{\"id\":\"YouTubeTab\",\"title\":\"Videos\",\"feed\":\"http://gdata.youtube.example/feeds/base/users/norvetro2015/uploads?alt=atom&v=2\"}"));
		// Both feeds load at once; waiting on the pair keeps either from being read before its
		// items are in.
		await(() -> feed.isOK() && videos.isOK());

		assertEquals("New ferry timetable", feed.getItems().get(0).getTitle());
		assertEquals("The reef walk is open again after repairs.", feed.getItems().get(1).getSummary());
		videos.startActivity(home);
		// Robolectric only records the intent that startActivity asks for, so the test builds the
		// list activity from that intent itself.
		Activity list = Robolectric.buildActivity(ActivityYouTubeList.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("http://www.youtube.com/watch?v=d4e5f6&feature=youtube_gdata", ((ItemYouTube) rows.getAdapter().getItem(0)).getYouTubeURL());
	}

	@Test
	public void ccBreakingAndArticleFeedsAreReadAndAnArticleShowsItsContentFeed() throws Exception {
		Activity home = StartApp.launch();
		// Switches the running app to a CC paper's config; finally puts it back even when an
		// assertion fails.
		App.instanceApp.getD().put("destinationID", "ccreflector");		// a CC newspaper's config
		try {
			// The providers are first obtained with the activity; the wait below polls both until
			// each has items.
			CCBreakingProvider.instance(home);
			CCFeedProvider.instance(home);
			await(() -> !CCBreakingProvider.instance().getItems().isEmpty() && !CCFeedProvider.instance().getItems().isEmpty());

			assertEquals(1, CCBreakingProvider.instance().getItems().size());
			assertEquals("Storm warning for the coast", CCBreakingProvider.instance().getItems().get(0).getTitle());
			assertEquals(Arrays.asList("Local News", "Weather"), CCFeedProvider.instance().getCategories());
			// Index 1: the library story is the second item of the article feed.
			CCFeedItem library = CCFeedProvider.instance().getItems().get(1);
			assertEquals("Council approves new library", library.getTitle());

			// the paper's article template, as its bundle would ship it
			File template = new File(DAB.instance.getOriginalDir(), DAB.instance.getPackageVersionCode() + "/bundle/D/ccreflector/l/data/content.html.djolt");
			// mkdirs creates any missing folders of the bundle path, which is keyed by the package
			// version code, before the write.
			template.getParentFile().mkdirs();
			// The template prints the item's title and then its content unescaped, through the
			// safe filter.
			DABIO.writeToFile(template.getPath(), "<h1>{{ item.title }}</h1>{{ item.content|safe }}");
			TabCCFeed tab = (TabCCFeed) AbstractTab.createTab(new JSONObject("{\"id\":\"CCFeed\",\"title\":\"News\"}"));
			tab.setFeedItem(library);
			// The article screen is built only after the tab holds the library item and is the
			// current tab.
			tab.makeCurrentTab();
			final WebView page = Robolectric.buildActivity(ActivityCCArticle.class).setup().get().uiWebView;
			// Waits until the loaded page holds "Parking", a word of the article body.
			await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Parking"));

			String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
			// The body keeps its paragraphs up to a notice to pick up a copy of the paper, and the
			// text after that point, "More to come.", is left out.
			assertTrue(html, html.contains("<p>Parking is added.</p><p><b style='color: red'>For the complete article, please pick up a copy of Morning Ledger."));
			assertFalse(html, html.contains("More to come."));
		} finally {
			App.instanceApp.getD().put("destinationID", "norvetro2015");
		}
	}

	@Test
	public void ccSubscriberLogsInAndANewsTipIsKeptBySubmitServer() throws Exception {
		StartApp.launch();
		App.instanceApp.getD().put("destinationID", "ccreflector");
		try {
			final CCLoginProvider login = CCLoginProvider.instance();
			login.setUserID("reader@example.com");
			login.setPassword("harbour7");
			login.requestLogin();
			// Polls loginConfirmed through a method reference until the login answer is in.
			await(login::loginConfirmed);
			assertNull(login.getError());
			assertTrue(login.isLoggedIn());

			CCSubmitProvider.instance().requestSubmit("Ann", "ann@example.com", "A whale in the bay");
			// The submit's outcome arrives as a broadcast whose notification extra is
			// CCSubmitNotification.
			await(() -> posted("CCSubmitNotification"));
			assertNull(CCSubmitProvider.instance().getResult());
			// The tip text must be among what the news-tip host kept.
			assertTrue(get("http://dev.news-one.example/app/newstip.php?pub=gdr").contains("\"tip\":\"A whale in the bay\""));
		} finally {
			App.instanceApp.getD().put("destinationID", "norvetro2015");
		}
	}

	@Test
	public void playlistTabPlaysTheStreamItsPlaylistNames() throws Exception {
		Activity home = StartApp.launch();
		String stream = "http://radio.guide-audio.example/norvetro2015/island-fm/live.mp3";
		// ShadowMediaPlayer needs media info registered for a data source before a player set to
		// that source can be prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo());
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every player the app creates, so the test can find the one the tab made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		AbstractTab.createTab(new JSONObject(
			"{\"id\":\"PlaylistTab\",\"title\":\"Radio\",\"url\":\"http://radio.guide-audio.example/norvetro2015/island-fm.pls\"}")).startActivity(home);
		await(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);

		assertEquals(DataSource.toDataSource(stream), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	/** Runs the main thread's posted work until done holds, for up to 20 seconds. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Each pass sleeps 20 ms to give background threads time to answer, then idles the main
		// looper so callbacks they posted run; at the deadline the loop ends without an error.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Whether the app has posted this notification. */
	private static boolean posted(String notification) {
		// Scans every broadcast the application has sent in this test for one carrying that
		// notification extra.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (notification.equals(intent.getStringExtra(PostHelper.IKEY_NOTIFICATION)))
				return true;
		return false;
	}

	/** What the stand-in server keeps for a host, read through the same proxy setting. */
	private static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException x) {
			// A failed read returns the exception text, so the contains checks fail on it instead
			// of the test ending in an error.
			return x.toString();
		}
	}
}
