/*
 * Shows a rotating banner ad inside an activity's layout, drawing each banner from the shared
 * BannerAdProvider. onCreate binds the views by resource lookup, styles them and registers for the
 * POST_BROADCAST intent. onResume picks a banner and starts a 15-second cycle: a Handler message
 * re-enters _selectAndScheduleBanner, which picks the next banner and redraws. A missing or
 * incomplete banner layout leaves banner_view null, and every entry point then returns early, so
 * the holder does nothing. Taps on the title, thumb or image open the banner's url, or navigate to
 * its guid and finish the activity.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class BannerAdHolder extends BroadcastReceiver
    implements View.OnClickListener
{
    private boolean _DEBUG = true;
    
    View banner_view; // 'bannerad'  part of each layout
    TextView banner_title;
    ImageView banner_thumb, banner_image;
    Activity activity;
    
    /**
     * Banner currently shown; null makes _updateBanner hide the whole banner view.
     */
    JSONObject bannerData = null;
    long loaded = 0;
    /**
     * When false the banner stays hidden and no new banner is chosen or scheduled.
     */
    boolean activated = true;
    private Handler _refreshHandler;
    
    /**
     * The activated flag overrides the argument, so a deactivated holder can only hide the banner,
     * never show it.
     */
    void setVisible(boolean _isVisible)
    {
        View bv = banner_view;
        if ( bv == null )
            return;

        if ( !activated )
            bv.setVisibility(View.GONE);
        else if ( _isVisible )
            bv.setVisibility(View.VISIBLE);
        else
            bv.setVisibility(View.GONE);
    }
    
    /**
     * Deactivating hides the banner at once; reactivating shows nothing until the next
     * _updateBanner or onResume call draws a banner.
     */
    void setActivated(boolean _activated)
    {
        activated = _activated;
        if ( banner_view != null && !activated )
            setVisible(false);
    }
    
    int bannerAdResId; // resource id of the 'bannerad' view, looked up by name
    
    public void onCreate(Activity _activity)
    {
        activity = _activity;
        _bindViews();
        _styleViews();

        // The receiver is registered only when a banner view was bound. Otherwise activity is
        // cleared, which makes onDestroy skip unregisterReceiver, since unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        if ( banner_view == null )
            activity = null;
        else
            activity.registerReceiver(this,
                                      new IntentFilter("POST_BROADCAST"));
    }
    
    /**
     * Each resume picks a fresh banner and restarts the refresh timer; the activity argument is
     * not used, the one stored by onCreate is.
     */
    public void onResume(final Activity _activity)
    {
        if ( banner_view != null )
            _selectAndScheduleBanner();
    }

    public void onDestroy(final Activity _activity)
    {
        // A null activity means either no banner was bound or onDestroy already ran. Clearing it
        // also ends the refresh cycle, because the next pending message finds it null and
        // _selectAndScheduleBanner returns without rescheduling.
        if ( activity == null )
            return;
        activity.unregisterReceiver(this);
        activity = null;
    }

    private void _bindViews()
    {
        // Starts cleared so that any early return below leaves the holder inactive; the finally
        // block then drops the child views too, so either all four views are set or none.
        banner_view = null;

        try {
            try {
                // The id is read by reflection from the generated R.id class, so a resource set
                // with no 'bannerad' id ends here with NoSuchFieldException rather than failing to
                // compile; getInt ignores its argument for a static field.
                bannerAdResId = R.id.class.getField("bannerad").getInt(R.id.class);
            }
            catch( NoSuchFieldException e ) {
                LogHelper.debug(_DEBUG, this, "NO BANNER AD FIELD");
                return;
            }
            catch( IllegalAccessException e ) {
                LogHelper.debug(_DEBUG, this, "NO BANNER AD FIELD");
                return;
            }
            
            // Only the activity's current content is searched, so onCreate has to run after the
            // layout has been set.
            banner_view = activity.findViewById(bannerAdResId);
            if ( banner_view == null ) {
                LogHelper.debug(_DEBUG, this, "View.bannerad MISSING");
                return;
            }

            banner_title = (TextView)banner_view.findViewById(R.id.banner_title);
            if ( banner_title == null ) {
                LogHelper.error(true, this, "TextView.banner_title MISSING");
                banner_view = null;
                return;
            }

            banner_thumb = (ImageView)banner_view.findViewById(R.id.banner_thumb);
            if ( banner_thumb == null ) {
                LogHelper.error(true, this, "TextView.banner_thumb MISSING");
                banner_view = null;
                return;
            }
            
            banner_image = (ImageView)banner_view.findViewById(R.id.banner_image);
            if ( banner_image == null ) {
                LogHelper.error(true, this, "TextView.banner_image MISSING");
                banner_view = null;
                return;
            }

      } finally { 
          if ( banner_view == null ) {
              banner_title = null;
              banner_thumb = null;
              banner_image = null; 
          }
      }
    }
    
    private void _styleViews()
    {
        if ( banner_view == null )
            return;

        try {
            
            // Colors come from app-level keys, with black and white passed as the fallbacks for
            // background and title text.
            int bg = (App.instanceApp.getColorWithKey("damBannerBackgroundColor", Color.BLACK));
            banner_view.setBackgroundColor(bg);
            
            if ( banner_title != null ) {
                final int title_text_color = (App.instanceApp.getColorWithKey("damBannerTextColor", Color.WHITE));
                banner_title.setTextColor(title_text_color);            
                banner_title.setOnClickListener(this);
            }
            
            if ( banner_thumb != null ) {
                // adjustViewBounds is needed for the 50-pixel maxWidth and maxHeight caps to take
                // effect.
                banner_thumb.setAdjustViewBounds(true);
                banner_thumb.setMaxWidth(50);
                banner_thumb.setMaxHeight(50);
                banner_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                banner_thumb.setOnClickListener(this);
            }
            
            if ( banner_image != null ) {
                banner_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                banner_image.setOnClickListener(this);
            }
            
        } catch( Exception e ) {
            LogHelper.error(true, this, "_styleViews", "unexpected exception", e);
        }
    }
    
    private void _updateBanner()
    {
        if ( banner_view == null )
            return;

        // With no banner chosen, for example when the provider has no ads, the banner is hidden.
        if ( bannerData == null ) {
                setVisible(false);
                return;
        }
        
        setVisible(true);
        
        try {
            
            banner_title.setText(ItemJSON.getString(bannerData,"bannerad_text",""));
           
            // Prefer the image url; otherwise fall back to the thumb url
            String thumb_url = ItemJSON.getString(bannerData,"bannerad_thumb_url",null);
            String image_url = ItemJSON.getString(bannerData, "bannerad_image_url", null);
            
            // Only one bitmap is loaded: the image when its url is present, else the thumb.
            if ( !StringHelper.isEmpty(image_url) ) {
                Bitmap image_bmp = ImageManager.getImageBitmapForURL(image_url);

                if( image_bmp == null) 
                    banner_image.setImageBitmap(null);
                else
                    banner_image.setImageBitmap(image_bmp);
             }
            else if( !StringHelper.isEmpty(thumb_url) ) {
                Bitmap thumb_bmp = ImageManager.getImageBitmapForURL(thumb_url);
            	
                if( thumb_bmp == null) 
                    banner_thumb.setImageBitmap(null);
                else
                    banner_thumb.setImageBitmap(thumb_bmp);
            }

            // Layout follows the image url alone. A banner with an image shows just the image; one
            // without shows title and thumb, so a banner holding only bannerad_text and
            // bannerad_thumb_url gets the title-plus-thumb form.
            if (StringHelper.isEmpty(image_url) ) { 
                banner_image.setVisibility(View.GONE);
                banner_title.setVisibility(View.VISIBLE);
                banner_thumb.setVisibility(View.VISIBLE);
            }
            else {
                banner_image.setVisibility(View.VISIBLE);
                banner_title.setVisibility(View.GONE);
                banner_thumb.setVisibility(View.GONE);
            }
           
          
        } catch( Exception e ) {
            LogHelper.error(true, this, "_updateBanner", "unexpected exception", e);
        }
    }
    
    private void _selectAndScheduleBanner()
    {
        if ( banner_view == null )
            return;
        if ( activity == null )
            return;
        if ( !activated )
            return;

        // Each call advances the provider's round-robin position, so with three ads successive
        // refreshes show ads 0, 1, 2, 0 and so on; that position is shared by every holder using
        // the provider.
        bannerData = BannerAdProvider.instance().chooseBannerObject();
        loaded = System.currentTimeMillis();
        _updateBanner();
        if ( _refreshHandler == null ) {
            // Created once and reused; the no-argument Handler binds to the looper of the calling
            // thread, so the refresh runs on that thread.
            _refreshHandler = new Handler() {
                @Override
                public void handleMessage(final Message _m) {
                    _selectAndScheduleBanner();
                }
            };
        }
        // Dropping any pending refresh before posting keeps at most one timer queued, so repeated
        // onResume calls do not stack up faster refreshes.
        _refreshHandler.removeMessages(0);
        _refreshHandler.sendEmptyMessageDelayed(0, 1000 * 15); // 15 seconds 
    }
    
    @Override 
    public void onReceive (Context _context, Intent _intent)
    {
    	// A POST_BROADCAST only redraws the current banner; it does not pick a new one.
    	_updateBanner();
    }

    @Override 
    public void onClick (View _v)
    {
        if ( banner_view == null )
            return;
        
        JSONObject bd = bannerData;
        if ( bd == null ) {
            LogHelper.error(true, this, "onClick", "unexpected value", "bd=", bd);
            return;
        }
        Activity a = activity;
        if ( a == null ) {
            LogHelper.error(true, this, "onClick", "unexpected value", "actvitity=", a);
            return;
        }

        // A non-empty url wins over guid: a banner with both opens the external web page and never
        // navigates, and a banner with neither makes the tap do nothing.
        String guid = ItemJSON.getString(bd, "guid", "");
        String url = ItemJSON.getString(bannerData, "url", "");

        if( !StringHelper.isEmpty(url) ) {
          ActivityExternalWeb.startActivityExternalWeb(activity, url);
          return;
        }

        // The target location is stored on AbstractTab and this activity is finished.
        if ( !StringHelper.isEmpty(guid) ) {
            AbstractTab.setNavigateToLocation(guid);
            activity.finish();
        }
    }
    
}
