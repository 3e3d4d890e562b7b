/*
 * Exercises the listings screen reached from the Stay tile, in list mode, map mode and the wide
 * landscape layout that shows both. It also builds rows directly through ITTAdapter with an
 * HIHolder to check the badge, its colour and the icon. The last test marks listings as
 * favourites, reads the annotations file on disk and opens the favourites screen through a tab
 * built from its id. titles and marker read the markers of a GoogleMap list.
 */
package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.clients.HIContentSteps.html;
import static com.syvito.StartApp.texts;
import static com.syvito.StartApp.tap;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.syvito.StartApp;
import com.syvito.android.AbstractTab;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** ActivityHIListings (a theme's listings, list or map), its rows (HIHolder) and ActivityHIFavourites. */
@RunWith(RobolectricTestRunner.class)
public class HIListingsTest
{
	/**
	 * Keeps the map's marker order, which is not the list's alphabetical order, as the map-mode
	 * assertion shows.
	 */
	static List<String> titles(List<Marker> _markers)
	{
		List<String> titles = new ArrayList<String>();
		for (Marker marker : _markers) titles.add(marker.getTitle());
		return titles;
	}

	/**
	 * Returns the first marker with that title. A missing title throws AssertionError naming it,
	 * so the test fails with a readable message.
	 */
	static Marker marker(List<Marker> _markers, String _title)
	{
		for (Marker marker : _markers) if (_title.equals(marker.getTitle())) return marker;
		throw new AssertionError("no marker " + _title);
	}

	@Test
	public void aThemeTileListsItsListingsOrOnTheMapAndOpensThem() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiStayImageButton.performClick();
		ActivityHIListings sleep = follow(home, ActivityHIListings.class);
		assertEquals("Sleep", sleep.uiNavTitle.getText().toString());
		assertEquals(Arrays.asList("Coral Sands Hotel", "Lagoon Lodge", "Palm Grove Bungalows"), texts(sleep.uiListView));
		assertTrue(sleep.uiModeListImageButton.isSelected());

		sleep.uiModeMapImageButton.performClick();
		// The map is filled only after the main looper runs; half a second of idling lets the
		// markers be placed.
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertFalse(sleep.uiListView.isShown());
		assertTrue(sleep.uiMapViewContainer.isShown());
		assertTrue(sleep.uiModeMapImageButton.isSelected());
		List<Marker> markers = sleep.uiGoogleMap.getMarkers();
		assertEquals(Arrays.asList("Coral Sands Hotel", "Palm Grove Bungalows", "Lagoon Lodge"), titles(markers));

		sleep.uiGoogleMap.performMarkerClick(marker(markers, "Lagoon Lodge"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Lagoon Lodge", shadowOf(dialog).getTitle().toString());
		assertEquals("Family rooms next to the lagoon pool", shadowOf(dialog).getMessage().toString());
		// The negative button is the dialog's way into the listing. StartApp.settle lets the
		// detail screen start before follow looks for it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StartApp.settle();
		assertEquals("l-lagoon-lodge", follow(sleep, ActivityHIDetail.class).guid);

		sleep.uiModeListImageButton.performClick();
		assertTrue(sleep.uiListView.isShown());
		tap(sleep.uiListView, "Palm Grove Bungalows");
		assertEquals("l-palm-grove", follow(sleep, ActivityHIDetail.class).guid);
	}

	@Test
	@Config(qualifiers = "w960dp-h600dp-land")
	public void aWideLandscapeScreenShowsListAndMapTogether() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiStayImageButton.performClick();
		ActivityHIListings sleep = follow(home, ActivityHIListings.class);
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		assertTrue(sleep.uiListView.isShown());
		assertTrue(sleep.uiMapViewContainer.isShown());
		assertEquals(3, sleep.uiGoogleMap.getMarkers().size());

		// a theme that is gone by the time the screen opens: the screen closes
		Intent gone = new Intent(home, ActivityHIListings.class).putExtra("IKEY_THEME_GUID", "t-gone");
		ActivityHIListings listings = Robolectric.buildActivity(ActivityHIListings.class, gone).setup().get();
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		// The screen notices the missing theme only after the looper runs, hence the idle before
		// the check.
		assertTrue(listings.isFinishing());
	}

	@Test
	public void aRowShowsItsBadgeInItsColourOrNoBadgeColumnAndTheListsIcon() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		ItemJSON now = row("Sunrise Yoga", "Now", "#C8102E");
		ItemJSON route = row("Blue Shuttle Route (Airport)", "10:00", "#FFFFFF");
		ItemJSON cafe = row("Lagoon Cafe", null, null);
		// Rows are built directly, without a listings screen, so each badge case can be set up on
		// its own.
		ITTAdapter adapter = new ITTAdapter(R.layout.hi_item, home, Arrays.asList(now, route, cafe), null);
		StandardGraphics graphics = new StandardGraphics();
		graphics.setDistanceHidden(false);
		graphics.setStyled(false);
		adapter.setStandardGraphics(graphics);
		HIHolder holder = new HIHolder();
		Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The rows have no icon of their own. The assertSame below shows that the default bitmap
		// itself is the one drawn.
		holder.setDefaultIcon(icon);
		adapter.setStandardHolder(holder);
		ListView list = new ListView(home);

		View yoga = adapter.getView(0, null, list);
		TextView badge = (TextView) yoga.findViewById(R.id.distance);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("Now", badge.getText().toString());
		assertEquals(Color.parseColor("#C8102E"), ((ColorDrawable) badge.getBackground()).getColor());
		assertSame(icon, ((BitmapDrawable) ((ImageView) yoga.findViewById(R.id.icon)).getDrawable()).getBitmap());

		View shuttle = adapter.getView(1, null, list);
		// The parenthesised "(Airport)" part of the title is not shown in the row.
		assertEquals("Blue Shuttle Route", ((TextView) shuttle.findViewById(R.id.title)).getText().toString());
		// A white badge gets the dark 2019 text colour so the text stays readable.
		assertEquals("dark text on a white badge", HIHelper.colorDarkText2019(), ((TextView) shuttle.findViewById(R.id.distance)).getCurrentTextColor());

		// Passing the yoga view as the view to reuse checks that a row with no annotation hides
		// the badge column that yoga had shown, while its icon stays visible.
		View plain = adapter.getView(2, yoga, list);
		assertEquals(View.GONE, plain.findViewById(R.id.iconColumn).getVisibility());
		assertEquals(View.VISIBLE, plain.findViewById(R.id.icon).getVisibility());
	}

	/**
	 * A null annotation or colour leaves that key out of the item entirely rather than storing
	 * null.
	 */
	static ItemJSON row(String _title, String _annotation, String _color)
	{
		ItemJSON item = new ItemJSON();
		item.setString("title", _title);
		if (_annotation != null) item.setString("_annotation", _annotation);
		if (_color != null) item.setString("_annotationColor", _color);
		return item;
	}

	@Test
	public void favouritesAreKeptInTheAnnotationsFileAndListedInFavourites() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		Location bar = HIHelper.getLocationByGUID("l-sunset-bar");
		bar.setFavorite(true);
		HIHelper.getLocationByGUID("l-day-spa").setFavorite(true);
		// setFavorite writes the annotations file at once; favourites are stored there by quoted
		// guid.
		String saved = new String(Files.readAllBytes(Paths.get(AbstractDAB.ANNOTAIONS_PATH)));
		assertTrue(saved, saved.contains("\"l-sunset-bar\"") && saved.contains("\"l-day-spa\""));

		// A tab item holding only the favourites tab id is enough for AbstractTab.createTab to
		// start the favourites screen.
		ItemJSON tab = new ItemJSON();
		tab.setString("id", TabHIFavourites.TAB_ID);
		AbstractTab.createTab(tab.getD()).startActivity(home);
		ActivityHIFavourites favourites = follow(home, ActivityHIFavourites.class);
		assertEquals(Arrays.asList("Island Day Spa", "Sunset Bar"), texts(favourites.uiListView));
		tap(favourites.uiListView, "Sunset Bar");
		// The detail page marks a favourite with an element whose class ends in " favourite".
		assertTrue(html(follow(favourites, ActivityHIDetail.class).uiWebView).contains(" favourite'>"));

		bar.setFavorite(false);
		saved = new String(Files.readAllBytes(Paths.get(AbstractDAB.ANNOTAIONS_PATH)));
		// Clearing the flag removes the guid from the file, and the list below drops the listing.
		assertFalse(saved, saved.contains("l-sunset-bar"));
		AbstractTab.createTab(tab.getD()).startActivity(home);
		assertEquals(Arrays.asList("Island Day Spa"), texts(follow(home, ActivityHIFavourites.class).uiListView));
	}
}
