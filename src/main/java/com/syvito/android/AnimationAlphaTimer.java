/*
 * Cross-fades a slideshow on an ActivityTopList's slide_0 and slide_1 views, using image names
 * listed in the "slides" array of top/slides.json, plus an optional overlay image. loadImages must
 * run first. It fills imageFiles with the names whose bitmaps load, puts the first two images on
 * the views and sets count to 1. launch then starts doit only when at least two images have
 * loaded. Each onAnimationEnd loads the next image into the view that is out of sight, advances
 * count and calls doit again, so the cycle keeps running without a separate timer.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

class AnimationAlphaTimer implements Animation.AnimationListener {
   	ArrayList<String> imageFiles;
   	ActivityTopList topList;
       
    int count = 0;
    boolean isLoaded = false;

    public AnimationAlphaTimer(ActivityTopList topList) {
        this.topList = topList;
		this.imageFiles = new ArrayList<String>();
		}

    public void loadImages() {
    	try {
	  		// Blank images go in first, so the views show something even if loading the slide data
	  		// below fails.
	  		this.topList.slide_0.setImageDrawable(getBlankImage());
	  		this.topList.slide_1.setImageDrawable(getBlankImage());
			}
    	catch (Exception x) {
            LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation", "x=", x);
    		}

    	try {
			this.isLoaded = false;

			this.imageFiles = new ArrayList<String>();
			JSONObject slides = DABIO.loadJSONObjectFromFile(DAB.instance.getPath("top", "slides.json"));
			if (slides != null) {
				JSONArray ary = ItemJSON.getJSONArray(slides, "slides");                
				if (ary != null) {           
					// An entry is skipped if it is not an object, has no "image" name, or its
					// bitmap fails to load, so imageFiles holds only names that loaded.
					for (int si=0; si < ary.length(); si++) {                
						JSONObject slide = ItemJSON.getJSONObject(ary, si, null);
						if (slide == null) {
							continue;
							}   

						String image_file = ItemJSON.getString(slide, "image", null);
						if (image_file == null) {
							continue;
							}   

						Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", image_file);
						LogHelper.debug(true, this, "si=", si, "image_file=", image_file, "bitmap=", bitmap);
						if (bitmap != null) {
							this.imageFiles.add(image_file);     
							this.isLoaded = true;
							}
						}
					}   

		  		// TODO -- mark as gone if the file does NOT exist
		  		String overlay_file = ItemJSON.getString(slides, "overlay", null);
		  		if (StringHelper.isNotEmpty(overlay_file)) {
		  			Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", overlay_file);
		  			if (bitmap != null) {
		  				topList.slide_overlay.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
		  				}
		  			}
		  		else {
		  			// A missing or empty overlay name hides the overlay view, while a named bitmap
		  			// that fails to load leaves the view unchanged.
		  			topList.slide_overlay.setVisibility(View.GONE);
		  			}
		  		}

		    if (this.imageFiles.size() > 0) {
			  	this.topList.slide_0.setImageDrawable(getImageAtCount(0));
			  	this.topList.slide_1.setImageDrawable(getImageAtCount(0));
			  	if (this.imageFiles.size() > 1) {
			  		this.topList.slide_1.setImageDrawable(getImageAtCount(1));
				  	}
		  		}

	        LogHelper.debug(true, this, "AnimationAlphaTimer.loadImages", "#images=", this.imageFiles.size());
	        // Starting at 1 makes the first doit fade slide_1 in, because odd counts run the
	        // 0-to-1 animation.
	        count = 1;
			}
    	catch (Exception x) {
            LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation", "x=", x);
    		}
		}

    public boolean isLoaded() {
    	return (this.isLoaded);
    	}

    public void launch() {
    	try {
    		if (this.imageFiles.size() >= 2) {
    			this.doit();
    			}
    		}
        catch (Exception x) {
        	LogHelper.error(true, this, "AnimationAlphaTimer.launch: unexpected exception -- ignoring", "x=", x);
            }
    	}

    private void doit() {
    	try {
            // screen off: retry later instead of animating
            if(!ActivityTopList.isScreenOn())
            {
                // A new Handler reruns doit after 6000 ms, so the check repeats every 6 seconds
                // until the screen is on.
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        doit();
                    };
                };
                handler.sendEmptyMessageDelayed(0, 6000);
                return;
            }
    		}
        catch (Exception x) {
        	LogHelper.error(true, this, "AnimationAlphaTimer.doit: unexpected exception -- ignoring", "x=", x);
            }

    	try {
			// Even counts fade slide_1 out and odd counts fade it in, each after a 3-second hold
			// and over 3 seconds. fillAfter keeps the final alpha until the next animation starts.
			if (count % 2 == 0) 
			{
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setStartOffset(3000);
				anim.setDuration(3000);
				anim.setFillAfter(true);
				anim.setAnimationListener(this);
				topList.slide_1.startAnimation(anim);
			} 
			else 
			{
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setStartOffset(3000);
				anim.setDuration(3000);
				anim.setFillAfter(true);
				anim.setAnimationListener(this);
				topList.slide_1.startAnimation(anim);
			}
        }
        catch (Exception x) {
        	LogHelper.error(true, this, "AnimationAlphaTimer.doit: unexpected exception -- ignoring", "x=", x);
            }
    	}

    private BitmapDrawable getBlankImage() {
    	InputStream in = DAB.context.getResources().openRawResource(R.drawable.slide_blank);
    	try {
    		return(new BitmapDrawable(DAB.context.getResources(), in));
    		}
    	finally {
    		try {
    			in.close();
    			}
    		catch (IOException x) {
    			LogHelper.error(true, this, "AnimationAlphaTimer.getBlankImage: close failed -- ignoring", "x=", x);
    			}
    		}
    	}

    /**
     * Returns the first image that loads, starting at index count modulo the list size and trying
     * up to 10 names in a row, and falls back to the blank image. imageFiles must not be empty.
     * With 3 images and count 4, it tries index 1, then 2, then 0.
     */
    private BitmapDrawable getImageAtCount(int count) {
  		for (int iter=0; iter < 10; iter++) {
	  		int idx = (count + iter) % this.imageFiles.size();
	  		String image_file = this.imageFiles.get(idx);
			Bitmap bitmap = (Bitmap)DAB.instance.loadImage("top", image_file);
	  		if (bitmap != null) {
	  			return(new BitmapDrawable(DAB.context.getResources(), bitmap));
	  			}
	  		}
  		return(getBlankImage());
  		}

    @Override
    public void onAnimationEnd(Animation animation) {
    	try {
			// The view that is out of sight gets the next image: after an even count slide_1 has
			// just faded out, and after an odd count slide_1 has faded in over slide_0. With two
			// images and count 1, slide_0 gets image 2 % 2 = 0 and count becomes 2.
			if (this.count % 2 == 0) {
				this.topList.slide_1.setImageDrawable(getImageAtCount(this.count+1));
				}
			else {
				this.topList.slide_0.setImageDrawable(getImageAtCount(this.count+1));
				}
			this.count++;

			this.doit();
        }
        catch (Exception x) {
        	LogHelper.error(true, this, "AnimationAlphaTimer.onAnimationEnd: unexpected exception -- ignoring", "x=", x);
            }
        }

    @Override
    public void onAnimationRepeat(Animation animation) {
    	}
   
    @Override
    public void onAnimationStart(Animation animation) {
    	}
	}
