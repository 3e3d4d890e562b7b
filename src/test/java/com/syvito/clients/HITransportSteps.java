package com.syvito.clients;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.syvito.StartApp;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the tests of the HI timetables, events and staff (HIE) screens do as a user does, besides
 * HIContentSteps' launch and follow: read and tap list rows, tap a date of the slider, come back.
 */
final class HITransportSteps
{
	/** Back on a screen that stayed open under another one. */
	static void comeBackTo(Activity screen)
	{
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
	}

	static AbstractItem row(ListView list, int position)
	{
		return (AbstractItem) list.getAdapter().getItem(position);
	}

	static List<String> titles(ListView list)
	{
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			titles.add(row(list, i).getTitle());
		}
		return titles;
	}

	/** The texts a row shows (its header, title and time badge), as drawn by the list's adapter. */
	static List<String> rowTexts(ListView list, int position)
	{
		List<String> texts = new ArrayList<String>();
		collectTexts(list.getAdapter().getView(position, null, list), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static void tap(ListView list, int position) throws Exception
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		StartApp.settle();
	}

	static int indexOfTitle(ListView list, String title)
	{
		int index = titles(list).indexOf(title);
		assertTrue("row " + title + " shown", index >= 0);
		return index;
	}

	static List<Date> sliderDates(Activity screen)
	{
		return ((RVAdapter) ((RecyclerView) screen.findViewById(R.id.uiSliderHorizontalListView)).getAdapter()).items;
	}

	/** Scrolls the date slider to the given entry and taps its button; returns the button's text. */
	static String tapDate(Activity screen, int position) throws Exception
	{
		RecyclerView slider = screen.findViewById(R.id.uiSliderHorizontalListView);
		slider.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		TextView button = slider.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.uiDateButton);
		String text = button.getText().toString();
		button.performClick();
		StartApp.settle();
		return text;
	}

}
