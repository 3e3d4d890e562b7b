/*
 * Feeds a list of date cells. Each position maps to one Date from the list. getView inflates a
 * cell or reuses one, keeps its HICellDateHolder in the view tag, and asks the holder to draw the
 * date highlighted when it matches selectedDate.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.android.R;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class
	HICellDateAdapter
		extends BaseAdapter
{
	List<Date> items;
	Context context;
	LayoutInflater inflater;
	/**
	 * Compared against each cell's date inside getView, so a change shows only on cells drawn
	 * after it is set.
	 */
	public Date selectedDate;

	public HICellDateAdapter(
		Context _context,
		List<Date> _items)
	{
		items = _items;

		if (items==null) {
			// A null list becomes an empty immutable list, so getCount returns 0 and no cell is
			// ever built.
			items = Collections.EMPTY_LIST;
		}

		context = _context;

		inflater = (LayoutInflater)(
			_context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE));
	}

	@Override
	public int getCount()
	{
		return( items.size() );
	}

	@Override
	public Object getItem(int _position)
	{
		return( items.get(_position) );
	}

	@Override
	public long getItemId(int _position)
	{
		// The position doubles as the id, so an id names the same date only while the list order
		// is unchanged.
		return( _position );
	}

	@Override
	public View
		getView(
			int _position,
			View _convertView,
			ViewGroup parent)
	{
		View result = _convertView;
		HICellDateHolder holder = null;

		if (result == null) {
			result = inflater.inflate(R.layout.hi_slider_cell, null);
			holder = new HICellDateHolder();
			holder.configure(context, result);
			result.setTag(holder);
		} else {
			holder = (HICellDateHolder)(result.getTag());
		}

		if (_position < items.size()) {
			Date d = (Date)(items.get(_position));
			LogHelper.debug( false,
				this,
				"DATE=",
				d,
				"SELCTED=",
				selectedDate,
				"SAME=",
				DateHelper.isSameDate(selectedDate,d) );
			holder.update(context, d, DateHelper.isSameDate(selectedDate,d));
		}
		return( result );
	}
}
