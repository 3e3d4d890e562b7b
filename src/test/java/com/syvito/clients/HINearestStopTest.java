package com.syvito.clients;

import static com.syvito.StartApp.follow;
import static com.syvito.StartApp.rowTexts;
import static com.syvito.StartApp.tap;
import static com.syvito.StartApp.titles;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the user's position known, the shuttle timetable opens on the nearest stop and follows the
 * user, the stop picker lists the nearest first, and the ferry timetable opens on the nearest
 * departure point. (A class of its own: the app keeps the position for the whole process.)
 */
@RunWith(RobolectricTestRunner.class)
public class HINearestStopTest
{
	@Test
	public void theTimetablesOpenOnTheStopNearestTheUser() throws Exception
	{
		ActivityHIHome2019 home = HIContentSteps.launch();
		home.uiBusImageButton.performClick();
		ActivityHIBus bus = follow(home, ActivityHIBus.class);
		assertEquals(Arrays.asList("Please select your shuttle stop", "Airport Stop"), rowTexts(bus.uiListView, 0));

		HIContentSteps.locateUser(-20.3545, 148.9581);
		assertEquals(Arrays.asList("Please select your shuttle stop", "Resort Centre Stop"), rowTexts(bus.uiListView, 0));
		tap(bus.uiListView, 0);
		assertEquals(Arrays.asList("Resort Centre Stop", "Airport Stop", "Marina Village Stop"), titles(follow(bus, ActivityHIBusSelect.class).uiListView));

		HIContentSteps.locateUser(-20.2911, 148.7851);
		home.uiGettingAroundImageButton.performClick();
		ActivityHIMain gettingAround = follow(home, ActivityHIMain.class);
		tap(gettingAround.uiListView, "Ferry Timetable");
		ActivityHIFerry ferry = follow(gettingAround, ActivityHIFerry.class);
		assertEquals(Arrays.asList("Please select your departure point:", "Shute Harbour"), rowTexts(ferry.uiListView, 0));
	}
}
