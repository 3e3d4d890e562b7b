/*
 * Caches the views of a row or screen and fills them from an AbstractItem. findViews looks up each
 * view by id, then bind copies the title, summary, distance, image, icon, arrow and section header
 * into them, using the flags and colours of a StandardGraphics. A view that the layout lacks stays
 * null and bind skips it. bind may run again on the same holder for another item, so each branch
 * sets visibility explicitly and leaves nothing from the last item. instance() returns one shared
 * default holder.
 */
package com.syvito.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class StandardHolder
{
	public View      item;
	public TextView  title;
	public TextView  summary;
	public ImageView itemImage;
	public ImageView icon;
	public View      iconColumn;
	public TextView  distance;
	public ImageView arrow;
	public TextView sectionHeader;
	public View sectionHeaderWrapper;
	// the wrapper's colour from the layout, read before any tint changes it
	private Integer headerColor;

	public StandardHolder() {}

	// WARNING: if something is null you must (as in not if you want it differently, you must!) set it to null here in case it's not null in last use
	public void bind(AbstractItem _item, StandardGraphics _standardGraphics)
	{
		if ( this.title != null )
		{
                if (_standardGraphics.isTitleHidden()) { this.title.setVisibility(View.GONE); }
                else {
                    // Text is set only when it is non-empty. An empty title hides the view instead
                    // of showing a blank line.
                    String t = _item.getTitle();
                     if (StringHelper.isNotEmpty(t)) {
                            this.title.setVisibility(View.VISIBLE);
                            this.title.setText(t);
                        }
                    else { this.title.setVisibility(View.GONE); }
                        }
                // The colour is set even when the title is hidden, so a later bind that shows it
                // already has the right colour. Unstyled lists keep whatever colour the layout or
                // an earlier bind left.
                if (_standardGraphics.isStyled()) {this.title.setTextColor(_standardGraphics.getTitleColor());}

		} // if title
		if ( this.summary != null )
		{
			if ( _standardGraphics.isSummaryHidden() ) {this.summary.setVisibility(View.GONE);}
			else
			{
				String s = _item.getSummary();
				if ( StringHelper.isNotEmpty(s))
				{
					this.summary.setVisibility(View.VISIBLE);
					this.summary.setText(s);
				}
				else {this.summary.setVisibility(View.GONE);}
			} // if not hiding summary
			if (_standardGraphics.isStyled()) {this.summary.setTextColor(_standardGraphics.getSummaryColor());}
		} // if summary
		// Decides whether iconColumn is shown. It becomes true when distance is enabled, even if
		// the distance string is empty, or when the icon is enabled.
		boolean _hasIcon = false;
		if ( this.distance != null )
		{
			if ( _standardGraphics.isDistanceHidden() )
			{
				this.distance.setVisibility(View.GONE);
			}
			else
			{
				String d = _item.getDistanceToUserAsString();
				if ( StringHelper.isNotEmpty(d) )
				{
					this.distance.setVisibility(View.VISIBLE);
					this.distance.setText(d);
				}
				else {this.distance.setVisibility(View.GONE);}
				_hasIcon = true;
			} // if not hiding distance
			if (_standardGraphics.isStyled()) { this.distance.setTextColor(_standardGraphics.getDistanceColor()); }
		} // if distance
		if ( this.itemImage != null )
		{
			Bitmap b = imageForItem(_item);
			if (b != null)
			{
				this.itemImage.setVisibility(View.VISIBLE);
				this.itemImage.setImageBitmap(b);
			}
			else { this.itemImage.setVisibility(View.GONE); }
		} // if
		if ( this.icon != null )
		{
			// Reset to GONE first. setImageBitmap(null) clears the last item's bitmap, so an item
			// without an icon shows an empty slot and not a stale image.
			this.icon.setVisibility(View.GONE);
			if ( !_standardGraphics.isIconHidden() )
			{
				this.icon.setVisibility(View.VISIBLE);
				_hasIcon = true;
				Bitmap b = iconForItem(_item);
				if (b != null) {
					this.icon.setImageBitmap(b);
				}
				else {
					this.icon.setImageBitmap(null);
				}
			}
			else {this.icon.setVisibility(View.GONE);};
		} // if icon

        if (this.iconColumn != null) {
        	// Example: with both distance and icon hidden, _hasIcon stays false and the whole
        	// column collapses. Either one enabled keeps it visible.
        	this.iconColumn.setVisibility(_hasIcon ? View.VISIBLE : View.GONE);
        }

		if ( this.arrow != null )
		{
			if ( _standardGraphics.isArrowHidden() ) { this.arrow.setVisibility(View.GONE); }
			else                                     { this.arrow.setVisibility(View.VISIBLE);}

		} // if arrow

		if (sectionHeader != null && sectionHeaderWrapper != null) {
			String s = _item.getString("_sectionHeader",null);
			if (StringHelper.isNotEmpty(s )) {
				sectionHeaderWrapper.setVisibility(View.VISIBLE);
				sectionHeader.setText(s);
			} else {
				// Without a "_sectionHeader" value the whole wrapper is hidden, not just the text
				// view.
				sectionHeaderWrapper.setVisibility(View.GONE);
			}

			// The tint applies only when present. Otherwise the wrapper gets back the layout's
			// colour. Color.parseColor throws IllegalArgumentException on an unparsable string.
			if (headerColor == null) {
				// Captured on the first bind only, so later binds restore the layout's own colour
				// instead of a tint set for an earlier item. A background that is not a plain
				// colour counts as transparent.
				headerColor = sectionHeaderWrapper.getBackground() instanceof ColorDrawable
					? ((ColorDrawable) sectionHeaderWrapper.getBackground()).getColor() : Color.TRANSPARENT;
			}
			s = _item.getString("tintColor",null);
			if (StringHelper.isNotEmpty(s)) {
				int color = Color.parseColor(s);
				sectionHeaderWrapper.setBackgroundColor(color);
			} else {
				sectionHeaderWrapper.setBackgroundColor(headerColor);
			}

		}

	} // bind

	public Bitmap iconForItem(AbstractItem _item) { return (Bitmap) _item.getIconBitmap(); }

	public Bitmap imageForItem(AbstractItem _item) { return (Bitmap) _item.getImageBitmap(); }

	/**
	 * Must run before bind. Each id that is not found leaves its field null, and bind then skips
	 * that view.
	 */
	public void findViews(View _view)
	{
		title      = (TextView)  _view.findViewById(R.id.title);
		summary    = (TextView)  _view.findViewById(R.id.summary);
		itemImage  = (ImageView) _view.findViewById(R.id.image);
		icon       = (ImageView) _view.findViewById(R.id.icon);
		iconColumn = _view.findViewById(R.id.iconColumn);

		distance   = (TextView)  _view.findViewById(R.id.distance);
		arrow      = (ImageView) _view.findViewById(R.id.arrow);
		sectionHeader = (TextView) _view.findViewById(R.id.sectionHeader);
		sectionHeaderWrapper  = _view.findViewById(R.id.sectionHeaderWrapper);
	}
	public void findViews(Activity _activity)
	{
		title      = (TextView)  _activity.findViewById(R.id.title);
		summary    = (TextView)  _activity.findViewById(R.id.summary);
		itemImage  = (ImageView) _activity.findViewById(R.id.image);
		icon       = (ImageView) _activity.findViewById(R.id.icon);
		iconColumn = _activity.findViewById(R.id.iconColumn);

		distance   = (TextView)  _activity.findViewById(R.id.distance);
		arrow      = (ImageView) _activity.findViewById(R.id.arrow);
		sectionHeader = (TextView) _activity.findViewById(R.id.sectionHeader);
		sectionHeaderWrapper  = _activity.findViewById(R.id.sectionHeaderWrapper);
	}

	@Override public String toString() { return title.getText() +" "+ summary.getText() +" "+ distance.getText(); }
	/**
	 * Returns a new holder with no views, not a copy of this one's references, so findViews must
	 * be called on the result.
	 */
	@Override public StandardHolder clone() {return new StandardHolder(); }

	// Flyweight for default StandardHolder

	private static StandardHolder singleton;
	/**
	 * Created on the first call and returned to every later caller, so all users of the default
	 * share the same view references.
	 */
	public static StandardHolder instance()
	{
		if (singleton==null)
		{
			singleton = new StandardHolder();
		}
		return singleton;
	}

}
