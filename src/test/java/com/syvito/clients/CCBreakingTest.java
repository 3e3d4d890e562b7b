/*
 * One Robolectric test of the Reflector's breaking-news alert. Opening the top list raises a "News
 * Alert" dialog and a toast for the breaking story. A second showBreakingNews call for the same
 * story adds no dialog. The dialog's positive button opens ActivityCCBreaking, where the story is
 * rendered through the shared article template.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CCBreakingTest
{
	@Test
	public void breakingStoryAlertsOnceAndViewShowsIt() throws Exception
	{
		ActivityTopList top = CCApp.startTopList();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("News Alert", shadowOf(alert).getTitle());
		assertEquals("Storm warning for the coast", shadowOf(alert).getMessage().toString());
		// The toast text is the story's title and ID joined by a slash.
		assertTrue(ShadowToast.showedToast("Storm warning for the coast/gdr-1002"));

		// the same story is not announced again
		int shown = ShadowDialog.getShownDialogs().size();
		CCBreakingProvider.instance().showBreakingNews(top);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CCApp.pass(0);
		ActivityCCBreaking story = StartApp.follow(top, ActivityCCBreaking.class);
		assertEquals("Storm warning for the coast", story.uiNavTitle.getText().toString());
		// The breaking story screen hides its action bar, unlike the article screen.
		assertEquals(View.GONE, story.uiActionBarView.getVisibility());
		String page = shadowOf(story.uiWebView).getLastLoadDataWithBaseURL().data;
		// The authors are joined with ", " on the template's second line.
		assertTrue(page, page.contains("<h1>Storm warning for the coast</h1>\n<p>Ben Reporter, Cy Editor</p>"));
		assertTrue(page, page.contains("<p>Strong winds are expected tonight.</p><p>Boats should stay in harbour.</p>"));
	}
}
