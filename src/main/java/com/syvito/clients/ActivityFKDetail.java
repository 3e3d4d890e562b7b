/*
 * Shows one location taken from the current tab. The screen has an HTML detail page, an icon row
 * (phone, mail, web, favourite, photos) and a Google map with a marker. onCreate reads the
 * location, picks a layout by screen size, and binds views. It then configures the web view, the
 * icons and the map, and last the drawer. The map arrives later through onMapReady. The HTML is
 * rebuilt and reloaded on every onResume, so the page reflects the location's current fields. For
 * a location whose "ltype" is "page", the map and the icon row are hidden.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * this is a gigantor activity which embeds these modules
 * <ul>
 * <li> detail
 * <li> nav title
 * <li> phone, mail, web, trip, photo, map
 * </ul>
 */
public class ActivityFKDetail extends AbstractActivityFKDrawerBasic implements OnMapReadyCallback {
  // life cycle

  private boolean isMapMode = false;

  /**
   * Created after _configureUI; configureData runs before configureUI on it.
   */
  public AppDrawer appDrawer;

  
  /**
   * Set once in onCreate. The click handlers and onMapReady read it directly and rely on onCreate
   * having set it.
   */
  Location location;
  AbstractTab tab;
  /**
   * Holds digits, with any leading +, once configure_icon_phone has run. The dial button uses this value.
   */
  private String phone;
  private String url;
  public void onCreate(Bundle _bundle) {
    DAB.createIfNeeded(this);
    DABLL.createIfNeeded(this);
    super.onCreate(_bundle);
    AbstractTab.commonActivityIntentSetup(this, getIntent());

    // A missing tab returns here, since every later step reads tab or location.
    try { // :TODO:  this should be in its own method in  AbstractTab
      tab = AbstractTab.getCurrentTab();
      if (tab == null) {
        LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
        return;
      }
    } catch (ClassCastException e) { LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", e); return; }

    this.location = tab.getLocation();
    // A missing location returns before any layout is set.
    if (this.location == null) {
      LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", this.location);
      return;
    }

    // FKHelper.isSmall picks between the 320 and 414 layouts.
    if (FKHelper.isSmall(this)) {
      this.setContentView(R.layout.fk_detail_wrapper_320);
    } else {
      this.setContentView(R.layout.fk_detail_wrapper_414);
    }

    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    this._configureData();
    this._configureUI();

    this.appDrawer = App.instanceApp.configureDrawer(this);
    this.appDrawer.configureData();
    this.appDrawer.configureUI();

    UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

    PostHelper.onCreate(this);
  }

  protected void onPause() {
    LogHelper.debug(true, this, "onPause", "called");
    super.onPause();
  }

  protected void onResume() {
    LogHelper.debug(true, this, "onResume", "called");
    // Runs on every resume, including the first after onCreate, so favourite or content changes
    // show when the user returns.
    _updateUI();
    super.onResume();
  }

  protected void onDestroy() {
    LogHelper.debug(true, this, "onDestroy", "called");
    System.gc();
    super.onDestroy();
    PostHelper.onDestroy(this);
  }

  protected void onSaveInstanceState(Bundle _bundle) {
    super.onSaveInstanceState(_bundle);
    UIBundleHelper.saveActivityStateToBundle(this, _bundle);
  }

  /**
   * Returns false, with a log, only when no location is set.
   */
  protected boolean isOK() {
    if (this.location == null) {
      LogHelper.error(true, this, "isOK", "location == null");
      return false;
    }
    return true;
  }

  protected void _configureData() {
    // Records the location with DAB analytics once per onCreate.
    DAB.analyticsTrackLocation(this.location);
  }

  // ui

  public View uiView;
  public View uiNavView;
  public TextView uiNavTitle;

  public View uiIconsRow;

  public ImageButton uiPhoneImageButton;
  public ImageButton uiMailImageButton;
  public ImageButton uiWebImageButton;
  public ImageButton uiTripImageButton;
  public ImageButton uiPhotoImageButton;
  public ImageButton uiMapImageButton;

  public WebView uiWebView;

  public MapFragment uiMapView;
  public GoogleMap uiGoogleMap;

  public ImageView uiNavIcon;//:TODO: not used?

  protected void _configureUI() {
    if (this.uiWebView == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
      return;
    }
    if (this.location == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null");
      return;
    }

    this.uiWebView.setWebViewClient(new FKWebViewClient(this, this.location.getTitle()));
    // An alpha of zero makes the page transparent, so the activity background shows through the
    // white text.
    this.uiWebView.setBackgroundColor(0x00000000);
    // Lets scripts that makeContent adds to the page, such as the player script, run.
    this.uiWebView.getSettings().setJavaScriptEnabled(true);


    UIHelper.setNavTitle(this, this.uiNavTitle, this.location);

    this.configure_icon_phone();
    this.configure_icon_mail();
    this.configure_icon_web();
    this.configure_icon_trip();
    this.configure_icon_photo();

    // _configureMap must come first, because it assigns uiMapView from the fragment manager, and
    // _configureNews then shows or hides that fragment.
    this._configureMap();
    this._configureNews();
  }

  protected void _updateUI() {
    final String html = this.makeContent();
    if (html == null) {
      LogHelper.error(true, this, "_configureUI", "unexpected body=null");
      return;
    }

    // If this is already the UI thread, runOnUiThread runs the runnable at once; otherwise it
    // queues it.
    this.runOnUiThread(new Runnable() {
      public void run() {
        // Relative references in the page, such as a relative banner src, resolve against the
        // store's l/media folder.
        String baseUrl = "file://" + DAB.instance.ORIGINAL_PATH + "/l/media/";//: TODO: Better path? Location?
        if (ActivityFKDetail.this != null && ActivityFKDetail.this.uiWebView != null) {
          ActivityFKDetail.this.uiWebView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        }
      }
    });
  }

  // icons
  // icon=phone
  private void configure_icon_phone() {
    if (this.uiPhoneImageButton == null) {
      return;
    }
    this.phone = location.getPhone();
    if (StringHelper.isEmpty(this.phone)) {
      UIHelper.makeVisible(this.uiPhoneImageButton, false);
    } else {
      // Every non-digit is removed except a leading +, so "+1 (555) 010-2000" becomes
      // "+15550102000". A number with no digits hides the button.
      Pattern p = Pattern.compile("(?!^\\+(?=.*[0-9]))[^0-9]");
      Matcher m = p.matcher(this.phone.trim());
      this.phone = m.replaceAll("");
      if (StringHelper.isEmpty(this.phone)) {
        UIHelper.makeVisible(this.uiPhoneImageButton, false);
      } else {
        FKHelper.load_image_button(this.uiPhoneImageButton, "action_phone.png");
      }
    }
  }

  /**
   * ACTION_DIAL opens the dialer with the number filled in but does not place the call. If
   * starting it throws, for example when no dialer exists, the number is shown in a dialog
   * instead.
   */
  public void uiPhoneImageButton_onClick(ImageButton _button) {
    LogHelper.debug(true, this, "onOptionsItemSelected", "tel=", this.phone);
    try {
      Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.phone));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } catch (Exception e) {
      AlertDialog dialog = new AlertDialog.Builder(this).create();
      dialog.setTitle("Phone");
      dialog.setMessage(this.phone);
      dialog.setButton("OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface _dialog, int _e) {;}
        }
      );
      dialog.show();
    }
  }

  private void configure_icon_mail() {
    if (this.uiMailImageButton == null) {
      return;
    }
    if (StringHelper.isEmpty(location.getEMail())) {
      UIHelper.makeVisible(this.uiMailImageButton, false);
    } else {
      FKHelper.load_image_button(this.uiMailImageButton, "action_email.png");
    }
  }

  /**
   * Opens a mail app with the address and the location title as the subject. The empty check
   * repeats, since the button may still be shown when bound views differ.
   */
  public void uiMailImageButton_onClick(ImageButton _button) {
    String l = location.getEMail();
    if (StringHelper.isEmpty(l)) {
      return;
    }
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + l));
    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, location.getTitle());
    startActivity(emailIntent);
  }

  private void configure_icon_web() {
    if (this.uiWebImageButton == null) {
      return;
    }
    if (StringHelper.isEmpty(location.getURL())) {
      UIHelper.makeVisible(this.uiWebImageButton, false);
    } else {
      FKHelper.load_image_button(this.uiWebImageButton, "action_web.png");
    }
  }

  public void uiWebImageButton_onClick(ImageButton _button) {
    String l = location.getURL();
    if (StringHelper.isEmpty(l)) {
      return;
    }
    // The "droid.openLinksInBrowser" setting, false by default, decides between the system browser
    // and the in-app ActivityExternalWeb.
    if (App.instanceApp.getBoolean("droid.openLinksInBrowser", false)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(l));
      startActivity(intent);
    } else {
      ActivityExternalWeb.startActivityExternalWeb(this, l);
    }
  }

  private void configure_icon_trip() {
    if (this.uiTripImageButton == null) {
      return;
    }
    // Always shown when bound, because every location can be added to or removed from favourites.
    FKHelper.load_image_button(this.uiTripImageButton, "action_trip.png");
  }

  public void uiTripImageButton_onClick(ImageButton _button) {
    // Toggles the favourite flag; the toast text follows the state being left, so a favourite
    // shows "Removed".
    if (this.location.isFavorite()) {
      UIHelper.showMessageToast(this, "Removed from favourites");//:2do: localization
      this.location.setFavorite(false);
    } else {
      UIHelper.showMessageToast(this, "Added to favourites");//:2do: localization
      this.location.setFavorite(true);
    }
  }

  private void configure_icon_photo() {
    if (this.uiPhotoImageButton == null) {
      return;
    }
    if (!this.location.hasPhotos()) {
      UIHelper.makeVisible(this.uiPhotoImageButton, false);
    } else {
      FKHelper.load_image_button(this.uiPhotoImageButton, "action_photos.png");
    }
  }

  public void uiPhotoImageButton_onClick(ImageButton _button) {
    // No extras are put on the intent.
    Intent intent = new Intent();
    intent.setClass(this, ActivityLocationPhotos.class);

    startActivity(intent);
  }

  /**
   * Returns false for a null location or an "ltype" of exactly "page"; any other value, or none,
   * returns true.
   */
  protected boolean _isMapVisible() {
    if (this.location == null) {
      return false;
    } else if (StringHelper.isSame(this.location.getString("ltype", null), "page")) {
      return false;
    }
    return true;
  }

  protected void _configureNews() {
    // The icon row and the map are shown or hidden together from one check.
    boolean isVisible = this._isMapVisible();
    UIHelper.makeVisible(this.uiIconsRow, isVisible);
    UIHelper.makeVisible(this.uiMapView, isVisible);
  }

  protected void _configureMap() {
    if (this.location == null) {
      UIHelper.makeVisible(this.uiMapView, false);
    } else {
      // The map is a fragment found by id, not one of the bound ui* fields. onMapReady is called
      // once the GoogleMap is ready.
      this.uiMapView = (MapFragment) getFragmentManager().
        findFragmentById(R.id.uiMapView);
      this.uiMapView.getMapAsync(this);
    }
  }

  @Override
  public void onMapReady(GoogleMap _googleMap) {
    this.uiGoogleMap = _googleMap;

    // Applies the visibility again, since the map may become ready after _configureNews ran.
    UIHelper.makeVisible(this.uiMapView, this._isMapVisible());

    LL ll = this.location.getLL();
    LatLng googleLL = new LatLng(ll.latitude, ll.longitude);
    // Centres the map on the location's coordinates at zoom 15 and adds one marker titled with the
    // location title.
    this.uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleLL, 15.0F));
    MarkerOptions o = (new MarkerOptions()).position(new LatLng(ll.latitude, ll.longitude)).title(this.location.getTitle());
    this.uiGoogleMap.addMarker(o);
  }

  /**
   * Builds a full HTML page. The styles set white sans-serif text at 12pt and h1 at 16pt, and
   * ActivityLocationDetail adds its player CSS and JS. Then come an optional banner, the title,
   * the address, the player button, the body, a clearing div and the audio element. Title, address
   * and body are inserted as markup as they stand.
   */
  private String makeContent() {
    LogHelper.debug(true, this, "-----------------");
    LogHelper.debug(true, this, ActivityLocationDetail.makeContent(this.location));
    LogHelper.debug(true ,this, "-----------------");

    if (this.location == null) {
      // An empty page is returned rather than null, so _updateUI still loads something.
      return "";
    }
    String body = StringHelper.unnulled(this.location.getContent());
    String title = StringHelper.unnulled(this.location.getTitle());
    String address = StringHelper.unnulled(this.location.getAddressLong());


    StringBuffer o = new StringBuffer();
    o.append("<html><head>");
    o.append("<style type='text/css'>\n");
    o.append("* { font-family: sans-serif; font-size: 12pt; color: white; }\n");
    o.append("h1 { font-size: 16pt; }\n");
    o.append("#id_core { margin: 8px; }\n");
    o.append("</style>\n");
    ActivityLocationDetail.addPlayerCSS(this.location, o);
    ActivityLocationDetail.addPlayerJS(this.location, o);
    o.append("</head><body id='id_body'>");

    // The "bimage" value goes straight into the src, so a relative value resolves against the
    // media base URL set in _updateUI.
    String bannerImage = this.location.getString("bimage", null);
    if (bannerImage != null) {
      o.append("<img src='"+bannerImage+"' style='width: 100%'  />");
    }

    o.append("<div id='id_core'>");
    o.append("<h1>"); o.append(title); o.append("</h1>\n");
    o.append("<div class='address'>"); o.append(address); o.append("</div>\n");

    ActivityLocationDetail.addPlayerButton(this.location, o);

    // the content needs % -> &#37; or invalid %XX sequences will be interpreted as escapes during web loading
    body = body.replaceAll("%", "&#37;");
    o.append(body);

    o.append("<div style='clear: both'></div>");
    ActivityLocationDetail.addPlayerAudioElement(this.location, o);

    o.append("</div></body></html>");

    return o.toString();
  }
}
