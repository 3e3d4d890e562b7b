package com.syvito.android;

import static com.syvito.android.GenericHost.bundleFile;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rotating banner ads of the bundle, on a generic destination that opens links in the browser. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest
{
	static final String ADS = "[{\"bannerad_image_url\":\"http://d.images.example/t/norvetro2015/5b1f0c3e9a7d4e2f8c6b1a0d9e8f7a61\","
		+ "\"url\":\"http://www.resort.example/spa-offer\"},"
		+ "{\"bannerad_text\":\"Happy hour at the Sunset Bar\",\"guid\":\"l-sunset-bar\"},"
		+ "{\"bannerad_text\":\"Fresh bread every morning\"}]";

	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		GenericHost.install("[{\"id\":\"ThemesListingTab\",\"title\":\"Things to Do\"}]", "\"droid\":{\"openLinksInBrowser\":true}");
		Files.writeString(bundleFile("l/data/bannerads.json").toPath(), ADS);
		top = GenericHost.openHome();
	}

	/** What the screen's banner shows: its image, or its text. */
	static String banner(Activity screen)
	{
		ImageView image = screen.findViewById(R.id.banner_image);
		return image.getVisibility() == View.VISIBLE ? "[image]" : ((TextView) screen.findViewById(R.id.banner_title)).getText().toString();
	}

	/** Lets the banners rotate until the screen's shows the given one. */
	static void rotateTo(Activity screen, String shown)
	{
		for (int i = 0; i < 3 && !banner(screen).equals(shown); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(shown, banner(screen));
	}

	@Test
	public void bannerShowsTheNextAdEveryFifteenSeconds() throws Exception
	{
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 4; i++)
		{
			shown.add(banner(top));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		}
		// one after the other, round the three ads of the bundle (where the round starts depends on earlier screens)
		assertEquals(shown.get(0), shown.get(3));
		assertEquals(new HashSet<String>(asList("[image]", "Happy hour at the Sunset Bar", "Fresh bread every morning")),
			new HashSet<String>(shown.subList(0, 3)));
	}

	@Test
	public void bannerWithALinkOpensItInTheBrowser() throws Exception
	{
		rotateTo(top, "[image]");
		top.findViewById(R.id.banner_image).performClick();
		Intent browser = shadowOf((Activity) top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.resort.example/spa-offer", browser.getDataString());
	}
}
