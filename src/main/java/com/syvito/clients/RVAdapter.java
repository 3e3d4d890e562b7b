/*
 * Shows a list of dates as buttons, highlights the one matching the selected date, and reports
 * taps to a listener. Callers fill it with setItems, which copies the dates and keeps the current
 * selection only if that date is still in the list. onBindViewHolder hands each date and its
 * selected flag to RVHolderView.update, which formats the button text for the current locale. A
 * tap only calls the listener with the holder's date; the highlight changes only when the listener
 * or other code calls setSelectedDate.
 */
package com.syvito.clients;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;



class RVAdapter extends RecyclerView.Adapter<RVAdapter.RVHolderView> 
	{
	//---
	public interface RVDateChangeListener
		{
		public void onRVDateChange(Date _date);
		}

	/**
	 * Starts as the current moment, so before any setItems call the cell for today's date is the
	 * highlighted one.
	 */
	Date selectedDate = new Date();
	/**
	 * Receives every date tap through onRVDateChange; each holder reaches it through its parent
	 * adapter.
	 */
	RVDateChangeListener context;
	/**
	 * Owned by the adapter: setItems clears and refills it, so the caller's list is never kept.
	 */
	ArrayList<Date> items = new ArrayList<>();
	
	
	
	
	public RVAdapter(RVDateChangeListener _context)
		{
		super();
		this.context = _context;
		}
	
	
	@SuppressWarnings("unused")
	public void setSelectedDate(Date _selectedDate) {
		
		// Skips the full rebind when DateHelper.isSameDate reports the new date equal to the
		// current one.
		if (DateHelper.isSameDate(_selectedDate, this.selectedDate)) return;
		this.selectedDate = _selectedDate;
		this.notifyDataSetChanged();
		}
	
	
	public void setItems(List<Date> _items) {
		
		this.items.clear();
		if (_items != null) this.items.addAll(_items);
		// Keeps the selection if any item matches it, else falls back to the first item; e.g.
		// items [Mon, Tue, Wed] with Thu selected gives Mon.
		if (this.items.size() != 0)
			{
			boolean found = false;
			for(Date item : items) {
				if (DateHelper.isSameDate(item,selectedDate)) {
					found = true;
					break;
					}
				}
			if (!found) this.selectedDate = items.get(0);
			}
		else
			{
			// An empty or null list resets the selection to now, since there is no first item to
			// fall back to.
			this.selectedDate = new Date();
			}
		this.notifyDataSetChanged();
		}


	// ----- RecyclerView.Adapter overrides -----
	
	@Override
	public RVHolderView onCreateViewHolder(ViewGroup parent, int viewType)
		{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hi_slider_cell, parent, false);
		return new RVHolderView(this,view);
		}
	

	
	@Override
	public void onBindViewHolder(final RVHolderView holder, final int position)
		{
		final Date date = items.get(position);
		// The selected flag is recomputed on every bind, so a single notifyDataSetChanged
		// refreshes all highlights.
		holder.update(date,DateHelper.isSameDate(date,selectedDate));
		}
	

	
	@Override
	public int getItemCount()
		{
		return items.size();
		}
	
	
	

	// ----- RVHolderView -----
	
	public class RVHolderView extends RecyclerView.ViewHolder implements View.OnClickListener
		{
		/**
		 * Lets onClick reach the adapter's listener.
		 */
		RVAdapter parent;
		/**
		 * Set by update; stays null until a non-null date is bound, and a tap before then passes
		 * null to the listener.
		 */
		Date date;
		
		Button uiDateButton;
		

		public RVHolderView(RVAdapter _parent, View view) 
			{
			super(view);
			this.parent = _parent;
			
			uiDateButton = (Button)view.findViewById(R.id.uiDateButton);
			uiDateButton.setOnClickListener(this);
			}
		
		
		public void update(Date _date, boolean _isSelectedDate)
			{
			// A null date leaves the button's previous text and selected state unchanged.
			if (_date == null) return;
			this.date = _date;
			
			Locale locale = DAB.localeLocale();
			
			//Date epoch?
			if (DateHelper.isEpoch(_date))
				{
				uiDateButton.setText("All\nDays");
				}
			//Chinese?
			else if (locale == Locale.CHINA) {
				SimpleDateFormat formatter = new SimpleDateFormat("EEE\nMMM d日", locale);
				uiDateButton.setText(formatter.format(_date));
				}
			//Japanese?
			else if (locale == Locale.JAPAN) {
				SimpleDateFormat formatter = new SimpleDateFormat("EEE\nMMM d", locale);
				uiDateButton.setText(formatter.format(_date));
				}
			//Canadian French?
			else if (locale == Locale.CANADA_FRENCH) {
				SimpleDateFormat formatter = new SimpleDateFormat("EEE\nMMM d", locale);
				uiDateButton.setText(formatter.format(_date));
				}
			else
				{
				// Default layout: DateHelper's three-letter weekday on one line, then the
				// day-of-month number and three-letter month.
				uiDateButton.setText(String.format("%s\n%d %s", 
						DateHelper.formatWeekday3(_date,locale),
						DateHelper.getDayOfMonth(_date), 
						DateHelper.formatMonth3(_date,locale)));
				}
			// Drives the button's selected drawable state, which is how the highlight appears.
			uiDateButton.setSelected(_isSelectedDate);
			}
		

		// ----- View.OnClickListener -----
		
		@Override
		public void onClick(View v)
			{
			parent.context.onRVDateChange(date);
			}
		
		
		}
	
	}
