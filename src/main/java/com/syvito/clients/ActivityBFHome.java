/*
 * Builds the home screen: a banner, eight colored tiles that each carry an image, and a search
 * area, and turns taps on them into tabs. onCreate sets the layout and lets UIHelper bind and hook
 * up the views. It then calls _configureUI, which paints the tile colors and loads every image
 * through DAB.instance; onPostDatabaseReady repeats that painting. Each tile handler passes a
 * title, an optional theme and a tab id to goTab, which does nothing until DAB.instance reports
 * ready, then builds an ItemJSON description and asks AbstractTab to create and start the tab. The
 * contact handler builds its own phone tab and skips that readiness check.
 */
package com.syvito.clients;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

/**
 * Home Activity.<br/>
 *
 * Goes with layout: bf_activity_home.xml<br/>
 * Hooks up buttons and image buttons.<br/>
 */
public class ActivityBFHome
extends AbstractProviderActivity {
  //
  // Static
  //
  public static String TAB_ID = "BFHomeTab";
  //
  // image and text views
  //
  public ImageView uiBannerImageView;
  /**
   * These fields start out null; _configureUI and load_image check each one before use, so a
   * layout that lacks some tile still configures the rest.
   */
  public View uiActivitiesView;
  public ImageView uiActivitiesImageView;
  public TextView uiActivitiesTextView;
  public View uiStayView;
  public ImageView uiStayImageView;
  public TextView uiStayTextView;
  public View uiRestaurantsView;
  public ImageView uiRestaurantsImageView;
  public TextView uiRestaurantsTextView;
  public View uiNearbyView;
  public ImageView uiNearbyImageView;
  public TextView uiNearbyTextView;
  public View uiServicesView;
  public ImageView uiServicesImageView;
  public TextView uiServicesTextView;
  public View uiEventsView;
  public ImageView uiEventsImageView;
  public TextView uiEventsTextView;
  public View uiContactView;
  public ImageView uiContactImageView;
  public TextView uiContactTextView;
  public View uiMyTripView;
  public ImageView uiMyTripImageView;
  public TextView uiMyTripTextView;
  public View uiSearchView;
  public ImageView uiSearchIconImageView;
  //
  // image buttons
  //
  public ImageButton uiActivitiesImageButton;
  public ImageButton uiMyTripImageButton;
  public ImageButton uiNearbyImageButton;
  public ImageButton uiStayImageButton;
  public ImageButton uiEventsImageButton;
  public ImageButton uiRestaurantsImageButton;
  public ImageButton uiServicesImageButton;
  public ImageButton uiContactImageButton;

  @Override
  public void onCreate(Bundle _bundle) {
    // These run first, ahead of the layout and the superclass, because _configureUI below already
    // reads DAB.instance and DAB.context.
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    setContentView(R.layout.bf_activity_home);
    super.onCreate(_bundle);
    AbstractTab.commonActivityIntentSetup(this, getIntent());
    //
    // NEVER call setContentView() after this!!!
    //
    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);
    // Runs once here with whatever images can be loaded now; onPostDatabaseReady runs it again
    // later.
    _configureUI();
    //
    // the search area acts as a button on touch down
    //
    if (uiSearchView != null) {
      uiSearchView.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent _event) {
          // Masking strips the pointer index bits from the action code before it is compared.
          int action = MotionEventCompat.getActionMasked(_event);
          if (action == MotionEvent.ACTION_DOWN) {
            // The search opens on the first touch down rather than on release; null is passed for
            // the button because the handler does not use it.
            uiSearchView_onClick(null);
          }
          // Consuming every event, the down included, keeps the rest of the gesture on this
          // listener, where only ACTION_DOWN acts, so one touch opens the search once.
          return true;
        } // onTouch
      });
    } // if
    // Restores the state written by onSaveInstanceState through the same helper; on a fresh start
    // _bundle is null.
    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
    PostHelper.onCreate(this);
    DAB.analyticsTrackGeneral("Home");
  } // onCreate()
  //
  //
  // ============
  // On Pause
  // ============
  //
  @Override
  protected void onPause() {
    LogHelper.debug(true, this, "onPause", "called");
    super.onPause();
  } // onPause()
  //
  //
  // ============
  // On Resume
  // ============
  //
  @Override
  protected void onResume() {
    LogHelper.debug(true, this, "onResume", "called");
    super.onResume();
  } // onResume()
  //
  //
  // ============
  // On Destroy
  // ============
  //
  @Override
  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    System.gc();
    super.onDestroy();
    // Pairs with the PostHelper.onCreate call made in onCreate.
    PostHelper.onDestroy(this);
  } // onDestroy()
  //
  //
  // ============
  // On Save Instance State
  // ============
  //
  @Override
  protected void onSaveInstanceState(Bundle _bundle) {
    // Saves this activity's state before the superclass saves its own, mirroring the restore in
    // onCreate.
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    super.onSaveInstanceState(_bundle);
  } // onSaveInstanceState()
  //
  //
  // ============
  // Load Image
  // ============
  //
  protected void load_image(ImageView _iv, String _name) {
    // Each failure case logs and returns, leaving the view's current image in place.
    if (_iv == null) {
      LogHelper.error(true, this, "load_image: no view", "name=", _name);
      return;
    }
    if (_name == null) {
      LogHelper.error(true, this, "load_image: no name", "name=", _name);
      return;
    }
    // Images come from the media area of DAB.instance; the result is cast, so loadImage has to
    // hand back a Bitmap or null.
    Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media", _name);
    if (bitmap == null) {
      LogHelper.error(true, this, "load_image: file not found", "name=", _name);
      return;
    }
    BitmapDrawable drawable = new BitmapDrawable(DAB.context.getResources(), bitmap);
    _iv.setImageDrawable(drawable);
    // FIT_CENTER scales the whole bitmap to fit the view while keeping its aspect ratio; the
    // banner in _configureUI does not set a scale type.
    _iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
  } // load_image()
  //
  //
  // ============
  // Configure UI
  // ============
  //
  protected void _configureUI() {
    // Unlike load_image, a missing banner file is skipped without any log entry.
    if (uiBannerImageView != null) {
      String imageName = "home@2x.png";
      Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media", imageName);
      if (bitmap != null) {
        Resources resources = DAB.context.getResources();
        BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
        uiBannerImageView.setImageDrawable(drawable);
      } // if
    } // if
    if (uiActivitiesView != null) {
      // Each tile gets its own fixed, fully opaque color (alpha 255); none of the colors depends
      // on loaded data.
      uiActivitiesView.setBackgroundColor(Color.argb(255, 83, 175, 221));
    }
    if (uiStayView != null) {
      uiStayView.setBackgroundColor(Color.argb(255, 141, 196, 223));
    }
    if (uiRestaurantsView != null) {
      uiRestaurantsView.setBackgroundColor(Color.argb(255, 10, 167, 248));
    }
    if (uiNearbyView != null) {
      uiNearbyView.setBackgroundColor(Color.argb(255, 36, 84, 142));
    }
    if (uiServicesView != null) {
      uiServicesView.setBackgroundColor(Color.argb(255, 16, 114, 197));
    }
    if (uiEventsView != null) {
      uiEventsView.setBackgroundColor(Color.argb(255, 23, 92, 175));
    }
    if (uiContactView != null) {
      uiContactView.setBackgroundColor(Color.argb(255, 49, 179, 246));
    }
    if (uiMyTripView != null) {
      uiMyTripView.setBackgroundColor(Color.argb(255, 29, 64, 106));
    }
    // File names do not always echo the field names: for example, uiStayImageView gets
    // home_accommodations.png and uiMyTripImageView gets home_trip.png.
    load_image(uiActivitiesImageView, "home_activities.png");
    load_image(uiStayImageView, "home_accommodations.png");
    load_image(uiRestaurantsImageView, "home_restaurants.png");
    load_image(uiNearbyImageView, "home_nearby.png");
    load_image(uiServicesImageView, "home_services.png");
    load_image(uiEventsImageView, "home_events.png");
    load_image(uiContactImageView, "home_contact.png");
    load_image(uiMyTripImageView, "home_trip.png");
    load_image(uiSearchIconImageView, "home_search@3x.png");
  } // _configureUI()
  //
  //
  // ============
  // On Post Database Ready
  // ============
  //
  public void onPostDatabaseReady(Intent _intent) {
    LogHelper.debug(true, this, "onPostDatabaseReady", "called");
    // Running _configureUI again only overwrites backgrounds and drawables, so a second call is
    // harmless and gives images that were not found on the first pass another chance to load.
    _configureUI();
  } // onPostDatabaseReady()
  //
  //
  // ============
  // Go Tab
  // ============
  //
  private void goTab(String _title, String _theme, String _tabID) {
    // If the database is not ready, the tap only shows a toast and the user has to tap again;
    // nothing is queued.
    if (DAB.instance.isReady() == false) {
      UIHelper.showMinorIssueToast(this, "Loading database \u2026 try again in a second");
      return;
    } // if
    // Example: the Activities tile passes title "Activities", theme "What to Do" and id
    // "ThemesNamedTab", so d holds all three keys; My Trip passes a null theme, so d gets no theme
    // key at all.
    ItemJSON d = new ItemJSON();
    d.setString("id", _tabID);
    d.setString("title", _title);
    if (_theme != null) {
      d.setString("theme", _theme);
    } // if
    AbstractTab tab = AbstractTab.createTab(d.getD());
    // A null result from createTab only produces a toast and no activity is started.
    if (tab == null) {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
    } // if
    tab.startActivity(this);
  } // goTab()

  //
  // ============
  // Button: my trip
  // ============
  //
  public void uiMyTripImageButton_onClick(ImageButton _imageButton) {
    goTab("My Trip", null, "FavoritesLocationTab");
  } // uiMyTripImageButton_onClick()
  //
  //
  // ============
  // Button: nearby
  // ============
  //
  public void uiNearbyImageButton_onClick(ImageButton _imageButton) {
    goTab("What's Nearby", null, "NearbyLocationTab");
  } // uiNearbyImageButton_onClick()
  //
  //
  // ============
  // Button: activities
  // ============
  //
  public void uiActivitiesImageButton_onClick(ImageButton _imageButton) {
    // Four handlers share the id ThemesNamedTab; only their title and theme tell them apart.
    goTab("Activities", "What to Do", "ThemesNamedTab");
  } // uiActivitiesImageButton_onClick()
  //
  //
  // ============
  // Button: contact
  // ============
  //
  public void uiContactImageButton_onClick(ImageButton _imageButton) {
    // Builds the description directly instead of going through goTab, so this tab opens even
    // before DAB.instance is ready, and it carries an extra phone key.
    ItemJSON d = new ItemJSON();
    d.setString("id", "PhoneTab");
    d.setString("title", "Contact");
    d.setString("phone", "1-800-555-0100");
    AbstractTab tab = AbstractTab.createTab(d.getD());
    if (tab == null) {
      UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
      return;
    } // if
    tab.startActivity(this);
  } // uiContactImageButton_onClick()
  //
  //
  // ============
  // Button: events
  // ============
  //
  public void uiEventsImageButton_onClick(ImageButton _imageButton) {
    goTab("Events", "Events", "EventsTab");
  } // uiEventsImageButton_onClick()
  //
  //
  // ============
  // Button: restaurants
  // ============
  //
  public void uiRestaurantsImageButton_onClick(ImageButton _imageButton) {
    goTab("Restaurants", "Where to Eat", "ThemesNamedTab");
  } // uiRestaurantsImageButton_onClick()
  //
  //
  // ============
  // Button: stay
  // ============
  //
  public void uiStayImageButton_onClick(ImageButton _imageButton) {
    goTab("Stay", "Where to Stay", "ThemesNamedTab");
  } // uiStayImageButton_onClick()
  //
  //
  // ============
  // Button: services
  // ============
  //
  public void uiServicesImageButton_onClick(ImageButton _imageButton) {
    goTab("Services", "Services", "ThemesNamedTab");
  } // uiServicesImageButton_onClick()
  //
  //
  // ============
  // Button: search
  // ============
  //
  public void uiSearchView_onClick(ImageButton _imageButton) {
    // Called with null from the touch listener in onCreate; the argument is never read.
    goTab("Search", null, "SearchTab");
  } // uiSearchView_onClick()
  //
} // ActivityBFHome
