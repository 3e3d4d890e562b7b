/*
 * Shows one place's details: the location comes from the current tab, its HTML content is shown in
 * a WebView, and a bar of icon buttons offers dial, mail, web, favourite, photos and a static map
 * image. onCreate runs configure, which binds the views and then sets up the icons, map, content
 * and title in that order. Each icon is hidden when the location lacks the matching data. The
 * inner WebView client routes tapped links to other locations, audio playback, phone, mail, local
 * files or an in-app browser. The audio player and its flags are static, so they are shared by
 * every instance of this screen and are torn down in onStop and onDestroy.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationPhotos;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.DABWebViewHelper;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;
import com.syvito.ui.UIHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detail Page, renders a single Location using html/css (webview) for content, with a native actions bar
 * for phone, email, web, favourites and photos.
 */
public class ActivityBFDetail extends AbstractProviderActivity {
	
	boolean				IS_DEBUG = true;
	
	/**
	 * URL of the audio the shared player was last given; clearMediaPlayer resets it to "" so that
	 * the next tap on any link builds a new player.
	 */
	private static String mediaPlaying = "";
	
	/**
	 * Static, so a player started on one detail screen stays reachable from another until
	 * clearMediaPlayer releases it.
	 */
	private static MediaPlayer mediaPlayer;
	
	private Location location;
	
	private AbstractTab tab;
	
	/**
	 * Holds the number as digits only, with an optional leading '+', once configure_icon_phone has
	 * run; the dial handler reads this field rather than the raw location value.
	 */
	private String phone;
	
	/**
	 * Built on the first onPostImageUpdated call that has valid coordinates, then reused so later
	 * calls ask ImageManager for the same URL.
	 */
	private String mapImageURL;
	
	/**
	 * Set only by onPrepared, so it stays false while a player is still preparing; cleared by
	 * clearMediaPlayer.
	 */
	private static boolean isAudioPlaying;
	
	/**
	 * Static and written in configure; the WebView client reads it after the page loads to fill
	 * the distance element.
	 */
	private static String distance;
	
	// WebView for Location Content
	
	public WebView uiWebView;
	
	// Views
	
	public TextView		uiTitleView;

	/**
	 * Each button below has a matching public <fieldName>_onClick method in this class, and the
	 * configure_icon_* methods hide a button when the location lacks that data.
	 */
	public ImageButton	uiMapImageButton;
	
	public ImageButton	uiPhoneImageButton;
	
	public ImageButton	uiMailImageButton;
	
	public ImageButton	uiWebImageButton;
	
	public ImageButton	uiTripImageButton;
	
	public ImageButton	uiPhotoImageButton;
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// LIFECYCLE
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle icicle) {
		// Both DAB singletons must exist before the provider helper or the views touch them; later
		// code reads DAB.instance and DAB.context.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		// A helper is built here only when none is set yet, and this happens before
		// super.onCreate.
		if (this.providerHelper == null) {
			this.providerHelper = new ProviderHelper(3);
			this.providerHelper.onCreate();
		}
		
		////
		
		super.onCreate(icicle);
				
		// The layout must be set before configure, because view binding looks the widgets up in
		// it.
		setContentView(R.layout.bf_activity_detail);
				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//// POST
		
		PostHelper.onCreate(this); 
		
		//// GET leverage whom we were directed here by. This the Location ulimately used - the only one here.
		
		AbstractTab tab = AbstractTab.getCurrentTab();
		this.tab = tab;
		// With no tab or location the layout stays up but nothing is configured or tracked.
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", 
					"this should never happen - almost certainly a programming error",
					"tab=", tab);
			return;
		}
				
		Location location = tab.getLocation();
		this.location = location;
		if (location == null) {
			LogHelper.error(true, this, "onCreate", 
					"this should never happen - almost certainly a programming error",
					"location=", location);
			return;
		}
		
		////

		configure();
		
		////
		
		DAB.analyticsTrackLocation(location);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStop() {

		// Stops audio as soon as the screen is no longer visible; the player is static, so it
		// would otherwise keep playing.
		clearMediaPlayer();
		System.gc();
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		
		// The views are dropped and the shared player is released; after clearMediaPlayer,
		// mediaPlaying ends up null rather than "".
		this.uiWebView = null;
		this.uiTitleView = null;
		
		clearMediaPlayer();
		mediaPlayer = null;
		mediaPlaying = null;
		System.gc();
		
		////
		
		PostHelper.onDestroy(this);
		
		////
		
		super.onDestroy();
	}
	
	////
	
	public static void clearMediaPlayer() {
		// stop and release are each wrapped on their own, so a throw from stop does not skip
		// release (stop throws IllegalStateException on a player that is not prepared). The flags
		// are reset even when there is no player.
		if (mediaPlayer != null) {
			try { mediaPlayer.stop(); } catch (Exception e) {}
			try { mediaPlayer.release(); } catch (Exception e) {}
		}
		isAudioPlaying = false;
		mediaPlayer = null;
		mediaPlaying = "";
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// PLUMBING - 
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	private void configure() {
		
		// Binding must come first: every configure_* step reads the ui fields that it fills.
		UIHelper.bindViews(this);
		
		////
		
		UIHelper.hookupImageButtons(this);
		
		////
				
		this.distance = this.location.getDistanceToUserAsString();
		
		////
		
		this.configure_icons();
		
		// The map is set up before the content, and the title goes last; the distance above must
		// already be set because onPageFinished reads it.
		this.configure_map();

		this.configure_content();
		
		this.configure_title();
		
	}
	
	////
	
	private void configure_map() {
		
		LL ll = this.location.getLL();
		// The map button is shown only for valid coordinates, and the image is filled at once
		// through the same path used for later image updates.
		if (ll != null && ll.isValid()) {
			this.onPostImageUpdated(null);
			return;
		}
		
		////
		
		UIHelper.makeVisible(this.uiMapImageButton, false);
		
	}
	public void onPostImageUpdated(Intent intent) {
		LogHelper.debug(true, this, "OCT30:onPostImageUpdated");
	
		// Returns quietly if the views or the location are not ready, so an early or late call is
		// harmless.
		if (this.uiMapImageButton == null) {
			return;
		}
		if (this.location == null) {
			return;
		}
		
		////
		
		LL ll = this.location.getLL();
		
		if (ll != null && ll.isValid()) {
			
			if (this.mapImageURL == null) {
				Display display = getWindowManager().getDefaultDisplay(); 
				// The map width follows the screen; on a 1080-pixel-wide display the request asks
				// for size=1080x100, with the marker on the same coordinates as the centre.
				int width = display.getWidth(); 
				String zurl = 
						"https://maps.googleapis.com/maps/api/staticmap?" + 
						"center=" + ll.latitude + "," + ll.longitude + "&" +
						"zoom=12&" +
						"size=" + width + "x100&" +
						"maptype=roadmap&" +
						"markers=color:green|size:mid|" + 
						ll.latitude + "," + ll.longitude + 
						"&" + 
						"key=YOUR_GOOGLE_MAPS_API_KEY";
				
				this.mapImageURL = zurl;
			}

			Bitmap bitmap = ImageManager.getImageBitmapForURL(this.mapImageURL);
			// When ImageManager has no bitmap for the URL yet, the button keeps its current image.
			if (bitmap == null) {
				return;
			}
			this.uiMapImageButton.setImageBitmap(bitmap);

		}
		
	}
	
	private void configure_content() {

		if (this.uiWebView == null) {
			return;
		}
		
		////
		
		DetailWebViewClient dWebViewClient = new DetailWebViewClient();
		this.uiWebView.setWebViewClient(dWebViewClient);
		
		
		// JavaScript is needed because onPageFinished injects the distance through javascript:
		// URLs.
		this.uiWebView.getSettings().setJavaScriptEnabled(true); 
		renderLocationContent(this.location);
		
	}

	private void configure_title() {
		if (this.uiTitleView == null) {
			return;
		}
		this.uiTitleView.setText(this.location.getTitle());
	}
	
	private void configure_icons() {
		
		this.configure_icon_phone();
		
		this.configure_icon_mail();
		
		this.configure_icon_web();
		
		this.configure_icon_trip();
		
		this.configure_icon_photo();
		
	}
	
	private void configure_icon_phone() {
	
		if (this.uiPhoneImageButton == null) {
			return;
		}
		final ImageButton icon = this.uiPhoneImageButton;
		
		////
		
		this.phone = this.location.getPhone();
		// A missing number hides the icon, and phone stays empty, so the dial handler is never
		// reachable.
		if (StringHelper.isEmpty(this.phone)) {
			UIHelper.makeVisible(icon, false);
			return;
		}
		
		// Every non-digit is stripped, except a leading '+'. Example: "(555) 123-4567" becomes
		// "5551234567". A number with no digits at all hides the icon.
		Pattern pattern = Pattern.compile("(?!^\\+(?=.*[0-9]))[^0-9]");
        Matcher matcher = pattern.matcher(this.phone);
        this.phone = matcher.replaceAll("");

        if (StringHelper.isEmpty(this.phone)) {
        	UIHelper.makeVisible(icon, false);
			return;
        }
          
        ////

		load_image(icon, "action_phone.png");
		
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. If
	 * starting it throws, for example when no dialer is installed, the number is shown in a dialog
	 * instead.
	 */
	public void uiPhoneImageButton_onClick(ImageButton b) {
		LogHelper.debug(true, this, "onOptionsItemSelected", "tel=", this.phone);
		
		try {
		
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.phone));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(intent);
		
		} catch (Exception ex) {
			
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			
			dialog.setTitle("Phone");
			dialog.setMessage(phone);
			dialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			dialog.show();
			
		}
					
	}
	
	private void configure_icon_mail() {
	
		if (this.uiMailImageButton == null) {
			return;
		}
		final ImageButton icon = this.uiMailImageButton;
		
		////
		
		String email = this.location.getEMail();
		if (StringHelper.isEmpty(email)) {
			UIHelper.makeVisible(icon, false);
			return;
		}
		
		////

		load_image(icon, "action_email.png");
		
	}
		
	public void uiMailImageButton_onClick(ImageButton b) {
		
		String email = this.location.getEMail();
		// The address is read again at tap time instead of being cached; the mail subject is the
		// location title.
		if (StringHelper.isEmpty(email)) {
			return;
		}
		
	    Intent mailIntent = new Intent(android.content.Intent.ACTION_SENDTO, 
	    							   Uri.parse("mailto:" + email));
	    mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, this.location.getTitle());
	    startActivity(mailIntent);
	}
	
	private void configure_icon_web() {
		
		if (this.uiWebImageButton == null) {
			return;
		}
		final ImageButton icon = this.uiWebImageButton;
		
		////
		
		String url = this.location.getURL();
		if (StringHelper.isEmpty(url)) {
			UIHelper.makeVisible(icon, false);
			return;
		}
		
		
		load_image(icon, "action_web.png");
		
	}
	
	public void uiWebImageButton_onClick(ImageButton b) {
		
		String zurl = this.location.getURL();
		if (StringHelper.isEmpty(zurl)) {
			return;
		}
		
		// The app setting decides where the link opens: true hands it to the system viewer, and
		// the default false keeps it in the in-app web screen.
		boolean b_open_page_in_browser = App.instanceApp.getBoolean("droid.openLinksInBrowser", false);
		
		//// NATIVE, WEBVIEW
		
		if (b_open_page_in_browser) { 
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(zurl));
	        startActivity(intent);
	        
        ////
			
		} else {
        	
			ActivityExternalWeb.startActivityExternalWeb(this, zurl);
        	
        }
		
	}

	private void configure_icon_trip() {
		
		if (this.uiTripImageButton == null) {
			return;
		}
		final ImageButton icon = this.uiTripImageButton;
		
		////
		
		load_image(icon, "action_trip.png");
		
	}
	
	/**
	 * Toggles the favourite flag and shows a toast for the new state; the icon image itself does
	 * not change.
	 */
	public void uiTripImageButton_onClick(ImageButton b) {
		
		if (this.location.isFavorite()) {
			UIHelper.showMessageToast(this, "Removed from favourites");
			this.location.setFavorite(false);
		} else {
			UIHelper.showMessageToast(this, "Added to favourites");
			this.location.setFavorite(true);
		}
		
	}

	private void configure_icon_photo() {
		
		if (this.uiPhotoImageButton == null) {
			return;
		}
		final ImageButton icon = this.uiPhotoImageButton;
		
		////
		
		if (!this.location.hasPhotos()) {
			UIHelper.makeVisible(icon, false);
			return;
		}
		
		load_image(icon, "action_photos.png");
		
	}

	/**
	 * Starts the photos screen with no extras.
	 */
	public void uiPhotoImageButton_onClick(ImageButton b) {

		Intent intent = new Intent();
		intent.setClass(this, ActivityLocationPhotos.class);
		
		startActivity(intent);
		
	}

	protected void load_image(ImageView imageView, String name) {
		if (imageView == null) {
			return;
		}
		if (name == null) {
			return;
		}
		
		// Icons come from the "media" store by file name; if one is not found, the button keeps
		// its layout drawable.
		Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media", name);
		if (bitmap == null) {
			return;
		}
		
		imageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	public void uiMapImageButton_onClick(ImageButton b) {
		
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	// content
	///////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	private void renderLocationContent(Location location) {

		if (location == null) {
			LogHelper.error(true, this, "renderLocationContent", "no Location???");
			return;
		}
		
		////
		
		String file = AbstractDAB.instance.getPath("data", "content.html.djolt");
		// A missing template is only logged here; the loop below then breaks and control falls
		// through to the fallback.
		if (file == null) {
			LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
		}
		
		////
		
		for (int f = -1; f < 1; f++) {
			if (file == null) {
				break;
			}
			////
			Map<String, Object> context = new HashMap<>();
			
			////
			
			Map<String, Object> item = ItemJSON.getMap(location.getD());
			
			// The template sees the raw location data as "item" plus preformatted address and
			// event fields.
			context.put("item", item);
			
			////
			
			context.put("addressLong", location.getAddressLong());
			context.put("eventRangeFormatted", location.getEventInfo());
			context.put("eventDaysFormatted", DateHelper.formatIsodays(location.getEventDays()));
			context.put("eventTimeFormatted", location.getEventTimes());
			
			////
			
			Map<String, Object> preferences = new HashMap<>();
			
			int color = App.instanceApp.getTextColor();
			// The app text colour becomes a CSS value; for example 0xFFFF8000 gives
			// "rgb(255,128,0)".
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			
			String s = 
						"rgb(" + red + "," + green + "," + blue + ")";
			
			//
			
			preferences.put("fontColor", s);
			
			//
			
			preferences.put("fontScale", "100");
			
			////
			
			context.put("preferences", preferences);
			
			////
			
			FakeDjolt djolt = new FakeDjolt();
			// A null result from the template engine counts as failure and leads to the fallback.
			String body = djolt.renderFile(file, context);
			if (body == null) {
				break;
			}
			
			////
			
			// No header on web stuff at least for now
			View header = this.findViewById(R.id.header);
			if (header != null) {
				header.setVisibility(View.GONE);
			}
			
			////

System.err.println("--- BODY ---");
System.err.println(body);
System.err.println("--- END ---");

			////
			
			// render
			
			body = body.replace("%", "%25").replace("#", "%23").replace("\\", "%5C").replace("?", "%3f");
			// '%' is escaped first so that the "%23", "%5C" and "%3f" added after it are not
			// escaped twice; "50% off #1" becomes "50%25 off %231".
			this.uiWebView.loadData(body, "text/html; charset=utf-8", null);
			return;
		}
		
		////
		
		LogHelper.error(true, this, "renderLocationContent",
					"calling fallback because we didnd't find a template");
		this.renderLocationContentFallback(location);
		
	}
	
	/**
	 * Builds a minimal page from the location's own HTML content when the template path fails. An
	 * empty content leaves the WebView blank.
	 */
	private void renderLocationContentFallback(Location location) {

		if (location == null) {
			LogHelper.error(true, this, "renderLocationContent", "no Location???");
			return;
		}
		
		////
		
		String body = location.getContent();
		if (StringHelper.isEmpty(body)) {
			LogHelper.error(true, this, "renderLocationContentFallback",
							"no content - programming / state management error");
			return;
		}
		
		String web = 
				"<html>" +
				"<head>" + 
				"<style type='text/css'>" + 
				"* { font-family: sans-serif; font-size: 12pt; color: white; }" + 
				"h1 { font-size: 16pt; }" + 
				"</style>" + 
				"</head>" + 
				"<body id='id_body'>" +
				"<h1>" + StringHelper.unnulled(location.getTitle()) + "</h1>" +
				"<div class='address'>" + location.getAddressLong() + "</div>" +
				body + 
				"<div style='clear: both'></div>" +
				"</body>" +
				"</html>";

		// No header on web stuff at least for now
		View header = this.findViewById(R.id.header);
		if (header != null) {
			header.setVisibility(View.GONE); 
		}
		
		// Only this path sets the WebView background, from the app setting, so that the white text
		// in the inline style stays readable.
		this.uiWebView.setBackgroundColor(App.instanceApp.getBackgroundColor());
		
		// escape % so that loadData does not read it as an escape sequence, and # as the URL's end
		web = web.replace("%", "%25").replace("#", "%23");

		this.uiWebView.loadData(web, "text/html; charset=utf-8", null);
		
	}

	private class DetailWebViewClient extends WebViewClient 
		implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		
		/**
		 * One toast is made per client and reused, so a new message replaces the text of the one
		 * on screen instead of stacking.
		 */
		private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
		
		/**
		 * Per client, so the distance is injected only after the first finished page load; later
		 * page loads in the same WebView are left alone.
		 */
		boolean isDistanceInjected = false;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url);
							
			App.instanceApp.getDestinationID().equals("saskatchewan");
			
			Pattern pattern = Pattern.compile("^dam[^:]*://go/(location|title)/(.*)");
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				try {
				
					String damgo_mode = matcher.group(1);
					String damgo_where = matcher.group(2);
					
					LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where);
					
					if (StringHelper.isSame(damgo_mode, "location")) {
						// A location link passes its raw target to the tab and closes this screen,
						// so the tab can show that target.
						AbstractTab.setNavigateToLocation(damgo_where);
						ActivityBFDetail.this.finish();
						return true;
					}
					
					if (StringHelper.isSame(damgo_mode, "title")) {
						
						// The title is URL-decoded and lower-cased, so "Old%20Mill" matches a
						// location titled "OLD MILL"; the first match in list order wins.
						String title = URLDecoder.decode(damgo_where, "UTF-8").toLowerCase();
						
						////
						
						Location locationTarget = null;
						
						for (Location zlocation : LocationManagerDB.instance().getLocations()) {
							if (StringHelper.isSame(title, StringHelper.unnulled(zlocation.getTitle()).toLowerCase())) {
								locationTarget = zlocation;
								break;
							}
						}
						if (locationTarget == null) {
							// Returning false lets the WebView load the link itself.
							return false;
						}
																
						AbstractTab.setNavigateToLocation(locationTarget);
						ActivityBFDetail.this.finish();
						return true;
						
					}
					
					return false;
				
				} catch (Exception ex) {
					// If decoding or the lookup throws, the WebView is made to load the link
					// itself.
					view.loadUrl(url);
					return true;
				}
			}
			
			///// 

			if (url.endsWith("mp3") || 
				url.endsWith("m4a")) {
				// A link to the audio already loaded pauses or resumes it once onPrepared has set
				// isAudioPlaying, and is ignored while it is still preparing. A different link drops
				// the old player first.
				// Any link ending in "mp3" or "m4a" counts, even without a dot before it.
				try {
					
					// Comparing with mediaPlaying decides between toggling the current player and
					// building a new one.
					if (url.equals(mediaPlaying)) {
						if (isAudioPlaying) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
							} else {
								mediaPlayer.start();
							}
							return true;
						}
						// Still preparing; onPrepared starts playback.
						return true;
					} else {
						// clearMediaPlayer stops and releases the old player; the exceptions
						// either step throws are swallowed there.
						if (mediaPlayer != null) {
							clearMediaPlayer();
						}
					}
					
					////
					
					toast.setText("Your audio will begin shortly...");
					toast.show();
					
					mediaPlayer = new MediaPlayer();
					// The data source and listeners are set before prepareAsync, so onPrepared and
					// onError always reach this client.
					mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					// prepareAsync() returns at once; onPrepared starts playback when the stream
					// is ready.
					mediaPlayer.prepareAsync(); 
					
					// Set only after preparation starts; a later failure reaches onError and
					// onCompletion, which clear it so the next tap retries from scratch.
					mediaPlaying = url;
					
				} catch (IOException ex) {
					LogHelper.error(this, " Error processing MP3", ex);
					toast.setText("There was an internal error with the media player, " +
										"you may need to turn your device on and off: " + 
										ex.getLocalizedMessage());
					toast.show();
					
				} catch (IllegalStateException ex) {
					LogHelper.error(this, " Media    Player    Issue    ", ex);
					toast.setText("There was an internal error with the media player, " +
										"you may need to turn your device on and off: " + 
										ex.getLocalizedMessage());
					toast.show();
					
				} catch (NullPointerException ex) {
					// A NullPointerException is only logged and shows no toast.
					LogHelper.error(this, " Media    Player  NullPointerException   ", ex);
				}

				return true;
			}
			
			////
			
			// handle tel:
			
			if (DABWebViewHelper.handleTel(ActivityBFDetail.this, view, url)) {
				return true;
			}
			
			////
			
			do {
				
				boolean handled = 
						DABWebViewHelper.handleMailto(ActivityBFDetail.this, view, url);
				if (!handled) {
					break;
				}
				
				return true;
			
			} while (false);
	  
			////
	  		
			// File
			if (DABWebViewHelper.isFile(ActivityBFDetail.this, view, url)) {
				// Local files stay inside this WebView.
				return false;
			}
			
			////
			
			// External url
						
			ActivityExternalWeb.startActivityExternalWeb(ActivityBFDetail.this, url);
			
			return true;
		}
		
		@Override public void onPageFinished(WebView view, String url) {
			
			// * Dynamic content injection * - currently: Distance
			
			if (isDistanceInjected) {
				return;
			}
			
			if (distance != null) {

				// The address element is hidden while the distance text is set and then shown
				// again. The distance goes inside a single-quoted JavaScript string.
				view.loadUrl("javascript:document.getElementById('id_address').style.display = \"none\";");
				view.loadUrl("javascript:document.getElementById('id_distance').innerHTML = '" + distance + "'");
				view.loadUrl("javascript:document.getElementById('id_address').style.display = \"block\";");
				
				isDistanceInjected = true;
			} else {
				LogHelper.debug(true, this, "No DISTANCE to inject");
			}
			
		}
		
		// MediaPlayer lifecycle callbacks
		
		@Override
		public void onPrepared(MediaPlayer player) {
			// Called when the media file is ready for playback.
			
			if (!isAudioPlaying){
				// The flag guard starts the player only once per preparation; from then on, taps
				// on the same link pause or resume it.
				isAudioPlaying = true;
				player.start();
			}
		}
		
		@Override
		public void onCompletion(MediaPlayer player) {			
			// Called when the end of a media source has been reached during playback. 
			player.release();
			
			clearMediaPlayer();
		}
		
		@Override
		public boolean onError(MediaPlayer player, int what, int extra) {
			// Called to indicate an error.
			player.reset();
			
			String unknown = "There was an unknown error with the media player";
			String serverDied = "There media player dired please try again";
			
			// Only a server-died error gets its own message; every other code falls back to the
			// generic one.
			String feedback = (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? serverDied : unknown);
			
			LogHelper.error(this, "There was an error with the Media Player what = (int)" 
									+ what + " extra = (int) " + extra);
			toast.setText(feedback);
			toast.show();
			
			// Returning false means the error was not handled, so MediaPlayer then calls
			// onCompletion, which clears the shared player state.
			return false;
		}
		
	};
	
}
