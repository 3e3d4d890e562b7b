/*
 * Shows the detail screen for the current tab's location. onCreate takes the Location from
 * AbstractTab; configure then binds views, shows or hides each action button depending on which
 * fields the location has, fetches a static map image and renders the location into a WebView
 * through a template, falling back to inline HTML. Button taps open the dialer, mail, browser,
 * maps or photo screens, or toggle the favourite flag. The nested WebViewClient routes page links:
 * in-app navigation links close this screen, audio links drive one MediaPlayer held in static
 * fields, and other links go to helper handlers or an in-app browser. The static player state
 * outlives any one instance and is cleared on stop and destroy.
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

import org.jsonx.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityOceansideDetail extends AbstractProviderActivity
{
    /**
     * Static, so one player is shared by every instance of this screen and only one audio URL
     * plays at a time; clearMediaPlayer resets it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set true only in onPrepared when playback starts; while it is false a player may still be
     * preparing, so repeat taps on the same URL do nothing.
     */
    private static boolean isAudioPlaying;
    /**
     * URL the current player was built for. It is "" after clearMediaPlayer and null after
     * onDestroy, and neither equals an audio link, so the next audio tap always builds a new
     * player.
     */
    private static String mediaPlaying = "";
    /**
     * Distance text computed in configure and written into the page after it finishes loading;
     * being static, it holds the value for the most recently configured location.
     */
    private static String distance;


    private AbstractTab tab;
    /**
     * Taken from the current tab in onCreate. Every configure step and click handler assumes it is
     * non-null, which holds because onCreate returns before configure when it is missing.
     */
    private Location location;

    /**
     * Cleaned in configure_icon_phone and read by the dial handler, so the click always uses the
     * cleaned form.
     */
    private String phone;
    /**
     * Built on first use and then reused, so later calls to onPostImageUpdated ask ImageManager
     * for the same URL even if the display width has changed.
     */
    private String mapImageURL;

    boolean IS_DEBUG = true;

    public TextView uiTitleView;
    public WebView uiWebView;
    public ImageButton uiPhoneImageButton;
    public ImageButton uiMailImageButton;
    public ImageButton uiTripImageButton;
    public ImageButton uiPhotoImageButton;
    public ImageButton uiWebImageButton;
    public ImageButton uiMapImageButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // DAB, DABLL and providerHelper are set up before super.onCreate runs, so they already
        // exist during the superclass's creation.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        if ( providerHelper == null )
        {
            providerHelper = new ProviderHelper(3);
            providerHelper.onCreate();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.bf_activity_detail);

        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        PostHelper.onCreate(this);

        tab = AbstractTab.getCurrentTab();

        // With no tab or no location the screen keeps its bare layout: configure and the analytics
        // call are skipped, and only an error is logged.
        if ( tab == null )
        {
            LogHelper.error ( true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
            return;
        }

        location = tab.getLocation();
        if ( location == null )
        {
            LogHelper.error ( true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
            return;
        }

        // The UI is fully configured before the location is tracked for analytics.
        configure();

        DAB.analyticsTrackLocation ( location );
    }

    @Override
    public void onResume ()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        // Audio stops when the screen leaves view instead of playing on in the background.
        clearMediaPlayer();

        System.gc();
        super.onStop();
    }

    @Override
    protected void onDestroy ()
    {
        LogHelper.debug ( true, this, "onDestroy", "called" );

        // Drops the view references and the static player state; mediaPlaying ends as null here
        // rather than the "" that clearMediaPlayer leaves.
        uiWebView = null;
        uiTitleView = null;

        clearMediaPlayer();
        mediaPlayer = null;
        mediaPlaying = null;

        System.gc();

        PostHelper.onDestroy(this);

        super.onDestroy();
    }


    /**
     * Stops and releases the shared player, swallowing any exception from either call, so the
     * three static fields are reset whatever state the player was in. It is static because the
     * lifecycle methods and the WebViewClient listeners both call it.
     */
    public static void clearMediaPlayer()
    {
        if ( mediaPlayer != null )
        {
            try
            {
                mediaPlayer.stop();
            }
            catch ( Exception e )
            {
            }
            try
            {
                mediaPlayer.release();
            }
            catch ( Exception e )
            {
            }
        }

        isAudioPlaying = false;
        mediaPlayer = null;
        mediaPlaying = "";
    }


    /**
     * Views are bound and buttons hooked up before any configure step reads them, and distance is
     * read before the content is rendered so it is ready for onPageFinished.
     */
    private void configure()
    {
        UIHelper.bindViews ( this );
        UIHelper.hookupImageButtons( this );
        UIHelper.hookupButtons( this );

        distance = location.getDistanceToUserAsString();

        // Order is icons, map, content, then title; the icon, content and title steps each return
        // quietly when their view is missing from the layout.
        configure_icons();
        configure_map();
        configure_content();
        configure_title();
    }

    private void configure_map ()
    {
        // show a static map image in the map button
        LL ll = location.getLL();
        // Without valid coordinates there is nothing to draw or open, so the map button is hidden.
        if ( ll == null || ll.isValid() == false )
        {
            UIHelper.makeVisible ( uiMapImageButton, false );
            return;
        }

        // Reuses the image-update path, with no intent, to build the map URL and show the image
        // when one is available.
        onPostImageUpdated ( null );
    }

    public void uiMapImageButton_onClick ( ImageButton b )
    {
        LogHelper.debug ( true, this, "uiMapImageButton_onClick" );

        LL ll = location.getLL();
        if ( ll == null || ll.isValid() == false )
        {
            Toast.makeText( this, "No location??", Toast.LENGTH_SHORT ).show();
            return;
        }

        // Example: latitude 33.2 and longitude -117.3 give "geo:33.2,-117.3?z=12", the same zoom
        // 12 as the static preview.
        Uri gmmIntentUri = Uri.parse ( "geo:" + ll.latitude + "," + ll.longitude + "?z=12" );
        Intent mapIntent = new Intent( Intent.ACTION_VIEW, gmmIntentUri );
        // Restricting the intent to the maps app package makes resolveActivity return null when
        // that app is absent, which leads to the toast instead of a chooser.
        mapIntent.setPackage ( "com.google.android.apps.maps" );

        if ( mapIntent.resolveActivity ( getPackageManager() ) != null )
        {
            startActivity ( mapIntent );
        }
        else
        {
            Toast.makeText( this, "Google Maps is not installed.", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Leaves the button's existing image when the button, location or coordinates are missing, or
     * when ImageManager returns no bitmap for the URL.
     */
    public void onPostImageUpdated ( Intent data )
    {
        LogHelper.debug ( true, this, "OCT30:onPostImageUpdated" );

        if ( uiMapImageButton == null )
            return;

        if ( location == null )
            return;

        LL ll = location.getLL();
        if ( ll == null || ll.isValid() == false )
        {
            return;
        }

        if ( mapImageURL == null )
        {
            // Example: a 1080-pixel-wide display at 33.2,-117.3 yields
            // "...center=33.2,-117.3&zoom=12&size=1080x100&maptype=roadmap&markers=color:green|size:mid|33.2,-117.3&key=...",
            // an image the width of the screen and a fixed 100 pixels high.
            int w = getWindowManager().getDefaultDisplay().getWidth();

            mapImageURL = "https://maps.googleapis.com/maps/api/staticmap"
                + "?center=" + ll.latitude + "," + ll.longitude
                + "&zoom=12"
                + "&size=" + w + "x100"
                + "&maptype=roadmap"
                + "&markers=color:green|size:mid|" + ll.latitude + "," + ll.longitude
                + "&key=YOUR_GOOGLE_MAPS_API_KEY";
        }

        // check for NULL before posting
        Bitmap bm = ImageManager.getImageBitmapForURL ( mapImageURL );
        if ( bm == null )
            return;

        uiMapImageButton.setImageBitmap ( bm );
    }

    private void configure_content()
    {
        if ( uiWebView == null )
        {
            return;
        }

        // The custom client is set before rendering so that link taps and page-finish events from
        // the loaded content reach it; JavaScript is needed for the distance injection in
        // onPageFinished.
        uiWebView.setWebViewClient ( new DetailWebViewClient() );
        uiWebView.getSettings().setJavaScriptEnabled(true);

        renderLocationContent ( location );
    }

    private void configure_title()
    {
        if ( uiTitleView == null )
        {
            return;
        }

        uiTitleView.setText ( location.getTitle() );
    }

    private void configure_icons()
    {
        configure_icon_phone();
        configure_icon_mail();
        configure_icon_web();
        configure_icon_trip();
        configure_icon_photo();
    }


    /**
     * Hides the button when there is no phone number, or when nothing is left after cleaning.
     */
    private void configure_icon_phone ()
    {
        if ( uiPhoneImageButton == null )
            return;

        phone = location.getPhone();

        if ( StringHelper.isEmpty(phone) )
        {
            UIHelper.makeVisible ( uiPhoneImageButton, false );
            return;
        }

        // keep digits and a leading +
        phone = Pattern.compile("(?!^\\+(?=.*[0-9]))[^0-9]").matcher(phone).replaceAll("");
        // Example: "+1 (760) 555-0100" becomes "+17605550100". A lone "+" becomes "" because a
        // leading + is kept only when a digit follows it, and that empty result hides the button.
        if ( StringHelper.isEmpty(phone) )
        {
            UIHelper.makeVisible ( uiPhoneImageButton, false );
            return;
        }

        load_image ( uiPhoneImageButton, "action_phone.png" );
    }

    public void uiPhoneImageButton_onClick ( ImageButton b )
    {
        LogHelper.debug ( true, this, "onOptionsItemSelected", "tel=", phone  );

        // Any exception from starting the dialer, such as no activity handling ACTION_DIAL, falls
        // back to a dialog that shows the cleaned number with an OK button that only closes it.
        try
        {
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            i.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity(i);
        }
        catch ( Exception e )
        {
            // no dialer available - show the number instead
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle ( "Phone" );
            alertDialog.setMessage ( phone );
            alertDialog.setButton ( "OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick ( DialogInterface dialog, int which)
                {
                }
            });
            alertDialog.show();
        }
    }

    private void configure_icon_mail ()
    {
        if ( uiMailImageButton == null )
            return;

        // Hidden when the location has no e-mail address; the click handler checks again and does
        // nothing if the address is empty.
        if ( StringHelper.isEmpty ( location.getEMail() ) )
        {
            UIHelper.makeVisible ( uiMailImageButton, false );
            return;
        }

        load_image ( uiMailImageButton, "action_email.png" );
    }

    public void uiMailImageButton_onClick ( ImageButton b )
    {
        String email = location.getEMail();
        if ( StringHelper.isEmpty ( email ) )
            return;

        // SENDTO with a mailto URI limits the choice to mail apps, and the location title fills in
        // the subject.
        Intent intent = new Intent ( Intent.ACTION_SENDTO, Uri.parse("mailto:" + email) );
        intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.putExtra ( Intent.EXTRA_SUBJECT, location.getTitle() );
        startActivity ( intent );
    }

    private void configure_icon_web ()
    {
        if ( uiWebImageButton == null )
            return;

        if ( StringHelper.isEmpty ( location.getURL() ) )
        {
            UIHelper.makeVisible ( uiWebImageButton, false );
            return;
        }

        load_image ( uiWebImageButton, "action_web.png" );
    }

    public void uiWebImageButton_onClick ( ImageButton b )
    {
        String url = location.getURL();
        if ( StringHelper.isEmpty ( url ) )
            return;

        // App setting, false by default, so links open in the in-app browser unless it is set.
        boolean isExternal = App.instanceApp.getBoolean ( "droid.openLinksInBrowser", false );

        if ( isExternal )
        {
            startActivity ( new Intent(Intent.ACTION_VIEW, Uri.parse(url ) ) );
        }
        else
        {
            ActivityExternalWeb.startActivityExternalWeb ( this, url );
        }
    }

    /**
     * No condition hides this button; it is shown whenever the layout has it.
     */
    private void configure_icon_trip ()
    {
        if ( uiTripImageButton == null )
            return;

        load_image ( uiTripImageButton, "action_trip.png" );
    }

    /**
     * Flips the location's favourite flag and shows a toast naming the new state; the button image
     * itself is not changed.
     */
    public void uiTripImageButton_onClick ( ImageButton b )
    {
        // toggle this location as favourite
        if ( location.isFavorite() )
        {
            UIHelper.showMessageToast ( this, "Removed from favourites" );
            location.setFavorite ( false );
        }
        else
        {
            UIHelper.showMessageToast ( this, "Added to favourites" );
            location.setFavorite ( true );
        }
    }


    private void configure_icon_photo ()
    {
        if ( uiPhotoImageButton == null )
            return;

        // Hidden when the location has no photos.
        if ( !location.hasPhotos() )
        {
            UIHelper.makeVisible ( uiPhotoImageButton, false );
            return;
        }

        load_image ( uiPhotoImageButton, "action_photos.png" );
    }

    /**
     * Starts the photos screen without passing any extras.
     */
    public void uiPhotoImageButton_onClick ( ImageButton b )
    {
        Intent intent = new Intent();
        intent.setClass ( this, ActivityLocationPhotos.class );
        startActivity(intent);
    }


    /**
     * Renders content.html.djolt from the data folder with a model holding the item's JSON map,
     * the long address, the formatted event range, days and times, and display preferences. If the
     * template is missing or renders to null, it logs and falls through to
     * renderLocationContentFallback.
     */
    private void renderLocationContent ( Location location )
    {
        if ( location == null )
        {
            LogHelper.error ( true, this, "renderLocationContent", "no Location???" );
            return;
        }

        // render the page from the content template
        String templateFileName = AbstractDAB.instance.getPath ( "data", "content.html.djolt" );
        if ( templateFileName == null )
        {
            LogHelper.error ( true, this, "renderLocationContent", "no data/content.html.djolt" );
        }
        else
        {
            Map<String, Object> data = new HashMap();

            JSONObject itemJSON = location.getD();

            Map<String, Object> m = ItemJSON.getMap ( itemJSON );

            data.put ( "item", m );

            data.put ( "addressLong", location.getAddressLong() );

            // pre-process range, days & times
            data.put ( "eventRangeFormatted",  location.getEventInfo() );
            data.put ( "eventDaysFormatted", DateHelper.formatIsodays ( location.getEventDays() ) );
            data.put ( "eventTimeFormatted", location.getEventTimes() );

            Map preferences = new HashMap<String, Object>();

            // Example: a text colour of 0xFFFF8000 becomes "rgb(255,128,0)"; the alpha channel is
            // dropped.
            int c = App.instanceApp.getTextColor();
            String rgb = "rgb(" + Color.red(c) + "," + Color.green(c) + "," + Color.blue(c) + ")";
            preferences.put ( "fontColor", rgb );

            // Scale is fixed at 100 rather than read from any setting.
            preferences.put ( "fontScale", "100" );

            data.put ( "preferences", preferences );

            FakeDjolt djolt = new FakeDjolt();
            String body = djolt.renderFile ( templateFileName, data );

            // A null body skips this block and reaches the fallback below.
            if ( body != null )
            {
                // The native header is hidden whenever the WebView shows rendered content.
                View uiHeader = findViewById ( R.id.header );
                if ( uiHeader != null )
                {
                    uiHeader.setVisibility ( View.GONE );
                }

                System.err.println("--- BODY ---");
                System.err.println(body);
                System.err.println("--- END ---");

                // escape characters that loadData would treat as URL syntax
                body = body.replace ( "%", "%25" );
                // % has to be replaced first; replaced later, the % in "%23" would itself turn
                // into "%2523". Example: "50% off #1?" becomes "50%25 off %231%3f".
                body = body.replace ( "#", "%23" );
                body = body.replace ( "\\", "%5c" );
                body = body.replace ( "?", "%3f" );
                // With a null encoding, loadData reads the string as URL-encoded data, which is
                // why the characters above are escaped.
                uiWebView.loadData ( body, "text/html; charset=utf-8", null );
                // Returning here skips the fallback, so reaching the log below means the template
                // path produced nothing.
                return;
            }

        }

        LogHelper.error ( true, this, "renderLocationContent", "calling fallback because we didnd't find a template" );
        renderLocationContentFallback ( location );
    }

    /**
     * Builds a minimal page directly from the title (null becomes empty text), the long address
     * and the location's raw content, with white 12pt sans-serif text. Nothing is rendered when
     * the content is empty.
     */
    private void renderLocationContentFallback ( Location location )
    {
        if ( location == null )
        {
            LogHelper.error ( true, this, "renderLocationContent", "no Location???" );
            return;
        }

        String content = location.getContent();
        if ( StringHelper.isEmpty ( content ) )
        {
            LogHelper.error ( true, this, "renderLocationContentFallback", "no content - programming / state management error" );
            return;
        }

        View uiHeader = findViewById ( R.id.header );
        if ( uiHeader != null )
        {
            uiHeader.setVisibility ( View.GONE );
        }

        // The WebView background takes the app colour, while the CSS sets all text to white.
        int bg = App.instanceApp.getBackgroundColor();
        uiWebView.setBackgroundColor ( bg );

        String body =
        "<html>"
        + "<head>"
        + "<style type='text/css'>"
        + "* { font-family: sans-serif; font-size: 12pt; color: white; }"
        + "h1 { font-size: 16pt; }"
        + "</style>"
        + "</head>"
        + "<body id='id_body'>"
        + "<h1>"
        + StringHelper.unnulled ( location.getTitle() )
        + "</h1>"
        + "<div class='address'>"
        + location.getAddressLong()
        + "</div>"
        + content
        + "<div style='clear: both'></div>"
        + "</body>"
        + "</html>";

        // escape percent and hash signs for loadData, which would read a # as the URL's end
        body = body.replace ( "%", "%25" ).replace ( "#", "%23" );

        // Unlike the template path, only % and # are escaped here.
        uiWebView.loadData ( body, "text/html; charset=utf-8", null );
    }

    /**
     * Loads an icon bitmap from the "media" folder through DAB and scales it to fit the view; a
     * null view, name or bitmap leaves the view's current image untouched.
     */
    protected void load_image ( ImageView iv, String iconName )
    {
        if ( iv == null )
            return;

        if ( iconName == null )
            return;

        Bitmap bm = (Bitmap)DAB.instance.loadImage ( "media", iconName );
        if ( bm == null )
            return;

        iv.setImageDrawable ( new BitmapDrawable ( DAB.context.getResources(), bm ) );
        iv.setScaleType ( ImageView.ScaleType.FIT_CENTER );
    }


    /**
     * Acts both as the WebView client and as the prepared, completion and error listener for each
     * player it creates, so playback events come back to the same object that handles audio links.
     */
    private class DetailWebViewClient extends WebViewClient implements
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        /**
         * Created once and reused through setText, so each new message replaces the previous one
         * instead of queuing a separate toast.
         */
        private Toast toast = Toast.makeText ( DAB.context, "", Toast.LENGTH_SHORT );

        /**
         * Kept per client, so the distance is written only after the first page finishes; later
         * loads in the same WebView are not updated.
         */
        boolean isDistanceInjected = false;

        /**
         * Returns true when the link was handled here and false when the WebView should load it
         * itself. Checks run in order: in-app navigation, audio, tel, mailto and file; any other
         * URL goes to the in-app browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading ( WebView view, String url )
        {
            LogHelper.debug ( IS_DEBUG, this, "shouldOverrideUrlLoading", "url=", url );

            // in-app navigation links: dam...://go/location/<id> or dam...://go/title/<title>
            Pattern p = Pattern.compile ( "^dam[^:]*://go/(location|title)/(.*)" );
            Matcher m = p.matcher ( url );
            if ( m.find() )
            {
                try
                {
                    String damgo_mode = m.group(1);
                    String damgo_where = m.group(2);
                    LogHelper.debug ( IS_DEBUG, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where );

                    // A location link passes the raw id text to the tab and closes this screen so
                    // the tab can navigate.
                    if ( StringHelper.isSame ( damgo_mode, "location" ) )
                    {
                        AbstractTab.setNavigateToLocation ( damgo_where );
                        finish();
                        return true;
                    }

                    if ( StringHelper.isSame ( damgo_mode, "title" ) )
                    {
                        // Example: "Pier%20View" decodes to "pier view" and matches a location
                        // titled "Pier View". The first case-insensitive match in database order
                        // wins, and no match returns false so the WebView loads the URL itself.
                        String title = URLDecoder.decode ( damgo_where, "UTF-8" );
                        title = title.toLowerCase();

                        Location l = null;
                        for ( Location location : LocationManagerDB.instance().getLocations() )
                        {
                            String t = location.getTitle();
                            t = t.toLowerCase();
                            if (StringHelper.isSame ( title, t ) )
                            {
                                l = location;
                                break;
                            }
                        }

                        if ( l == null )
                            return false;

                        AbstractTab.setNavigateToLocation ( l );
                        finish();
                        return true;
                    }

                    return false;
                }
                catch ( Exception e )
                {
                    // Any exception, such as a failed decode, hands the URL to the view to load
                    // directly.
                    view.loadUrl ( url );
                    return true;
                }
            }

            // Matched on the URL suffix only, so a link with anything after the file extension
            // skips this branch.
            if (url.endsWith("mp3") || url.endsWith("m4a") )
            {
                try
                {

                    // Tapping the link of the current player toggles pause and resume once the
                    // player is prepared.
                    if ( url.equals ( mediaPlaying ) )
                    {
                        // same media, if playing, pause or start
                        if ( isAudioPlaying )
                        {
                            if ( mediaPlayer.isPlaying() )
                            {
                                mediaPlayer.pause();
                            }
                            else
                            {
                                mediaPlayer.start();
                            }

                            return true;
                        }
                        // still preparing; onPrepared starts playback
                        return true;
                    }
                    else
                    {
                        // different media, kill off the old player; clearMediaPlayer guards stop(),
                        // which throws on a player still preparing
                        if ( mediaPlayer != null )
                        {
                            clearMediaPlayer();
                        }
                    }

                    // New media
                    toast.setText ( "Your audio will begin shortly..." );
                    toast.show();

                    // prepareAsync returns at once and playback starts in onPrepared; mediaPlaying
                    // is set only after every call above succeeds, so a failure leaves it at its
                    // old value.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource ( DAB.context,Uri.parse ( url ) );
                    mediaPlayer.setOnPreparedListener ( this );
                    mediaPlayer.setOnCompletionListener ( this );
                    mediaPlayer.setOnErrorListener ( this );
                    mediaPlayer.prepareAsync ();

                    mediaPlaying = url;
                }
                catch ( IOException e )
                {
                    LogHelper.error ( this, " Error processing MP3", e );

                    toast.setText ( "There was an internal error with the media player, you may need to turn your device on and off: "+e.getLocalizedMessage() );
                    toast.show();
                }
                catch ( IllegalStateException e1)
                {
                    LogHelper.error ( this, " Media    Player    Issue    ", e1 );
                    toast.setText ( "There was an internal error with the media player, you may need to turn your device on and off: "+e1.getLocalizedMessage() );
                    toast.show();
                }
                catch ( NullPointerException npe )
                {
                    LogHelper.error ( this, " Media    Player  NullPointerException   ", npe );
                }

                // Audio links are always consumed, even when setting up the player failed.
                return true;
            }

            if ( DABWebViewHelper.handleTel ( ActivityOceansideDetail.this, view, url ) )
            {
                return true;
            }

            if ( DABWebViewHelper.handleMailto ( ActivityOceansideDetail.this, view, url ) )
            {
                return true;
            }

            // File URLs are left for the WebView to load in place.
            if ( DABWebViewHelper.isFile ( ActivityOceansideDetail.this, view, url ) )
            {
                return false;
            }

            // Any remaining URL opens in the in-app browser activity.
            ActivityExternalWeb.startActivityExternalWeb ( ActivityOceansideDetail.this, url );
            return true;
        }

        /**
         * Runs after each page load: it hides the element with id id_address, writes the distance
         * into id_distance, then shows id_address again. These ids must exist in the rendered page
         * for the script to have any effect.
         */
        @Override
        public void onPageFinished ( WebView view, String url )
        {
            if ( isDistanceInjected )
                return;

            if ( distance != null )
            {
                view.loadUrl ( "javascript:document.getElementById('id_address').style.display = \"none\";" );
                view.loadUrl ( "javascript:document.getElementById('id_distance').innerHTML = '" + distance + "'" );
                view.loadUrl ( "javascript:document.getElementById('id_address').style.display = \"block\";" );
                isDistanceInjected = true;
            }
            else
            {
                LogHelper.debug ( true, this, "No DISTANCE to inject" );
            }
        }

        /**
         * The flag check means start runs once per prepared player; isAudioPlaying stays true
         * until clearMediaPlayer resets it.
         */
        @Override
        public void onPrepared(MediaPlayer player)
        {
            // Start playback
            if ( !isAudioPlaying )
            {
                isAudioPlaying = true;
                player.start();
            }
        }

        /**
         * Releases the finished player and then clears the static state; clearMediaPlayer swallows
         * the exceptions from stopping and releasing that same player a second time.
         */
        @Override
        public void onCompletion(MediaPlayer player)
        {
            player.release();
            clearMediaPlayer();
        }

        /**
         * Resets the player and shows a message. Returning false makes MediaPlayer call
         * onCompletion next, which releases the player and clears the shared state.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            mp.reset();

            String errStr;
            switch (what)
            {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errStr = "There media player dired please try again";
                    break;
                default:
                    errStr = "There was an unknown error with the media player";
            }

            LogHelper.error ( this, "There was an error with the Media Player what = (int)"+what+" extra = (int) "+extra );

            toast.setText ( errStr );
            toast.show();
            return false;
        }
    }
}
