/*
 * Draws one location as a rounded, gradient-filled bubble holding its title and distance text, and
 * tests touches against that bubble. create converts the location's LL into an android Location
 * for the spherical base view. Each draw first calls makeShapeDrawable, which measures the title
 * and sets the shared fields cx, cy, cwidth, cheight, tleft and ttop. The text placement in draw
 * and the hit box in onDown both read those fields, so onDown uses the size from the most recent
 * draw.
 */
package com.syvito.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import com.syvito.ar.ARLayout;
import com.syvito.ar.ARSphericalView;
import com.syvito.common.Location;
import com.syvito.helper.StringHelper;

public class ARLocationView extends ARSphericalView {

	private final static int WIDTH = 160;
	private final static int HEIGHT = 80;
	private final static int MARGIN_V = 20;
	private final static int MARGIN_H = 20;

	
	public int textColor = Color.WHITE;
	
 
	public Location dam_location;	
	
	private String title;
	private String distanceText;
	private float cx, cy;
	private int cwidth, cheight;
	private int tleft,ttop;
	
	private Paint _textPaint = null;
	
	/**
	 * The distance text is read once here, so the label keeps the distance from creation, while
	 * draw reads the current distance on every frame for scaling.
	 */
	private ARLocationView(Location dam_location, android.location.Location android_location) {
		super(android_location);
		this.dam_location = dam_location;		
		this.title = StringHelper.unnulled(dam_location.getTitle());
		this.distanceText = StringHelper.unnulled(this.dam_location.getDistanceToUserAsString());
	}
	

	public static ARLocationView create(Location dam_location) {
		android.location.Location android_location = new android.location.Location(dam_location.getTitle());
		
		android_location.setLatitude(dam_location.getLL().latitude);
		android_location.setLongitude(dam_location.getLL().longitude);
		return new ARLocationView(dam_location, android_location);
	}
	
	@Override
	public void draw(Canvas canvas) {
		ShapeDrawable shapeDrawable = makeShapeDrawable();

		try {
			canvas.save();
			int bleft = getLeft();
			int btop = getTop();
			canvas.translate(bleft, btop);

			// Shrink the bubble with distance, capped at 10 km
			float distance = (float) dam_location.getDistanceToUser();
			// Worked numbers: 5000 m gives 0.7 + 0.6 * 0.5 = 1.0 (no change); 10000 m or more
			// gives 0.7; distances near 0 approach 1.3. A distance of 0 or less skips scaling
			// entirely.
			if(distance > 0) {
				float maxAlpha = 1.3f;
				float minAlpha = 0.7f;
				float maxDistance = 10000f;
				distance = (distance > maxDistance) ? maxDistance : distance;
				float alpha = (minAlpha + (maxAlpha - minAlpha)*(1f-distance/maxDistance));
				canvas.scale(alpha, alpha);
			}
			
			Paint paint = shapeDrawable.getPaint();
			paint.setShader(makeLinearGradient());
			shapeDrawable.draw(canvas);
			
			{
				// The same shape is drawn a second time as a thin outline in textColor; the shader
				// is cleared first so the stroke uses the plain color and not the gradient.
				paint.setStyle(Style.STROKE);
				paint.setShader(null);
				
				paint.setColor(textColor);
				paint.setStrokeWidth(0.6f);
				shapeDrawable.draw(canvas);			
			}
			
			Paint tpaint = getTextPaint();
			tpaint.setTypeface(Typeface.DEFAULT_BOLD);
			tpaint.setColor(Color.DKGRAY);
			
			// The title is drawn twice: first in dark gray one pixel lower as a shadow, then in
			// white over it.
			canvas.drawText(title, tleft, ttop + tpaint.getFontMetrics().top/2 + 1 + 0, tpaint);
			tpaint.setColor(Color.WHITE);
			canvas.drawText(title, tleft, ttop + tpaint.getFontMetrics().top/2 + 0, tpaint);
			String dtext = this.distanceText;
			// In debug layouts, the distance line is replaced with vertical position values for
			// checking text placement.
			if(ARLayout.IS_DEBUG) {
				dtext = " a:" + (btop+ttop) + " b:" + (tpaint.getFontMetrics().top/2 + 0);
			}
			tpaint.setTypeface(Typeface.DEFAULT);
			// The distance line sits below the title baseline, offset by twice the font descent,
			// in the regular typeface.
			canvas.drawText(dtext, tleft, ttop + tpaint.getFontMetrics().descent*2 + 0, tpaint);
		} finally {
			canvas.restore();
		}
	}

	private Paint getTextPaint() {
		// The paint is created once and reused; draw and makeShapeDrawable both change its
		// typeface and color, so each use sets what it needs first.
		if (_textPaint == null) {
			_textPaint = new Paint();
			_textPaint.setColor(textColor);
            _textPaint.setAntiAlias(true);
            _textPaint.setSubpixelText(true);
            _textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
          
		return _textPaint;
	}


	private ShapeDrawable makeShapeDrawable() {

		float[] outerRadii = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 };
		
		RectF inset = null;

		ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, inset, null));

		Rect tbounds = new Rect();
		Paint tpaint = getTextPaint();
		tpaint.setTypeface(Typeface.DEFAULT_BOLD);
		tpaint.getTextBounds(title, 0, title.length(), tbounds);

		this.cx = 0;
		this.cy = 0;
		// Example: title bounds with right 100 and bottom 5 give cwidth 140 and cheight 45. The
		// bubble then spans -70..70 horizontally and -22..15 vertically, because integer cheight/3
		// makes it shorter below the centre. The text origin is tleft -50, ttop 5.
		this.cwidth = Math.max(50, tbounds.right + 40);
		this.cheight = Math.max(25, tbounds.bottom + 40);
		
		shapeDrawable.setBounds((int)(cx-cwidth/2), (int)(cy-cheight/2), (int)(cx+cwidth/2), (int)(cy+cheight/3));

		this.tleft = (int) (this.cx-tbounds.right/2);
		this.ttop = (int) (this.cy+tbounds.bottom);
				
		return shapeDrawable;
	}


	private Shader makeLinearGradient() {
		
		// The vertical gradient runs from y 0 to 25 between two semi-transparent colors; CLAMP
		// keeps the end color for the rest of the bubble below.
		return new LinearGradient(
				0, 0,
				0, Math.min(25, 40),
				0xcc42a0bc,
				0xcc207d91,
				TileMode.CLAMP);
	}


	@Override
	public boolean onDown(MotionEvent event) {
		
		int ex = (int) event.getX();
		int ey = (int) event.getY();
		// The hit box uses the bubble size computed by the last makeShapeDrawable call, offset by
		// the view's current position.
		int bleft = (int)(getLeft()+cx-cwidth/2-5);
		int btop = (int)(getTop()+cy-cheight/2-5);
		int bwidth = cwidth+10;
		int bheight = cheight+10;

		// The feedback fires on every down event, before the hit test, and ignores both the view's
		// and the system's haptic settings.
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
				HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		
		// Edges count as hits. The box starts 5 px before the bubble's top-left corner and spans
		// the content size plus 10.
		boolean hit = ((bleft <= ex) && (bleft+bwidth >= ex) && (btop <= ey) && (btop+bheight >= ey));
		return hit;
	}	

}
