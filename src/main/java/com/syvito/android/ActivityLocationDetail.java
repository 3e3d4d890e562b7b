/*
 * Shows the detail screen for the current tab's location: a header bound through a holder and
 * adapter, and a WebView filled from a URL or from generated HTML. The page source is chosen in
 * order: the location's own URL when the tab shows URLs as content, then its content URL, then
 * HTML rendered from a template, then hand-built HTML. A private WebViewClient routes links:
 * in-app go links move to another location by id or title, mp3 and m4a links play through one
 * static MediaPlayer, tel, mailto and file links go to a helper, and other links open in an
 * external web activity. After the first page with a known distance finishes, the client writes
 * that distance into the page. Player state is static, shared by every instance and reset together
 * by clearMediaPlayer on stop and destroy. Static helpers build a standalone page with an audio
 * button, styles and script when the location has an "audio" value.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationAdapter;
import com.syvito.common.LocationManagerDB;
import com.syvito.helper.DateHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityLocationDetail 
		extends AbstractProviderActivity
{
	/**
	 * Passed as the first argument of the debug log calls; as an instance field, the nested web
	 * client reads it through the outer activity.
	 */
	boolean IS_DEBUG = true;
	private static GradientDrawable customNSHawaiiGradientBackground = null;
	private static GradientDrawable customNSHawaiiGradientReverseBackground = null;	
	/**
	 * Per-activity clone of the shared StandardHolder, bound to the location in onCreate and set
	 * to null in onDestroy.
	 */
	private StandardHolder holder;
	private WebView webview;
	/**
	 * Static, so the player and its state outlive one activity instance; every path that drops the
	 * player goes through clearMediaPlayer.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Set to true only in onPrepared; while it is false, a repeat tap on the same clip URL is
	 * ignored.
	 */
	private static boolean isAudioPlaying = false;
	/**
	 * URL of the clip now loaded; it is empty after clearMediaPlayer and null after onDestroy, and
	 * neither value equals a tapped link, so the next tap builds a new player.
	 */
	private static String mediaPlaying = "";
	/**
	 * Distance text captured in onCreate and written into the page by onPageFinished; null means
	 * nothing is injected.
	 */
	private static String distance = null;
	/**
	 * Receives the activity's create, resume and destroy calls so the banner follows the screen's
	 * lifecycle.
	 */
	private BannerAdHolder bannerAdHolder = new BannerAdHolder(); 

	/**
	 * Hook run at the end of onCreate, after the content is loading; this version only hides the
	 * detail_other view when the layout has one, and subclasses can override it.
	 */
	protected void adaptLocationDetail(final String destinationID, final Activity a, final AbstractItem item)
	{
		final TextView tv = (TextView)a.findViewById(R.id.detail_other);
		if(tv != null)
		{
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter bound to the header holder in onCreate; it overrides only the summary, leaving the
	 * rest of LocationAdapter as it is.
	 */
	protected static class LocationInDetailAdapter extends LocationAdapter
	{
		LocationInDetailAdapter(final Location in_location)
		{
			super(in_location);
		}

		@Override
		public String getSummary()
		{
			// on the location detail screen we should return the full address
			return(location.getAddressLong());
		}
	}

	/**
	 * Builds the adapter bound in onCreate; the same adapter type is returned whatever destination
	 * id is passed.
	 */
	public static LocationAdapter locationDetailAdapterFactory(final String destinationID, final Location in_location)
	{
		return(new LocationInDetailAdapter(in_location));
	}
	
    @Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// we need these to exist
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		// we need a provider helper - this can be created in onCreate
		if(providerHelper == null)
		{
			// Built only while the field is still null, so an existing helper is kept; its
			// onCreate runs before the activity's own super.onCreate.
			providerHelper = new ProviderHelper(3);
			providerHelper.onCreate();
		}
		
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.location_detail);
	    
	    // Locks the screen to portrait, so the layout is never rebuilt for a rotation.
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    this.bannerAdHolder.onCreate(this);
		
		// we could not aquire the current tab
		final AbstractTab activity_tab = AbstractTab.getCurrentTab();
		// Both early returns leave holder and webview null and load nothing, so the screen shows
		// the bare layout.
		if(activity_tab == null)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", activity_tab);
			return;
		}
		
		// we could not aquire the current location
		final Location location = activity_tab.getLocation();
		if(location == null)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
			return;
		}
		
		// grab a snapshot of the distance to the user
		distance = location.getDistanceToUserAsString();

		final String destinationID = App.instance.getDestinationID();
		// Works on a clone of the shared holder, finds its views in this activity, then binds the
		// detail adapter and graphics to them.
		holder = StandardHolder.instance().clone();
		holder.findViews(this);
	    holder.bind(locationDetailAdapterFactory(destinationID, location), new StandardGraphics());
	    
	    // setup the detail header: hidden when disabled or when the content comes from a URL
	    if(!App.instanceApp.detailActivityShowHeader() || StringHelper.isNotEmpty(location.getContentURL()))
	    {
	    	final View header = findViewById(R.id.header);
	    	if(header != null) {
	    		header.setVisibility(View.GONE);
	    	}
	    }
	    
	    this.webview = (WebView)findViewById(R.id.webview);
	    webview.setWebViewClient(new DetailWebViewClient());
	    // JavaScript is needed because onPageFinished writes the distance through javascript: URLs
	    // and the generated audio page runs a script.
	    webview.getSettings().setJavaScriptEnabled(true);
	    
	    String url = null;
	    
	    // Example: a tab whose showUrlAsContent is false and a location with a content URL loads
	    // that content URL without zoom controls; with both URLs empty the page is rendered from
	    // local content.
	    if(activity_tab.showUrlAsContent())
	    {
	    	url = location.getURL();
	    	if(StringHelper.isEmpty(url) == false)
	    	{
	    		webview.getSettings().setBuiltInZoomControls(true);
	    	}
	    }

	    // this would run when the URL has not been set
	    if(StringHelper.isEmpty(url)) {
	    	url = location.getContentURL();
	    }
	    
	    // load URL
	    if(StringHelper.isEmpty(url) == false)
	    {
	    	// transparent background
	    	webview.setBackgroundColor(0x00000000);
    	    // Links in this page and its finished event go through DetailWebViewClient.
    	    webview.loadUrl(url);
	    	LogHelper.debug(IS_DEBUG, this, "onCreate", "url=", url);
	    }
		else
		{
	    	renderLocationContent(location);
		}
	    
	    // Background is set up after the content has started loading and before the adapt hook
	    // runs.
	    App.instanceApp.setupBackgroundView(findViewById(R.id.page_location_detail));
	    
		final String destination_id = App.instance.getDestinationID();
	    adaptLocationDetail(destination_id, this, location);
	    
		// Tracking is called once per onCreate, so a recreated activity records the location
		// again.
		DAB.analyticsTrackLocation(location);
	}
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	this.bannerAdHolder.onResume(this);
    }
    
	@Override
	protected void onStop()
	{
		// Stopping the screen stops and releases any shared player, so a clip does not keep
		// playing once the activity is no longer visible.
		clearMediaPlayer();
		System.gc();
		super.onStop();
	}
    
	@Override
	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		this.bannerAdHolder.onDestroy(this);
		webview = null;
		holder = null;
		// clearMediaPlayer already sets mediaPlaying to an empty string; the assignment after it
		// leaves the field null.
		clearMediaPlayer();
		mediaPlayer = null;
		mediaPlaying = null;
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Stop and release sit in separate try blocks, so a stop that throws, as MediaPlayer does in
	 * some states, still lets release run; the flag and URL are reset even with no player.
	 */
	public static void clearMediaPlayer()
	{
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (final Exception e) {}
			try {
				mediaPlayer.release();
			} catch (final Exception e) {}
		}
		isAudioPlaying = false;
		mediaPlayer = null;
		mediaPlaying = "";
	}
	
	/**
	 * Serves as both the page client and the prepared, completion and error listener of each
	 * player it creates, so audio events come back to this object.
	 */
	private class DetailWebViewClient extends WebViewClient implements
	MediaPlayer.OnPreparedListener,
	MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener
	{
        /**
         * One toast reused for every message: each message sets its text and shows it again.
         */
        private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
        /**
         * Per client, so the distance is written only once into this view; later finished pages
         * are left alone.
         */
        boolean isDistanceInjected = false;
        
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url)
        {
        	LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url);
        	App.instanceApp.getDestinationID().equals("saskatchewan");
        	final Matcher m = Pattern.compile("^dam[^:]*://go/(location|title)/(.*)").matcher(url);
        	if(m.find()) {
        		try {
	        		String damgo_mode = m.group(1);
	        		String damgo_where = m.group(2);
	        		
	    			LogHelper.debug(IS_DEBUG, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where);
	    			
	    			// Stores the target location id for the tab and closes this screen so the tab
	    			// can show it.
	    			if(StringHelper.isSame(damgo_mode, "location")) {
	    				AbstractTab.setNavigateToLocation(damgo_where);
	    				ActivityLocationDetail.this.finish();
	    				return(true);
	    			}
	    			else if (StringHelper.isSame(damgo_mode, "title")) {
	    				// Decodes then lowercases the target and compares it with each lowercased
	    				// title, first match wins; Old%20Mill becomes old mill and matches a title
	    				// Old Mill, while no match returns false so the WebView loads the link
	    				// itself.
	    				damgo_where = URLDecoder.decode(damgo_where, "UTF-8").toLowerCase();
	    				
	    				Location location = null;
	    				for(final Location current: LocationManagerDB.instance().getLocations()) {
	    					if(StringHelper.isSame(damgo_where, StringHelper.unnulled(current.getTitle()).toLowerCase())) {
	    						location = current;
	    						break;
	    					}
	    				}
	    				
	    				if(location == null) {
	    					return(false);
	    				}
	    				
	    				AbstractTab.setNavigateToLocation(location);
        				ActivityLocationDetail.this.finish();
	    				return(true);
	    			}
        		} catch (Exception e) {
        			view.loadUrl(url);
        			return(true);
        		}
				return(false);
        	}
            // The suffix test is on the whole URL, so clip.mp3 plays here while clip.mp3?x=1 falls
            // through to the link helpers.
            if (url.endsWith("mp3") || url.endsWith("m4a")) {
                try {
                	// A second tap on the same URL toggles pause and resume once onPrepared has set
                	// isAudioPlaying, and is ignored while the clip is still preparing.
                	if (url.equals(mediaPlaying)) {
                		if (isAudioPlaying) {
                			if(mediaPlayer.isPlaying())
                				mediaPlayer.pause();
                			else
                				mediaPlayer.start();
                		}
                		return true;
                	}
                	else {
                		// A different clip: the old player is stopped and released, then
                		// clearMediaPlayer resets isAudioPlaying to false, which onPrepared needs
                		// before it will start the new clip.
                		if(mediaPlayer != null)
                		{
                			try { mediaPlayer.stop(); } catch (final IllegalStateException e) {}
                			mediaPlayer.release();
                			clearMediaPlayer();
                		}
                	}
                    toast.setText("Your audio will begin shortly...");
                    toast.show();
                    // A new player each time, with this client as its listener, and the clip is
                    // read from the tapped URL.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    // prepareAsync() returns at once; playback is started in onPrepared.
                    mediaPlayer.prepareAsync();
            	    // Set once preparation starts; a clip that fails to prepare is cleared again
            	    // through onError and onCompletion, so the next tap builds a fresh player.
            	    mediaPlaying = url;
                } catch (final IOException e) {
                    // Failures from setDataSource or prepareAsync show a toast; mediaPlaying is
                    // not set because the throw skips that line.
                    LogHelper.  error(this, " Error processing MP3", e);
                    toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
                    toast.show();
                } catch (final IllegalStateException e) {
                    LogHelper.error(this, " Media    Player    Issue    ", e);
                    toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
                    toast.show();
                } catch(final NullPointerException e) {
                	LogHelper.error(this, " Media    Player  NullPointerException   ", e);
                }
            } else {
                // tel and mailto links are consumed when the helper handles them; file links
                // return false so the WebView opens them itself; anything else opens
                // ActivityExternalWeb.
                if (DABWebViewHelper.handleTel(ActivityLocationDetail.this, view, url)) {
                    return (true);
                }
                if (DABWebViewHelper.handleMailto(ActivityLocationDetail.this, view, url)) {
                    return (true);
                }
                if (DABWebViewHelper.isFile(ActivityLocationDetail.this, view, url)) {
                    return (false);
                }
                ActivityExternalWeb.startActivityExternalWeb(ActivityLocationDetail.this, url);
            }
       		// Audio links and links sent to the external web activity are consumed, so the WebView
       		// never navigates to them.
       		return(true);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            
            // The three scripts hide id_address, set id_distance and show id_address again; a
            // distance of 1.2 km becomes innerHTML = '1.2 km'. The flag is set only when a
            // distance exists, so a null distance is checked again on each later page.
            if( isDistanceInjected ) {
                return;
            } else if( distance != null ) {
                view.loadUrl("javascript:document.getElementById('id_address').style.display = \"none\";");
                view.loadUrl("javascript:document.getElementById('id_distance').innerHTML = '" + distance + "'");
                view.loadUrl("javascript:document.getElementById('id_address').style.display = \"block\";");
                
                isDistanceInjected = true;
            } else {
                LogHelper.debug(true, this, "No DISTANCE to inject");
            }
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            // Starts the clip only if nothing is marked as playing; the flag set here also enables
            // pause and resume on a second tap.
            if(!isAudioPlaying) {
                isAudioPlaying = true;
                player.start();
            }
        }

        @Override
        public void onCompletion(final MediaPlayer player) {
            // Releases the finished player and resets the shared state, so tapping the same URL
            // again starts a fresh load.
            player.release();
            clearMediaPlayer();
        }

        @Override
        public boolean onError(final MediaPlayer player, final int what, final int extra) {
            // reset returns the player to the idle state; the message depends on whether the code
            // is MEDIA_ERROR_SERVER_DIED, and both codes are logged.
            player.reset();
            final String errMessage = (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) ? 
                    "There media player dired please try again" : "There was an unknown error with the media player";
            LogHelper.error(this, "There was an error with the Media Player what = " + "(int)"+ what + " extra = " +  "(int) " + extra);
            toast.setText(errMessage);
            toast.show();
            return false;
        }

	}

    /**
     * Renders the location through the content.html.djolt template from the data folder, and uses
     * the fallback when the template path is missing or rendering returns null.
     */
    private void renderLocationContent(final Location location) {
        if(location == null) {
        	LogHelper.error(true, this, "renderLocationContent", "no Location???");
        	return;
		}

        final String template = AbstractDAB.instance.getPath(
	    		"data",
	    		"content.html.djolt"
	    	);
        if(template == null) {
        	LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
        }
        else {
        	// The template receives the item map, the long address, the event range, days and
        	// times, and a preferences map.
        	final Map<String, Object> data = new HashMap<String, Object>();
        	data.put("item", ItemJSON.getMap(location.getD()));
        	data.put("addressLong", location.getAddressLong());
			data.put("eventRangeFormatted", location.getEventInfo());
			data.put("eventDaysFormatted", DateHelper.formatIsodays(location.getEventDays()));
			data.put("eventTimeFormatted", location.getEventTimes());

        	Map<String, String> preferences = new HashMap<String, String>();

        	// The text color becomes an rgb string without alpha, for example 0xFFFFFFFF gives
        	// rgb(255,255,255); fontScale is always 100.
        	int primaryTextColor = App.instanceApp.getTextColor();
        	int primaryTextRed = Color.red(primaryTextColor);
        	int primaryTextGreen = Color.green(primaryTextColor);
        	int primaryTextBlue = Color.blue(primaryTextColor);

        	preferences.put("fontColor", "rgb(" + primaryTextRed + "," + primaryTextGreen + "," + primaryTextBlue + ")");
        	preferences.put("fontScale", "100");

        	data.put("preferences", preferences);

        	final FakeDjolt dj = new FakeDjolt();
        	final String html = dj.renderFile(template, data);

        	// On success the header is hidden, the app background color is applied and the method
        	// returns before the fallback.
        	if(html != null) {
        		final View header = findViewById(R.id.header);
        		if(header != null) {
        			header.setVisibility(View.GONE);
        		}

                webview.setBackgroundColor(App.instanceApp.getBackgroundColor());

        		System.err.println("--- BODY ---");
        		System.err.println(html);
        		System.err.println("--- END ---");

        		// percent-encode %, #, \ and ? in the html body before handing it to loadData
        		final String replaced = html
        		.replace("%", "%25")
        		.replace("#", "%23")
        		.replace("\\", "%5C")
        		.replace("?", "%3f");

        		// loadData reads its text as URL data, where % starts an escape and # ends the
        		// data; % is replaced first so the escapes added after it are not encoded again,
        		// for example 50% off #1 becomes 50%25 off %231.
        		webview.loadData(replaced, "text/html; charset=utf-8", null);
                return;
        	}
        }

    	// Reached when the template path is null or rendering returned null.
    	LogHelper.error(true, this, "renderLocationContent", "calling fallback because we didnd't find a template");
		renderLocationContentFallback(location);
    	return;
    }

    /**
     * Builds a simple page from the location's content; with empty content it logs and leaves the
     * web view unloaded.
     */
    private void renderLocationContentFallback(final Location location)
    {
    	if(location == null) {
    		LogHelper.error(true, this, "renderLocationContent", "no Location???");
    		return;
    	}

    	final String content = location.getContent();
    	if(StringHelper.isEmpty(content)) {
    		LogHelper.error(true, this, "renderLocationContentFallback", "no content - programming / state management error");
    		return;
    	}

    	final View header = findViewById(R.id.header);
    	if(header != null) {
    		header.setVisibility(View.GONE);
    	}

        webview.setBackgroundColor(App.instanceApp.getBackgroundColor());

		String html = "";
		html += "<html>";
		html += "<head>";
		html += "<style type='text/css'>";
		html += "* { font-family: sans-serif; font-size: 12pt; color: white; }";
		html += "h1 { font-size: 16pt; }";
		html += "</style>";
		html += "</head>";
		html += "<body id='id_body'>";
		// Title and address are HTML-encoded, while the content below is inserted as raw HTML.
		html += "<h1>" + TextUtils.htmlEncode(StringHelper.unnulled(location.getTitle())) + "</h1>";
		html += "<div class='address'>" + TextUtils.htmlEncode(StringHelper.unnulled(location.getAddressLong())) + "</div>";
		html += content;
		html += "<div style='clear: both'></div>";
		html += "</body>";
		html += "</html>";

		// replace % in the html body with its HTML entity and percent-encode # before handing it to loadData
		html = html.replaceAll("%", "&#37;");
		// The order matters: 100% becomes 100&#37; and then 100&%2337;, which loadData turns back
		// into 100&#37;, shown as 100%.
		html = html.replace("#", "%23");

		// Here % becomes the HTML entity &#37; instead, so loadData never sees it as the start of
		// a percent escape, and the page still shows a plain %.
		webview.loadData(html, "text/html; charset=utf-8", null);
    }

    /**
     * Returns an empty string for a null location; the audio styles and script go in the head, the
     * button goes before the content and the audio element after it, each only when the location
     * has an audio value.
     */
    public static String makeContent(final Location location)
    {
    	// builds a standalone HTML page for the location, with an audio player when it has audio
    	if(location == null) {
    		return("");
    	}

    	final String content = StringHelper.unnulled(location.getContent());
    	final String title = TextUtils.htmlEncode(StringHelper.unnulled(location.getTitle()));
    	final String address = TextUtils.htmlEncode(StringHelper.unnulled(location.getAddressLong()));

		final StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<style type='text/css'>\n");
		sb.append("* { font-family: sans-serif; font-size: 12pt; color: white; }\n");
		sb.append("h1 { font-size: 16pt; }\n");
		sb.append("</style>\n");
		addPlayerCSS(location, sb);
		addPlayerJS(location, sb);
		sb.append("</head>");
		sb.append("<body id='id_body'>");
		sb.append("<h1>" + title + "</h1>\n");
		sb.append("<div class='address'>" + address + "</div>\n");
		addPlayerButton(location, sb);

		// replace % in the html body with its HTML entity
		sb.append(content.replaceAll("%", "&#37;"));
		sb.append("<div style='clear: both'></div>");
		addPlayerAudioElement(location, sb);
		sb.append("</body>");
		sb.append("</html>");

    	return(sb.toString());
    }

    /**
     * Each audio helper checks the location and its audio value on its own, so all four add
     * nothing when the value is empty.
     */
    public static void addPlayerButton(final Location location, final StringBuffer sb) {
    	if(location == null) {
    		return;
    	}

		final String audio_url = location.getString("audio", null);
		if(StringHelper.isEmpty(audio_url)) {
			return;
		}

		sb.append("<div>\n");
		// The link runs audio_js.playPause and returns false so the # href is not followed.
		sb.append("<div class='btn'><a id='id_play' class='btn' href='#' onclick='audio_js.playPause();return false;'>Play</a></div>\n");
		sb.append("</div>\n");
    }

    public static void addPlayerAudioElement(final Location location, final StringBuffer sb) {
    	if(location == null) {
    		return;
    	}

		final String audio_url = location.getString("audio", null);
		if(StringHelper.isEmpty(audio_url)) {
			return;
		}

		// The audio URL is HTML-encoded because it sits inside a quoted attribute; the element id
		// is the one the script looks up.
		sb.append("    <audio src='" + TextUtils.htmlEncode(audio_url) + "' controls='controls' id='id_audio'></audio>\n");
    }

    public static void addPlayerCSS(final Location location, final StringBuffer sb) {
    	if(location == null) {
    		return;
    	}

		final String audio_url = location.getString("audio", null);
		if(StringHelper.isEmpty(audio_url)) {
			return;
		}

		sb.append("<style type='text/css'>\n");
		sb.append("a.btn {\n");
		sb.append("    width: 250px;\n");
		sb.append("    padding: 10px 25px 10px 25px;\n");
		sb.append("    font-family: Arial;\n");
        sb.append("    font-size: 16px;\n");
        sb.append("    text-decoration: none;\n");
        sb.append("    color: #ffffff;\n");
        sb.append("    text-shadow: -1px -1px 2px #618926;\n");
		sb.append("    background: -moz-linear-gradient(#98ba40, #a6c250 35%, #618926);\n");
		sb.append("    background: -webkit-gradient(linear,left top,left bottom,color-stop(0, #98ba40),color-stop(.35, #a6c250),color-stop(1, #618926));\n");
		sb.append("    border: 1px solid #618926;\n");
		sb.append("    border-radius: 3px;\n");
		sb.append("    -moz-border-radius: 3px;\n");
		sb.append("    -webkit-border-radius: 3px;\n");
        sb.append("}\n");
		// Style the script applies while audio plays, through the playing class set in playState.
		sb.append("a.btn.playing {\n");
		sb.append("    width: 250px;\n");
		sb.append("    padding: 10px 25px 10px 25px;\n");
		sb.append("    font-family: Arial;\n");
        sb.append("    font-size: 16px;\n");
        sb.append("    text-decoration: none;\n");
        sb.append("    color: #ffffff;\n");
        sb.append("    text-shadow: -1px -1px 2px #465f97;\n");
		sb.append("    background: -moz-linear-gradient(#245192, #1e3b73 75%, #12295d);\n");
		sb.append("    background: -webkit-gradient(linear,left top,left bottom,color-stop(0, #245192),color-stop(.75, #1e3b73),color-stop(1, #12295d));\n");
		sb.append("    border: 1px solid #0f2557;\n");
		sb.append("    border-radius: 3px;\n");
		sb.append("    -moz-border-radius: 3px;\n");
		sb.append("    -webkit-border-radius: 3px;\n");
        sb.append("}\n");
        sb.append("div.btn {\n");
        sb.append("    float: right;\n");
        sb.append("    margin-top: 15px;\n");
        sb.append("    margin-left: 10px;\n");
        sb.append("    margin-bottom: 20px;\n");
        sb.append("}\n");
        // Shrinks the audio element and moves it off to the left, so its native controls stay out
        // of view and the button drives playback.
        sb.append("audio {\n");
        sb.append("    position: relative;\n");
        sb.append("    width: 10px;\n");
        sb.append("    height: 1px;\n");
        sb.append("    left: -400px;\n");
        sb.append("}\n");
        sb.append("</style>\n");
    }

    /**
     * The script finds the elements and adds listeners lazily on the first playPause; is_setup
     * stops listeners being added twice.
     */
    public static void addPlayerJS(final Location location, final StringBuffer sb) {
    	if(location == null) {
    		return;
    	}

		final String audio_url = location.getString("audio", null);
		if(StringHelper.isEmpty(audio_url)) {
			return;
		}

	        sb.append("<script type='text/javascript'>\n");
	        sb.append("audio_js = {\n");
	        sb.append("\tis_setup : false,\n");
	        sb.append("\te_audio : null,\n");
	        sb.append("\te_play : null,\n");
	        sb.append("\n");
	        sb.append("\tsetup : function() {\n");
	        sb.append("\t\tif (audio_js.is_setup) {\n");
	        sb.append("\t\t\treturn;\n");
	        sb.append("\t\t} else {\n");
	        sb.append("\t\t\taudio_js.is_setup = 1;\n");
	        sb.append("\t\t}\n");
	        sb.append("\n");
	        sb.append("\t\taudio_js.e_audio = document.getElementById('id_audio');\n");
	        sb.append("\t\taudio_js.e_play = document.getElementById('id_play');\n");
	        sb.append("\n");
	        sb.append("\t\taudio_js.e_audio.addEventListener('error', audio_js.on_error, false);\n");
	        sb.append("\t\taudio_js.e_audio.addEventListener('play', audio_js.on_play, false);\n");
	        sb.append("\t\taudio_js.e_audio.addEventListener('pause', audio_js.on_pause, false);\n");
	        sb.append("\t\taudio_js.e_audio.addEventListener('ended', audio_js.on_ended, false);\n");
	        sb.append("\t},\n");
	        sb.append("\n");
	        // Picks the button class from the element's own paused and ended state, so it is right
	        // whichever control or event changed playback.
	        sb.append("\tplayState : function(is_on) {\n");
	        sb.append("\t\tif (audio_js.e_audio.paused || audio_js.e_audio.ended) {\n");
	        sb.append("\t\t\taudio_js.e_play.className = 'btn action';\n");
	        sb.append("\t\t} else {\n");
	        sb.append("\t\t\taudio_js.e_play.className = 'btn action playing';\n");
	        sb.append("\t\t}\n");
	        sb.append("\t},\n");
	        sb.append("\n");
	        // Toggles playback and updates the button at once; the play, pause and ended events
	        // update it again when the state really changes.
	        sb.append("\tplayPause : function() {\n");
	        sb.append("\t\taudio_js.setup();\n");
	        sb.append("\n");
	        sb.append("\t\tif (audio_js.e_audio.paused) {\n");
	        sb.append("\t\t\taudio_js.e_audio.play();\n");
	        sb.append("\t\t} else {\n");
	        sb.append("\t\t\taudio_js.e_audio.pause();\n");
	        sb.append("\t\t}\n");
	        sb.append("\n");
	        sb.append("\t\taudio_js.playState();\n");
	        sb.append("\t},\n");
	        sb.append("\n");
	        sb.append("\ton_play : function() {\n");
	        sb.append("\t\taudio_js.playState();\n");
	        sb.append("\t},\n");
	        sb.append("\n");

	        sb.append("\ton_pause : function() {\n");
	        sb.append("\t\taudio_js.playState();\n");
	        sb.append("\t},\n");
	        sb.append("\n");
	        sb.append("\ton_ended : function() {\n");
	        sb.append("\t\taudio_js.playState();\n");
	        sb.append("\t},\n");
	        sb.append("\n");
	        // Shows an alert and resets the button to its idle class.
	        sb.append("\ton_error : function() {\n");
	        sb.append("\t\talert('Audio could not be played');\n");
	        sb.append("\t\taudio_js.playState();\n");
	        sb.append("\t},\n");
	        sb.append("\n");
	        // A last member after on_error's trailing comma closes the object literal.
	        sb.append("\tend : 0\n");
	        sb.append("};\n");
	        sb.append("</script>\n");
    }

}
