/*
 * Wraps one date cell's button. configure finds the button once in the inflated view. update then
 * writes a two-line label chosen by the app locale and marks the button selected or not.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class
	HICellDateHolder
{
	Button uiDateButton;

	public HICellDateHolder()
	{
		super();
	}

	public void
		configure(
			Context _context,
			View _parent)
	{
		uiDateButton = (Button)(_parent.findViewById(R.id.uiDateButton));
	}

	public void
		update(
			Context _context,
			Date _d,
			boolean _isSelectedDate)
	{
		// A null date returns before any change, so a reused cell keeps its earlier label and
		// selection state.
		if (_d == null) {
			return;
		}

		// some locales get their own date layout
		Locale locale = DAB.localeLocale();

		// The epoch date is labelled as the all-days choice instead of as a real day.
		if( DateHelper.isEpoch(_d)){
			uiDateButton.setText("All\nDays");
		}else if(locale == Locale.CHINA){

			SimpleDateFormat chinese = new SimpleDateFormat("EEE\nMMM d日", locale);
			uiDateButton.setText(chinese.format(_d));
		}else if(locale == Locale.JAPAN){
			SimpleDateFormat japanese = new SimpleDateFormat("EEE\nMMM d", locale);
			uiDateButton.setText(japanese.format(_d));
		}else if(locale == Locale.CANADA_FRENCH){
			SimpleDateFormat canadianFrench = new SimpleDateFormat("EEE\nMMM d", locale);
			uiDateButton.setText(canadianFrench.format(_d));
		}else{
			uiDateButton.setText(
					String.format(
							"%s\n%d %s",
							DateHelper.formatWeekday3(_d, locale),
							DateHelper.getDayOfMonth(_d),
							DateHelper.formatMonth3(_d, locale)));
		}
		uiDateButton.setSelected(_isSelectedDate);
	}
}
