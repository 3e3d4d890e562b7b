/*
 * Base list adapter that inflates rows from layoutId and fills them through a StandardHolder, with
 * each item converted by the delegate's item adapter. When the list is empty and a message is set,
 * the adapter reports a single row that shows the message with icon and summary hidden. Each newly
 * inflated row gets a holder cloned from a prototype, and the holder is stored in the row's tag
 * for reuse. After binding, App.instanceApp can replace each row's background and customize the
 * row.
 */
package com.syvito.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemAdapterNull;
import com.syvito.common.ItemGeneric;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapt items to a list Adapter
 */
public abstract class AbstractITAdapter extends BaseAdapter {

	protected int layoutId = 0;
	protected StandardGraphics standardGraphics = new StandardGraphics();
	private Delegate delegate = null;
	private StandardHolder standardHolder = null;
	private StandardGraphics noResultsGraphics = null;
	private String noResultsMessage = "No Results";
	protected final LayoutInflater inflater;
	protected List<? extends AbstractItem> items = null;
	
	public boolean enabled = true;
	
	private AbstractITAdapter() {
		this.inflater = null;
	}
	
	/**
	 * @param delegate - if null, use the StandardDelegate which provides an ItemAdapterNull. You probably want to provide your own Delegate. 
	 */
	public AbstractITAdapter(int layoutId, Context context, List<? extends AbstractItem> items, Delegate delegate) { 
		this.layoutId = layoutId;
		// A null delegate is replaced with StandardDelegate, whose ItemAdapterNull converts the
		// items.
		this.delegate = (delegate == null) ? new StandardDelegate() : delegate;
		this.items = items;

		// Fall back to an empty list when none is given
		if(items == null) {
			LogHelper.error(this, "AbstractITAdatper: SANITY FAIL: items is null - applying patch");
			this.items = new ArrayList<AbstractItem>();
		}
		// The context is needed only to obtain the inflater and is not kept.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		if(displayNoResults()) {
			return 1;
		}
			
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setStandardGraphics(StandardGraphics standardGraphics) {
		this.standardGraphics = standardGraphics;
	}

	public void setStandardHolder(StandardHolder standardHolder) {
		this.standardHolder = standardHolder;
	}
	
	public void setNoResultsMessage(String message) {
		this.noResultsMessage = message;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		StandardHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			
			// The prototype is StandardHolder.instance() unless setStandardHolder supplied one.
			// Rows clone it only when first inflated, so a later setStandardHolder affects new
			// rows only.
			if(this.standardHolder == null) {
				this.standardHolder = StandardHolder.instance(); 
			}
			
			holder = this.standardHolder.clone();
			holder.findViews(convertView);
			delegate.customizeHolder(holder);
			
			convertView.setTag(holder);
		} else {
			holder = (StandardHolder) convertView.getTag();
		}

		if(displayNoResults()) {
			ItemGeneric genericItem= new ItemGeneric();
			genericItem.title = noResultsMessage;
			// Built once, on first use, as a copy of the current standardGraphics; a later
			// setStandardGraphics does not change the no-results styling.
			if(this.noResultsGraphics == null) {
				this.noResultsGraphics = new StandardGraphics(this.standardGraphics); 
				
				// Hide icon and summary
				this.noResultsGraphics.iconHidden = true;
				this.noResultsGraphics.summaryHidden = true;
			}
	
			holder.bind(genericItem, this.noResultsGraphics);
		} else {
			AbstractItem item = items.get(position);
			holder.bind(delegate.getItemAdapter().adaptItem(item), this.standardGraphics);
		}

		// The background is set only when the app supplies one, so a recycled row otherwise keeps
		// the background it already had.
		Drawable customBackgroundDrawable = App.instanceApp.getListBackgroundDrawable();
		if(customBackgroundDrawable != null) {
			convertView.setBackgroundDrawable(customBackgroundDrawable);
		}
		App.instanceApp.customizeListView(position, convertView, parent);
		
		return convertView;
	}
	
	/**
	 * One flag covers every position, including the no-results row.
	 */
	public boolean isEnabled(int position) {
		return enabled;
	}

	
	public interface Delegate {
		public AbstractItemAdapter getItemAdapter();
		public void customizeHolder(StandardHolder holder);
	}
	

	public class StandardDelegate implements Delegate {
		/**
		 * A new ItemAdapterNull is created on each call, which means on each row bind.
		 */
		public AbstractItemAdapter getItemAdapter() {
			return new ItemAdapterNull();
		}
		public void customizeHolder(StandardHolder _holder) {}
	}
	

	public boolean displayNoResults() {
		// A null or empty message turns the feature off, so an empty list then reports zero rows.
		if(StringHelper.isEmpty(noResultsMessage)) {
			return false;
		}
		
		if((items == null) || (items.size() == 0)) {
			return true;
		}
		return false;
	}
	
	
	public static class ImageUpdateWatcher extends AbstractITAdapter {

	}

}
