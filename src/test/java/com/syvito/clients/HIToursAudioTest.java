package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.tap;
import static com.syvito.clients.HIContentSteps.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.syvito.StartApp;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The tours' offline audio from the app's first start, which is this test class's own (a JVM of its
 * own, as a new process): the home hears its data loader and the downloads begin.
 */
@RunWith(RobolectricTestRunner.class)
public class HIToursAudioTest
{
	static final String STOP_AUDIO = "http://audio.resort.example/tours/resort-1.mp3";

	/** The device's WiFi connects or drops. */
	static void wifi(boolean _connected)
	{
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				_connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				_connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** From the home, the first stop of the Resort Walk, as a user taps through. */
	static ActivityHIDetail openFirstResortWalkStop(ActivityHIHome2019 _home) throws Exception
	{
		_home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = follow(_home, ActivityHIMain.class);
		tap(gettingAround.uiListView, "Self Guided Tours");
		ActivityHIThemes tours = follow(gettingAround, ActivityHIThemes.class);
		tap(tours.uiListView, "Resort Walk (Self Guided Tours)");
		ActivityHITours walk = follow(tours, ActivityHITours.class);
		tap(walk.uiListView, "Catseye Beach");
		return follow(walk, ActivityHIDetail.class);
	}

	/** Taps the stop's audio link twice: what the player plays, and its state after each tap. */
	static List<Object> playAndStop(ActivityHIDetail _stop) throws Exception
	{
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertTrue(click(_stop.uiWebView, STOP_AUDIO));
		StartApp.settle();
		ShadowMediaPlayer.State playing = shadowOf(players.get(0)).getState();
		assertTrue(click(_stop.uiWebView, STOP_AUDIO));
		StartApp.settle();
		return Arrays.asList(shadowOf(players.get(0)).getDataSource(), playing, shadowOf(players.get(0)).getState());
	}

	@Test
	public void offWiFiAStopPlaysItsStreamAndOnceWiFiConnectsTheAudioDownloadedSinceTheStartPlaysFromItsCopy() throws Exception
	{
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		wifi(false);
		ActivityHIHome2019 home = HIContentSteps.launch();

		HIDownloadProvider audio = HIDownloadProvider.instance();
		assertEquals(4, audio.available());
		assertEquals(0, audio.downloaded());
		// the player's task runs on AsyncTask's serial queue, which the waiting downloads leave free
		assertEquals(Arrays.asList(DataSource.toDataSource(STOP_AUDIO), ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.END),
				playAndStop(openFirstResortWalkStop(home)));

		wifi(true);
		// the waiting downloads look again every 15 seconds
		for (long end = System.currentTimeMillis() + 60000; audio.downloaded() < 4 && System.currentTimeMillis() < end; StartApp.settle())
		{
			Thread.sleep(100);
		}
		assertEquals(4, audio.downloaded());
		String copy = audio.fileURLForAudioURL(STOP_AUDIO);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/audio/tours/resort-1.mp3")), Files.readAllBytes(Paths.get(URI.create(copy))));
		assertEquals(Arrays.asList(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(copy)),
				ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.END), playAndStop(openFirstResortWalkStop(home)));
	}
}
