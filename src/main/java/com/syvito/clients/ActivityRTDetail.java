/*
 * Shows the detail screen for the Location held by the current tab, and plays audio and follows
 * links from that screen. onCreate reads the tab and its location, then configure() fills in the
 * region colour, a static map preview, the title, the address and the WebView body. The body comes
 * from the content.html.djolt template, or from plain HTML built from the location's content when
 * no template output is produced. DetailWebViewClient routes link clicks: in-app navigation links,
 * audio links, phone and mail links, and local files are each handled differently. The media
 * player, the URL being played and the distance text are static, so they are shared by every
 * instance of this screen.
 */
package com.syvito.clients;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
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
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityRTDetail extends AbstractProviderActivity {
	boolean IS_DEBUG = true;

	public TextView uiTitleView;
	public TextView uiAddressView;
	public WebView uiWebView;

	private Location location;
	private AbstractTab tab;
	private int regionColor;

	public ImageButton uiTripImageButton;
	public ImageButton uiMapImageButton;
	public ImageButton uiPhotoImageButton;
	public ImageButton uiPhoneImageButton;
	public ImageButton uiMailImageButton;
	public ImageButton uiWebImageButton;

	private String phone;

	private OnAudioFocusChangeListener audioFocusListener;

	/**
	 * Static and set in configure(); DetailWebViewClient.onPageFinished reads it to write the
	 * distance into the rendered page.
	 */
	private static String distance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		// The inherited helper is created only when it is still null, and this happens before the
		// superclass onCreate runs.
		if (providerHelper == null) {
			providerHelper = new ProviderHelper(3);
			providerHelper.onCreate();
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.rt_activity_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PostHelper.onCreate(this);

		// If there is no current tab or no location, onCreate returns after the layout is set, so
		// configure() and analytics never run and the screen stays empty.
		this.tab = AbstractTab.getCurrentTab();
		if (this.tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab); // DON'T DELETE ME
			return;
		}

		this.location = tab.getLocation();
		if (this.location == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);	// DON'T DELETE ME
			return;
		}

		configure();

		DAB.analyticsTrackLocation(this.location);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Stops and releases the shared player whenever the screen leaves view, so audio does not
		// keep playing behind other activities.
		clearMediaPlayer();
		System.gc();
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	
		if (audioFocusListener == null) {
			// A no-op listener is kept in a field because abandonAudioFocus in onDestroy must be
			// given the same object that requested focus.
			audioFocusListener = new OnAudioFocusChangeListener() {
			
			@Override
			public void onAudioFocusChange(int focusChange) {
			}
			};
		}
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	
	
	}

	
	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");

		uiWebView = null;

		uiTitleView = null;
		uiAddressView = null;

		// Clears the player before abandoning focus, then nulls the static fields again;
		// clearMediaPlayer itself leaves mediaPlaying as an empty string.
		clearMediaPlayer();
		if (audioFocusListener != null) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
		}
		mediaPlayer = null;
		mediaPlaying = null;
		System.gc();
        PostHelper.onDestroy(this);
		super.onDestroy();
	}
	/**
	 * Shared playback state: mediaPlaying holds the URL last handed to the player, and
	 * isAudioPlaying becomes true only once onPrepared has started playback.
	 */
	private static MediaPlayer mediaPlayer;
	private static String mediaPlaying = "";

	private static boolean isAudioPlaying;

	/**
	 * Static and tolerant of any player state: exceptions from stop() and release() are swallowed,
	 * and all three fields are reset even when no player exists.
	 */
	public static void clearMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
		isAudioPlaying = false;
		mediaPlayer = null;
		mediaPlaying = "";
	}

	private void configure() {
		UIHelper.bindViews(this);
		UIHelper.hookupImageButtons(this);

		distance = location.getDistanceToUserAsString(); 
		configure_color();
		configure_map();
		configure_content();
		configure_title();
		configure_address();

	}

	/**
	 * The "client_2" value picks one of three region colours by comparison with the ActivityRTHome
	 * constants; any other value, a null value or a missing location gets the grey default.
	 */
	private void configure_color() {
		int actionBarColor;
		if (location != null) {
			String client2 = location.getString("client_2", null);
			if (StringHelper.isSame(client2, ActivityRTHome.REGION_DUR)) {
				actionBarColor = Color.parseColor("#f58120");
			}
			else if (StringHelper.isSame(client2, ActivityRTHome.REGION_HOH)) {
				actionBarColor = Color.parseColor("#8cc63e");
			}
			else if (StringHelper.isSame(client2, ActivityRTHome.REGION_YRK)) {
				actionBarColor = Color.parseColor("#01a3dc");
			}
			else {
				actionBarColor = Color.parseColor("#676767");
			}
		}
		else {
			actionBarColor = Color.parseColor("#676767");
		}

		this.regionColor = actionBarColor;
	}

	private String mapImageURL;

	/**
	 * Without valid coordinates the map button is hidden; otherwise the preview image is loaded
	 * through the same method that handles image updates.
	 */
	private void configure_map() {
		LL ll = location.getLL();
		if (ll == null || ll.isValid() == false) {
			UIHelper.makeVisible(uiMapImageButton, false);
			return;
		}

		onPostImageUpdated(null);
	}

	public void uiMapImageButton_onClick(ImageButton _button) {

		LL ll = location.getLL();
		if (ll == null || ll.isValid() == false) {
			Toast.makeText(DAB.context, "Maps not available, not location", Toast.LENGTH_SHORT).show();
			return;
		}
	
		// Opens Street View at the coordinates, restricted to the Google Maps package;
		// resolveActivity returning null means no installed app can take the intent.
		Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + ll.latitude + "," + ll.longitude);
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		if (mapIntent.resolveActivity(getPackageManager()) == null) {
			// No application can handle this request, warn the user
			Toast.makeText(DAB.context, "Google Maps is not available on this phone", Toast.LENGTH_SHORT).show();
		}
		else {
			startActivity(mapIntent);
		}

	}

	/**
	 * The intent argument is never read, so this can be called again to retry. The URL is built
	 * once per screen at display width by 100 px, zoom 12, with a green marker; a 1080 px wide
	 * display gives size=1080x100. When ImageManager has no bitmap yet, the button keeps its
	 * current image.
	 */
	public void onPostImageUpdated(Intent _intent) {
		LogHelper.debug(true, this, "OCT30:onPostImageUpdated");
		if (uiMapImageButton == null)
			return;

		if (location == null)
			return;
			
		LL ll = location.getLL();
		if (ll == null || ll.isValid() == false) {
			return;
		}

		if (mapImageURL == null) {
			int w = getWindowManager().getDefaultDisplay().getWidth();
			mapImageURL = 
					"https://maps.googleapis.com/maps/api/staticmap?center="+ll.latitude + ","+ll.longitude + "&zoom=12&"+
					"size=" + w + "x" + 100 + "&" + 
					"maptype=roadmap&" + 
					"markers=color:green|size:mid|" + ll.latitude + "," + ll.longitude + "&" +
					"key=YOUR_API_KEY";
		}
		Bitmap bitmap = ImageManager.getImageBitmapForURL(mapImageURL);

		if (bitmap == null)
			return;

		uiMapImageButton.setImageBitmap(bitmap);
	}

	private void configure_content() {
		if (uiWebView == null)
			return;

		// The client is installed before any content loads, so link clicks and onPageFinished go
		// through it; JavaScript is enabled because the distance is written in with javascript:
		// URLs.
		uiWebView.setWebViewClient(new DetailWebViewClient());
		uiWebView.getSettings().setJavaScriptEnabled(true);

		renderLocationContent(location);
	}

	/**
	 * Acts as both the WebView client and the listener set on each new MediaPlayer; the single
	 * Toast is reused so each message replaces the previous one.
	 */
	private class DetailWebViewClient extends WebViewClient implements OnPreparedListener, OnCompletionListener, OnErrorListener {
		private Toast t = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url);
			String provider = App.instanceApp.getDestinationID();

			if (provider.equals("saskatchewan")) {

			}

			String damgo_mode = "";
			String damgo_where = "";

			Pattern pattern = Pattern.compile("^dam[^:]*://go/(location|title)/(.*)");
			Matcher matcher = pattern.matcher(url);
			String modes[] = {
				"location",
				"title",
			};
			if (matcher.find()) {
				try {
					damgo_mode = matcher.group(1);
					damgo_where = matcher.group(2);
					LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where);

						if (StringHelper.isSame(damgo_mode, modes[0])) {

							AbstractTab.setNavigateToLocation(damgo_where);
							finish();
							return true;
						}
						else if (StringHelper.isSame(damgo_mode, modes[1])) {
							String title = null;

							// A title link such as ".../title/Main%20Hall" is decoded to "main
							// hall" and compared with each location title in lower case; the first
							// match wins, and when nothing matches, returning false lets the
							// WebView load the URL itself.
							title = URLDecoder.decode(damgo_where, "UTF-8").toLowerCase();
							
							Location location = null;

							// find the location whose title matches, ignoring case
			    			List<Location> locations = LocationManagerDB.instance().getLocations();
			    			for (Location location_i : locations) {
	    						String title_i = location_i.getTitle();
	    						if (StringHelper.isSame(title, title_i.toLowerCase())) {
	    							location = location_i;
	    							break;
	    						}
			    			} 

							if (location == null) return false;

							AbstractTab.setNavigateToLocation(location);
							finish();
							return true;
						}
						return false;
				}
				catch (Exception ex) {
					// Any failure while handling a go-link, such as a decoding error, falls back
					// to loading the URL in the view.
					view.loadUrl(url);
					return true;
				}
			}

			// Audio links are recognised by suffix only. A tap on the playing URL toggles pause
			// and resume once preparation has finished, and is ignored while preparation is still
			// running.
			if (url.endsWith("mp3") || url.endsWith("m4a")) {
				try {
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
						if (mediaPlayer != null) {
							// clearMediaPlayer guards stop(), which throws on a player still preparing
							clearMediaPlayer();

						}
						
					}
					
					t.setText("Your audio will begin shortly...");
					t.show();
					// A new player is prepared asynchronously with this client as its prepared,
					// completion and error listener; onPrepared starts it.
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					mediaPlayer.prepareAsync();

					
					// Recorded once preparation starts; a clip that fails to prepare is cleared
					// again through onError and onCompletion.
					mediaPlaying = url;
				} catch (IOException e) {
					// setDataSource can throw IOException; in that case the player is cleared and
					// the user is told.
					LogHelper.error(this, " Error processing MP3", e);
					clearMediaPlayer();
					t.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
					t.show();
				}
				catch (IllegalStateException e) { 
					LogHelper.error(this, " Media    Player    Issue    ", e);
					clearMediaPlayer();
					t.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
					t.show();
				}
				catch (NullPointerException e) { LogHelper.error(this, " Media    Player  NullPointerException   ", e); }

				return true;
			}
			
			// Phone and mail links are handed to the helper, local files load inside the WebView,
			// and every other URL opens in the external web activity.
			if (DABWebViewHelper.handleTel(ActivityRTDetail.this, view, url)) {
				return true;
			}

			if (DABWebViewHelper.handleMailto(ActivityRTDetail.this, view, url)) {
				return true;
			}

			if (DABWebViewHelper.isFile(ActivityRTDetail.this, view, url)) {
				return false;
			}

			ActivityExternalWeb.startActivityExternalWeb(ActivityRTDetail.this, url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs only once per client, so later page loads don't repeat it. The address block is
			// hidden while id_distance is filled, then shown again.
			if (isDistanceInjected) return;

			if (distance == null) {
				LogHelper.debug(true, this, "No DISTANCE to inject");
				return;
			}
			
			view.loadUrl("javascript:document.getElementById('id_address').style.display = \"none\";");
			view.loadUrl("javascript:document.getElementById('id_distance').innerHTML = '"+distance+"'");
			view.loadUrl("javascript:document.getElementById('id_address').style.display = \"block\";");
			isDistanceInjected = true;
		}
		boolean isDistanceInjected = false;

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Sets the flag that lets the link handler toggle pause and resume, and starts
			// playback only if it is not already flagged.
			if (!isAudioPlaying) {
				isAudioPlaying = true;

				mp.start();
			}
		}
		

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Clearing the shared state after completion means the next tap on the same link
			// prepares the clip again from the start.
			mp.release();
			clearMediaPlayer();

		}
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String msg = "There was an unknown error with the media player";
			mp.reset();
			if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)	//100
				msg = "There media player dired please try again";

			LogHelper.error(this, "There was an error with the Media Player "+
					"what = (int)"+what+" extra = (int) "+extra);
			t.setText(msg);
			t.show();

			return false;
		}
	}

	private void configure_title() {
		if (uiTitleView == null)
			return;

		uiTitleView.setText(location.getTitle());
		
		Typeface titleMuseo = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansCond-500.otf");
		uiTitleView.setTypeface(titleMuseo);
	}

	private void configure_address() {
		if (uiAddressView == null)
			return;

		uiAddressView.setText(location.getAddressLong());
		Typeface addressMuseo = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansDisplay-Light.otf");
		uiAddressView.setTypeface(addressMuseo);
	}

	/**
	 * Tries the template first; a missing template path or a null render result both lead to the
	 * fallback.
	 */
	private void renderLocationContent(Location _location) {
		if (_location == null) {
			LogHelper.error(true, this, "renderLocationContent", "no Location???");	// DON'T DELETE ME
			return;
		}

		String path_contentDB = AbstractDAB.instance.getPath("data", "content.html.djolt");
		if (path_contentDB == null) {
			LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");	// DON'T DELETE ME
		}
		else {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("item", ItemJSON.getMap(_location.getD()));
			data.put("addressLong", _location.getAddressLong());
			data.put("eventRangeFormatted", _location.getEventInfo());
			data.put("eventDaysFormatted", DateHelper.formatIsodays(_location.getEventDays()));
			data.put("eventTimeFormatted", _location.getEventTimes());

			Map<String, Object> preferences = new HashMap<String, Object>();
			int fore = App.instanceApp.getTextColor();
			// The text colour becomes a CSS rgb() string; for example, 0xFFFF8000 gives
			// "rgb(255,128,0)".
			preferences.put("fontColor", "rgb("+Color.red(fore)+","+Color.green(fore)+","+Color.blue(fore)+")");
			preferences.put("fontScale", "100");
			data.put("preferences", preferences);

			FakeDjolt fakeDjolt = new FakeDjolt();
			String body = fakeDjolt.renderFile(path_contentDB, data);
			if (body != null) {
				View uiHeaderView = this.findViewById(R.id.header);	// hide our header
				if (uiHeaderView != null)
					uiHeaderView.setVisibility(View.GONE);

			    uiWebView.setBackgroundColor(App.instanceApp.getBackgroundColor());
				System.err.println("--- BODY ---");
				System.err.println(body);
				System.err.println("--- END ---");

				// loadData reads the body as URL-encoded, so '%' must be replaced first; otherwise
				// the "%23" made from '#' would turn into "%2523". For example, "50% #1?" becomes
				// "50%25 %231%3f".
				body = body.replace("%", "%25").replace("#", "%23").replace("\\", "%5C").replace("?", "%3f");
				uiWebView.loadData(body, "text/html; charset=utf-8", null);
				return;
			}
		}

		LogHelper.error(true, this, "renderLocationContent", "calling fallback because we didnd't find a template");	// DON'T DELETE ME
		renderLocationContentFallback(_location);
	}

	/**
	 * Builds the page by hand: the title and address are HTML-encoded, while the location's
	 * content is inserted unchanged. Returns without loading anything when that content is empty.
	 */
	private void renderLocationContentFallback(Location _location) {
        if (_location == null) {
            LogHelper.error(true, this, "renderLocationContent", "no Location???");	// DON'T DELETE ME
            return;
        }

        String http_data_content = _location.getContent();
        if (StringHelper.isEmpty(http_data_content)) {
            LogHelper.error(true, this, "renderLocationContentFallback", "no content - programming / state management error");					// DON'T DELETE ME
            return;
        }

		View uiHeaderView = this.findViewById(R.id.header);	// hide our header
		if (uiHeaderView != null)
			uiHeaderView.setVisibility(View.GONE);

        uiWebView.setBackgroundColor(App.instanceApp.getBackgroundColor());
        String[] options = {
            _location.getTitle(),
        };
        String html = "<html><head><style type='text/css'>* { font-family: sans-serif; font-size: 12pt; color: white; }h1 { font-size: 16pt; }</style></head><body id='id_body'>" +
            "<h1>" + TextUtils.htmlEncode(String.valueOf(StringHelper.unnulled(options))) + "</h1>" + 
            "<div class='address'>" + TextUtils.htmlEncode(String.valueOf(_location.getAddressLong())) + "</div>" + http_data_content + 
            "<div style='clear: both'></div>" + "</body></html>";

        // escape % and # signs in our content as "%25" and "%23"
        html = html.replace("%", "%25").replace("#", "%23");
        // Only '%' and '#' are escaped here, again with '%' first for the same reason as in the
        // template path.
        uiWebView.loadData(html, "text/html; charset=utf-8", null);
	}

}
