package com.syvito.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syvito.android.DABLL;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.provider.ProviderHelper;
import com.syvito.provider.SpacialProvider;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lays out and draws ARSphericalViews by their compass bearing relative to the current location.
 */
public class ARLayout extends View implements View.OnClickListener, GestureDetector.OnGestureListener, ProviderHelper.Listener {
    public static boolean IS_DEBUG = false;

    private static final int MARGIN = 25;
    private static final int SPACING = 40;
    /**
     * Horizontal and vertical field of view in degrees. xAngleWidth degrees span the full view
     * width.
     */
    private final float xAngleWidth = 29;
    private final float yAngleWidth = 19;
    public boolean showCompass = true;
    public boolean showInclination = false;

    public boolean showN = true;
    
    public boolean fixInclination = false;
    public double fixInclinationValue = -3.0d;
    
    public boolean fixViewInclination = true;
    public double fixViewInclinationValue = 3.0d;
    
    public float slewFactor = 22f;
    public float declination = 70f;

    /**
     * volatile covers only the list reference, not changes to its contents.
     */
    volatile ArrayList<ARSphericalView> arViews = new ArrayList<ARSphericalView>();
    public float direction = 0f;
    public float compassDirection = 0f;
    public float rawDirection = 0f;
    public double inclination;
    public double rollingX = 0f;
    public double rollingZ = 0f;
    public float kFilteringFactor = 0.05f;
    public float one = 0f;
    
    private boolean locationChanged = false;
    
    public boolean debug = false;

    public float rangeMax = 6400f;
    
    private final float HOLD_DEGREES = 10f;
    
    private final float FUDGE_DEGREES = 0f;
    

    private long lastDirectionUpdate = 0L;

	/**
	 *  On click event listener for spherical views
	 */
	private ARSphericalViewEventListener arSphericalViewEventListener;

	private GestureDetector gestureDetector;

	public ARLayout(Context context, ARSphericalViewEventListener _arSphericalViewEventListener) {
		super(context);
		this.gestureDetector = new GestureDetector(context, this);
		this.arSphericalViewEventListener = _arSphericalViewEventListener;
		this.setOnClickListener(this);
		SpacialProvider.registerListener(this);
	}

	public void cleanup() {
		try {
		SpacialProvider.unregisterListener(this);
		} catch (Exception x) {
			LogHelper.error(true, this, "cleanup", "unexpected exception", "x=",x);
		}
	}
	
	/**
	 * compareTo orders farthest first, so nearer views are drawn later and end up on top.
	 */
	public void sortArViews() {
		Collections.sort(arViews);
	}

	public void addARView(ARSphericalView view) {
		arViews.add(view);
	}
	public boolean isEmptyARView() {
		return arViews.isEmpty();
	}

	public void removeARView(ARSphericalView view) {
		arViews.remove(view);
	}

	public void clearARViews() {
		arViews.clear();
	}

	/**
	 * Maps an azimuth to an x position on screen. A is the left edge of the
	 * viewport, C the right edge. If the viewport wraps past 360 (A > C) and
	 * the point lies at or before C, the distance from A is measured across
	 * the wrap.
	 */
	private float calcXvalue(float A/* leftx of viewport */, float C/* rightx of viewport */, float azimuth) {
		float pointAzimuth = NumberHelper.normalize360(azimuth);
		// Example with azimuth 0: A=345.5 and C=14.5. A point at 5 gives (360-345.5)+5=19.5, i.e.
		// 19.5/29 of the width. A point at 350 gives 4.5.
		float degreesFromLeft = (A > C && pointAzimuth <= C) ? (360 - A) + pointAzimuth : pointAzimuth - A;
		// Points outside the viewport give x below 0 or beyond the width. They are not clipped
		// here.
		return degreesFromLeft / xAngleWidth * getWidth();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(22);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		String dir = "N";
		// 45-degree sectors centred on each compass point. Values at or above 337.5 fall back to
		// "N".
		if (compassDirection < 22.5)
			dir = "N";
		else if (compassDirection < 67.5)
			dir = "NE";
		else if (compassDirection < 112.5)
			dir = "E";
		else if (compassDirection < 157.5)
			dir = "SE";
		else if (compassDirection < 202.5)
			dir = "S";
		else if (compassDirection < 247.5)
			dir = "SW";
		else if (compassDirection < 292.5)
			dir = "W";
		else if (compassDirection < 337.5)
			dir = "NW";
		if (IS_DEBUG)
			dir += " " + getWidth() + "/" + getHeight();
		paint.setColor(0xff000000);
		canvas.drawText(dir, 10, 31, paint);
		paint.setColor(0xffffffff);
		canvas.drawText(dir, 10, 31, paint);

		// Views paint in list order, later ones over earlier ones.
		for (ARSphericalView view : arViews) {
			view.draw(canvas);
		}
	}

	/**
	 * Stacks views of the same x bucket upwards from the bottom margin.
	 * 
	 * @param B
	 * @param D
	 * @param b
	 * @return y position, or -100 when it would fall above the top margin
	 */
	private float calcYvalue(float B/* lowery */, float D/* upper y */,
			float b/* pitch */, float actualDistance, int yindex, int ymax, int bindex, int bmax) {
		int V = MARGIN * 2;

		// As called from updateLayouts, bindex is always below bmax, so the integer division is 0.
		// Example: height 800 and bindex 2 give 800-25-80=695, while bindex 19 gives 15, which is
		// under MARGIN and goes off screen.
		float h_y = (getHeight() - MARGIN) - bindex / bmax * (getHeight() - V) - bindex * SPACING;
		if (h_y < MARGIN)
			h_y = -100; // move off screen
		return h_y;
	}
	
	private boolean isVisibleX(float A, float D, float b) {
		return true;
	}
	
	private boolean isVisibleY(float B, float D, float b) {
		return true;
	}

	public void updateLayouts(float azimuth, float inclination) {
		// -1 is the marker for no compass reading.
		if(azimuth == -1) return; // Compass not available yet
		Location currLocation = DABLL.instance.getlastKnownLocation();
		// With the fixed flag set, the passed inclination is replaced by the fixed value (3 by
		// default).
		if(fixViewInclination) inclination = (float) fixViewInclinationValue;
		// calculate angles
		float A = azimuth - xAngleWidth / 2;
		A = (A < 0) ? (A + 360) : A;
		float C = azimuth + xAngleWidth / 2;
		C = (C > 360) ? (C - 360) : C;
        float B = inclination - yAngleWidth / 2;
        float D = (inclination + yAngleWidth / 2);
        // Each bucket spans 24 degrees of azimuth and counts the views placed in it.
        int[] buckets_x = new int[25]; // Bucket the x intervals into avoidance zones
        int dbgActiveCount = 0;
        int j = 0;
    	for (ARSphericalView view : arViews) {
    		// Hidden views are skipped by the second pass and never counted in a bucket.
    		if(currLocation == null || view.location == null) {
                view.visible = false;
    			continue;	
    		}
    		view.azimuth = currLocation.bearingTo(view.location);
    		// bearingTo returns -180..180; this shifts it to 0..360.
    		if (view.azimuth < 0)
    			view.azimuth += 360f;
    		// Without both altitudes the previous inclination is kept, initially -1. The result is
    		// in radians.
    		if(currLocation.hasAltitude() && view.location.hasAltitude()) {
    			double h = (double)(view.location.getAltitude() - currLocation.getAltitude());
    			double d = (double)(currLocation.distanceTo(view.location));
    			view.inclination = (float) Math.atan(h/d);
    		}
    		view.visible = true;

    		// bucket the view, bucket holds x axis permanently
    		view.bucket_x = (int) (NumberHelper.normalize360(view.azimuth) / 24);
    		// bucket_y is the view's 0-based rank within its bucket in list order, so sorting
    		// first decides which view stacks lowest.
    		view.bucket_y = buckets_x[view.bucket_x];
    		buckets_x[view.bucket_x]++;
    		dbgActiveCount++;
    		
    	}
        // A second pass is needed because bucket totals are final only after every view has been
        // bucketed.
        for (ARSphericalView view : arViews) {
    		if (!view.visible)
    			continue;
    		try {
    			view.layout(
    					(int) calcXvalue(A, C, view.azimuth),
    					(int) calcYvalue(B, D, view.inclination, view.distance, dbgActiveCount - j++, dbgActiveCount, view.bucket_y, buckets_x[view.bucket_x]),
    					view.getRight(), view.getBottom());
    		} catch (Exception x) {
    			// A failure for one view is logged, and the remaining views are still laid out.
    			LogHelper.error("ARLayout.updateLayouts", "x=",x);
    		}
    	}
	}

	/**
	 * Compute damped direction; only updates after a minimum interval and
	 * when the change exceeds HOLD_DEGREES.
	 * @return damped direction
	 */
	private float updateDampedDirection(float _direction){
	    long curTime = System.currentTimeMillis();
	    // A reading within 333 ms of the last accepted one is dropped, not queued.
	    if(curTime-lastDirectionUpdate<333) return dampedDirection;
	    
	    lastDirectionUpdate = curTime;
	    direction = _direction;
	    
	    float newdiff = NumberHelper.normalize360(direction + FUDGE_DEGREES) - dampedDirection;
	    if (newdiff > 180f) newdiff -= 360f;
	    else if (newdiff < -180f) newdiff += 360f;

	    // Small turns are held. From damped 100, a reading of 108 keeps 100, while 115 moves it to
	    // 115.
	    if(Math.abs(newdiff) > HOLD_DEGREES){
            dampedDirection = NumberHelper.normalize360(direction+FUDGE_DEGREES);
	    }
	    
	    return dampedDirection;
	}
	
    /**
     * Starts at 0, i.e. north.
     */
    private float dampedDirection;
	// ////////////////////////////////////////// DETECTORS, LISTENERS
	@Override
	public void onClick(final View _view) {
		LogHelper.marker(true);
		LogHelper.debug(true, this, "onClick", "called");
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Always true, so this view keeps receiving the rest of the gesture.
		return true;
	}
	/**
	 * Notified of a fling event when it occurs with the initial on down {@link MotionEvent}
	 * and the matching up {@link MotionEvent}. The 
	 * calculated velocity is supplied along the x and y axis in pixels per second.
	 * @param e1 The first down motion event that started the fling.
	 * @param e2 The move motion event that triggered the current onFling.
	 * @param velocityX The velocity of this fling measured in pixels per second
	 *            along the x axis.
	 * @param velocityY The velocity of this fling measured in pixels per second
	 *            along the y axis. 
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	/**
	 * Notified when a long press occurs with the initial on down {@link MotionEvent}.
	 * @param e The initial on down motion event that started the longpress.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		 
	}
	/**
	 * Notified when a scroll occurs with the initial on down {@link MotionEvent} and the 
	 * current move {@link MotionEvent}. The distance in x and y  is also supplied for
	 * convenience.
	 * @param e1 The first down motion event that started the scrolling.
	 * @param e2 The move motion event that triggered the current onScroll.
	 * @param distanceX The distance along the X axis that has been scrolled since the last
	 *              call to onScroll. This is NOT the distance between 
	 *          {@code e1}  and {@code e2}.
	 * @param distanceY The distance along the Y axis that has been scrolled since the last
	 *              call to onScroll. This is NOT the distance between 
	 * {@code e1} and {@code e2}.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	/**
	 * The user has performed a down {@link MotionEvent} and not performed
	 * a move or up yet. This event is commonly used to provide visual
	 * feedback to the user to let them know that their action has been recognized (i.e. 
	 * highlight an element).
	 * @param e The down motion event
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		 
	}
	/**
	 * Notified when a tap occurs with the up {@link MotionEvent}
	 * that triggered it.
	 * @param e The up motion event that completed the first tap
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Notified when a down touch occurs with the initial on down {@link MotionEvent}
	 * @param e The down motion event.
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if(arViews == null) return false;
		for(ARSphericalView view : arViews) {
			// Only the first view reporting the touch gets the click. onDown itself always returns
			// false.
			if (view.onDown(e)) {
				if (arSphericalViewEventListener != null) {
					arSphericalViewEventListener.onClick(view);
				}
				return false;
			}
		}
		return false;
	}
	
    /**
     * Listen up and we will redraw.
     * 
     * @param _provider : Expected types SpacialProvider
     */
    @Override
    public void onProviderUpdated(ProviderHelper.Provider _provider) {
    	compassDirection = updateDampedDirection(SpacialProvider.getCompassDegrees());
        updateLayouts(compassDirection, (float) inclination);
        // postInvalidate lets a redraw be requested from a non-UI thread.
        this.postInvalidate();
    }

	public void close() {
	}
	
	public interface ARSphericalViewEventListener {
		void onClick(ARSphericalView view);
	}
}
