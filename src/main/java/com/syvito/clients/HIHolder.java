/*
 * Binds a list row for an item on top of the standard holder. It then tints the icon and shows the
 * item's annotation text in the distance field on a colored background. iconForItem picks the row
 * icon in this order: an item image, an HIHelper icon, this holder's default bitmap, and finally
 * the shared default.
 */
package com.syvito.clients;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;

import com.syvito.android.DAB;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class
	HIHolder
		extends StandardHolder
{
	private static int default_color = HIHelper.colorBackground2019();
	Bitmap defaultBitmap;
	private ColorStateList defaultTextColors;

	@Override
	public void
		bind(AbstractItem submittedItem, StandardGraphics _standardGraphics)
	{
		super.bind(submittedItem, _standardGraphics);

		// Any title that starts with the route name is cut back to just that name.
		if( title != null &&
			StringHelper.startsWith(
				submittedItem.getTitle(),
				"Blue Shuttle Route")){
			title.setText( "Blue Shuttle Route" );
		}

		if( icon != null ){
			// tint the icon with the dark text color
			int color1 = Color.rgb( 255, 255, 255 );
			int mul = HIHelper.colorDarkText2019();
			// LightingColorFilter multiplies by its first argument and then adds its second,
			// clamped at 255 per channel. Multiplying by white leaves the icon unchanged, so each
			// channel gets the dark text color added. For example, 100 plus 40 gives 140, and 230
			// plus 40 clamps to 255.
			LightingColorFilter lcf = new LightingColorFilter(
				color1,
				mul );
			icon.setColorFilter( lcf );
		}

		if( distance != null ){
			if( _standardGraphics.isDistanceHidden()){
				distance.setVisibility( View.GONE );
			} else {
				String annotation = submittedItem.getString(
					"_annotation",
					null );
				if( StringHelper.isNotEmpty( annotation )){
					int annotation_bgcolor = default_color;
					// An unparsable color string makes Color.parseColor throw, and the default
					// background is kept.
					try {
						String bgcolor = submittedItem.getString(
							"_annotationColor",
							null );

						if( !StringHelper.isEmpty( bgcolor )){
							annotation_bgcolor = Color.parseColor( bgcolor );
						}

					} catch( Exception ignore ){
					}
					// Captured once, on the first annotated bind and before any override, so later
					// binds of a reused view can restore the original colors.
					if( defaultTextColors == null ){
						defaultTextColors = distance.getTextColors();
					}
					distance.setVisibility( View.VISIBLE );
					distance.setText( annotation );
					distance.setBackgroundColor( annotation_bgcolor );
					// White backgrounds get the dark text color. Otherwise the view's original
					// text color is restored.
					if( annotation_bgcolor == Color.WHITE ){
						distance.setTextColor( HIHelper.colorDarkText2019());
					} else {
						distance.setTextColor( defaultTextColors );
					}
					if( iconColumn != null ){
						iconColumn.setBackgroundColor( annotation_bgcolor );
					}
				} else {
					distance.setVisibility( View.GONE );
					if( iconColumn != null ){
						iconColumn.setVisibility( View.GONE );
					}
				}
			}
		}
	}

	@Override
	public Bitmap
		iconForItem(AbstractItem submittedItem)
	{
		Bitmap ic = null;

		String image_path = submittedItem.getString( "imagePath", null );
		if( StringHelper.isNotEmpty( image_path )){
			ic = (Bitmap)(DAB.instance.loadImage( image_path ));
			if( ic != null ){
				return( ic );
			}
		}

		Bitmap hiIcon = HIHelper.iconForItem( submittedItem );

		if( hiIcon != null ){
			return( hiIcon );
		} else if( defaultBitmap != null ){
			return( defaultBitmap );
		} else {
			return( HIHelper.defaultIcon() );
		}
	}

	@Override
	public StandardHolder
		clone()
	{
		// The copy shares the same default Bitmap object but starts without captured text colors,
		// which it captures on its own first annotated bind.
		StandardHolder ok = new HIHolder();
		((HIHolder)ok).defaultBitmap = defaultBitmap;
		return( ok );
	}

	public void
		setDefaultIcon(Bitmap _defaultBitmap)
	{
		defaultBitmap = _defaultBitmap;
	}
}
