package com.syvito.clients;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.StartApp;
import com.syvito.android.R;

import java.util.Date;
import java.util.List;

/**
 * What the tests of the HI timetables, events and staff (HIE) screens do as a user does, besides
 * StartApp's steps: read and tap a date of the slider.
 */
final class HITransportSteps
{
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
