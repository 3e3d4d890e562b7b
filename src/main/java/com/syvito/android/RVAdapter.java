/*
 * Feeds a horizontal RecyclerView of day buttons and tracks which day is highlighted. setItems
 * replaces the dates and keeps the current selection if the same day is still listed; otherwise it
 * moves the selection to the first date, or to now for an empty list. onBindViewHolder marks a
 * cell selected by comparing its date with selectedDate. A tap only reports the cell's date to the
 * listener, which must call setSelectedDate to move the highlight, as
 * ActivityFKEvents.onRVDateChange does.
 */
package com.syvito.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.syvito.helper.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RVAdapter
  extends RecyclerView.Adapter<RVAdapter.RVHolderView>
{
  // the callback interface used to update our parent
  public interface RVDateChangeListener
  {
    public void onRVDateChange(Date date);
  }

  // our parent
  public RVDateChangeListener context;

  // the currently selected date
  public Date selectedDate;

  // all dates that we are showing
  public ArrayList<Date> items;

  // ==========================================================================
  // lifecycle
  // ==========================================================================

  public RVAdapter(RVDateChangeListener context)
  {
    super();
    this.selectedDate = new Date();
    this.items = new ArrayList<>();
    this.context = context;
  }

  // ==========================================================================
  // public api
  // ==========================================================================

  public void setSelectedDate(Date date)
  {
    // Compared by DateHelper.isSameDate, so picking the day that is already selected skips the
    // redraw.
    if (DateHelper.isSameDate(date,this.selectedDate)) return;
    this.selectedDate = date;
    // A full rebind is needed because both the old and the new selected cells change state.
    this.notifyDataSetChanged();
  }

  public void setItems(List<Date> dates)
  {
    // Copies the given dates into the adapter's own list, so clearing the caller's list later does
    // not empty the adapter; null counts as empty.
    this.items.clear();
    if (dates != null) this.items.addAll(dates);

    // Example: with the selection on day 5, new items for days 3, 4 and 5 keep day 5, while items
    // for days 6 and 7 move the selection to day 6.
    boolean isFound = false;
    if (this.items.size() != 0) {
      // find our current selected date in the new list, fallback to first
      Iterator<Date> itr = this.items.iterator();
      while (itr.hasNext()) {
        Date date = itr.next();
        if (DateHelper.isSameDate(date,this.selectedDate)) {
          isFound = true;
          break;
        }
      }
      if (!isFound) {
        // The first element becomes the selection, so the earliest day is picked only if the
        // caller passes a sorted list, as _updateSliderDates does.
        this.selectedDate = this.items.get(0);
      }
    } else {
      this.selectedDate = new Date();
    }

    this.notifyDataSetChanged();
  }

  // ==========================================================================
  // Methods for RecyclerView.Adapter
  // ==========================================================================

  @Override
  public RVHolderView onCreateViewHolder(ViewGroup parent, int viewType)
  {
    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.hi_slider_cell,parent,false);
    RVHolderView holder = new RVHolderView(this,view);

    return holder;
  }

  @Override
  public void onBindViewHolder(RVHolderView holder, int position)
  {
    // The position indexes straight into items, so items and getItemCount must stay in step
    // between notifications.
    Date date = this.items.get(position);
    boolean isSelectedDate = DateHelper.isSameDate(date,this.selectedDate);
    holder.update(date,isSelectedDate);
  }

  @Override
  public int getItemCount()
  {
    return this.items.size();
  }

  // ==========================================================================
  // Our RVHolderView
  // ==========================================================================

  public class RVHolderView
    extends RecyclerView.ViewHolder
    implements View.OnClickListener
  {
    RVAdapter parent;

    Button uiDateButton;

    /**
     * The last date bound to this holder, which onClick reports; a null date passed to update
     * leaves it, the text and the selected state unchanged.
     */
    Date date;

    public RVHolderView(RVAdapter parent, View itemView)
    {
      super(itemView);
      this.parent = parent;
      this.uiDateButton = (Button)itemView.findViewById(R.id.uiDateButton);
      this.uiDateButton.setOnClickListener(this);
    }

    public void update(Date date, boolean isSelected)
    {
      if (date == null) return;
      this.date = date;

      Locale locale = DAB.localeLocale();
      // Dates that DateHelper.isEpoch accepts become an "All Days" cell instead of a calendar day.
      if (DateHelper.isEpoch(date)) {
        this.uiDateButton.setText("All\nDays");

      } else if (locale == Locale.CHINA) {
        // The Chinese pattern adds 日 after the day number; the Japanese and Canadian French
        // branches use the same pattern without it.
        SimpleDateFormat format = new SimpleDateFormat("EEE\nMMM d日",locale);
        this.uiDateButton.setText(format.format(date));

      } else if (locale == Locale.JAPAN) {
        SimpleDateFormat format = new SimpleDateFormat("EEE\nMMM d",locale);
        this.uiDateButton.setText(format.format(date));

      } else if (locale == Locale.CANADA_FRENCH) {
        SimpleDateFormat format = new SimpleDateFormat("EEE\nMMM d",locale);
        this.uiDateButton.setText(format.format(date));

      } else {
        // Every other locale shows the weekday on the first line, then the day number before the
        // month.
        String dateText = String.format("%s\n%d %s",
          DateHelper.formatWeekday3(date,locale),
          DateHelper.getDayOfMonth(date),
          DateHelper.formatMonth3(date,locale));
        this.uiDateButton.setText(dateText);
      }

      // The button's selected state carries the highlight for the chosen day.
      this.uiDateButton.setSelected(isSelected);
    }

    // notify our parent that this date was selected
    @Override
    public void onClick(View v)
    {
      this.parent.context.onRVDateChange(this.date);
    }
  }
}
