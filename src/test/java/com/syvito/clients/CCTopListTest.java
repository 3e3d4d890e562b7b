package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CCTopListTest
{
	@Test
	public void topListShowsTheSplashAdThenOneTabPerFeedCategory() throws Exception
	{
		CCApp.start();
		// the splash ad, as the app's image precache holds it
		Bitmap ad = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
		ad.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ad.compress(Bitmap.CompressFormat.PNG, 100, png);
		CCApp.write("precache/precache.data", png.toByteArray());
		CCApp.write("precache/precache.json", "{\"" + StringHelper.MD5(App.instanceApp.ccAdURL()) + "\": {\"offset\": 0, \"length\": " + png.size() + "}}");
		DAB.instance.reloadDatabase();
		StartApp.settle();

		ActivityTopList top = Robolectric.buildActivity(ActivityTopList.class).setup().get();
		ListView list = top.findViewById(R.id.list);
		assertTrue(top.uiSplashImageButton.isShown());
		assertEquals(30, ((BitmapDrawable) top.uiSplashImageButton.getDrawable()).getBitmap().getWidth());

		// before the feed is in, one placeholder stands for it, and it opens nothing yet
		assertEquals("... Stories Loading ...", StartApp.rows(list).get(0));
		StartApp.tap(list, "... Stories Loading ...");
		assertNull(StartApp.started(top));
		assertEquals("Articles Loading", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// once fetched: a tab per category, ordered by the digits of the category term (cat1 before
		// cat2, though the cat2 story is the newest); a web tab without its address is left out
		CCApp.pass(1);
		assertEquals(Arrays.asList("News | Local News", "Weather", "Submit | Submit a Tip", "Account | Subscriber Login",
				"Settings", "Web Site"), StartApp.rows(list));
		StartApp.tap(list, "Weather");
		StartApp.started(top, ActivityCCFeed.class);

		StartApp.tap(list, "Web Site");
		Intent web = StartApp.started(top);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.news-one.example/", web.getDataString());

		// the ad stays up for ten seconds
		CCApp.pass(7);
		assertTrue(top.uiSplashImageButton.isShown());
		CCApp.pass(3);
		assertEquals(View.GONE, top.uiSplashImageButton.getVisibility());
	}
}
