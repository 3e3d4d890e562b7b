/*
 * Drives the search screen as a user would: openSearch starts the home and clicks its drawer's
 * Search entry, type sets the query and then settles, and each test reads the list's row texts.
 * Every assertion on the list comes after type has settled, so it sees the rows for the text just
 * set.
 */
package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.texts;
import static com.syvito.StartApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvito.StartApp;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ActivityHISearch: live search over the listings. */
@RunWith(RobolectricTestRunner.class)
public class HISearchTest
{
	static ActivityHISearch openSearch() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		// The view is null, and position and id 1 pick the drawer's second row.
		home.uiDrawerListView.performItemClick(null, 1, 1); // Search
		return follow(home, ActivityHISearch.class);
	}

	static void type(ActivityHISearch _search, String _text) throws Exception
	{
		_search.uiSearchEditText.setText(_text);
		// Without settling here, the list read next could still show the rows of the previous
		// text.
		StartApp.settle();
	}

	@Test
	public void aSearchFromTheDrawerListsTheMatchingListingsAndOpensOne() throws Exception
	{
		ActivityHISearch search = openSearch();
		assertEquals("Search", search.uiNavTitle.getText().toString());
		assertTrue(search.uiSearchEditText.isShown());
		type(search, "lookout");
		assertEquals(Arrays.asList("Hilltop Lookout", "Summit Lookout"), texts(search.uiListView));
		tap(search.uiListView, "Summit Lookout");
		assertEquals("l-summit-lookout", follow(search, ActivityHIDetail.class).guid);
	}

	@Test
	public void searchNeedsThreeLettersMatchesWordStartsAndKeywordsAndListsOnlyListings() throws Exception
	{
		ActivityHISearch search = openSearch();
		type(search, "ca");
		// Two letters give only the single placeholder row, and the third letter in "caf" is what
		// brings up Lagoon Cafe.
		assertEquals(Collections.singletonList("No results"), texts(search.uiListView));
		type(search, "caf");
		assertEquals(Collections.singletonList("Lagoon Cafe"), texts(search.uiListView));
		type(search, "caf\"");
		assertEquals("a quote is no search syntax", Collections.singletonList("No results"), texts(search.uiListView));
		type(search, "lo");
		// The list held a match just before, so this shows that a short text empties it rather
		// than keeping the old rows.
		assertEquals("fewer than three letters clear the list", Collections.singletonList("No results"), texts(search.uiListView));

		type(search, "snorkel");
		assertEquals(Collections.singletonList("Reef Day Cruise"), texts(search.uiListView));
		// the bistro's opening hours and its trivia night (events) match too, and are not listed
		type(search, "anchor");
		assertEquals(Collections.singletonList("Anchor Bistro"), texts(search.uiListView));

		// Enter ends the input
		type(search, "snorkel\n");
		// The newline does not stay in the field, and the rows are the same as for the plain word.
		assertEquals("snorkel", search.uiSearchEditText.getText().toString());
		assertEquals(Collections.singletonList("Reef Day Cruise"), texts(search.uiListView));
	}
}
