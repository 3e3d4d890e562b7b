package com.syvito.clients;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.DAB;
import com.syvito.android.DABWebViewHelper;
import com.syvito.helper.LogHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles link taps in a WebView. mp3 and m4a links play through one static MediaPlayer, which all
 * instances of this client share.
 */
public class FKWebViewClient  extends WebViewClient
implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	Activity activity;
	String stayon;
	URL lastURL;
	private static MediaPlayer mediaPlayer;
	private static String mediaPlaying="";
	private static boolean isAudioPlaying;
	String title;
	/**
	 * One Toast is reused, so each new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	private Toast toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);

	public FKWebViewClient(Activity _activity) {
		activity = _activity;
	}

	public FKWebViewClient(Activity _activity, String title) {
		activity = _activity;
		this.title=title;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
		URL url = null;
		try {
			try {
				url = new URL(_url);
			} catch (MalformedURLException e) {
				// not a parseable URL, the host is simply not remembered
			}
			Pattern p = Pattern.compile("^dam[^:]*://go/([^/]*)/?([^/]*)");
			Matcher m = p.matcher(_url);
			if (m.find()) {
				// log the damgo path
				LogHelper.debug(true,
						this,
						"shouldOverrideUrlLoading",
						"damgo_mode=",
						m.group(1),
						"damgo_where=",
						m.group(2));

				return true;
			} else {
				// audio files are played here instead of being loaded into the page

				if (_url.endsWith("mp3") || _url.endsWith("m4a")) {
					try {
						// Tapping the loaded URL toggles pause and start while isAudioPlaying
						// is set. While it is still preparing the tap is ignored and onPrepared
						// starts it.
						if (_url.equals(mediaPlaying)) {
							if (isAudioPlaying) {

								if (mediaPlayer.isPlaying()) {
									mediaPlayer.pause();

								} else {
									mediaPlayer.start();

								}
							}
							return true;
						} else {
							// a new audio file was selected. destroy the old one

							if (mediaPlayer != null) {
								mediaPlayer.stop();
								mediaPlayer.release();
								clearMediaPlayer();

							}
						}




						toast.setText("Your audio will begin shortly...");
						toast.show();


						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(DAB.context, Uri.parse(_url));
						mediaPlayer.setOnPreparedListener(this);
						mediaPlayer.setOnCompletionListener(this);
						mediaPlayer.setOnErrorListener(this);
						// prepareAsync() returns at once. onPrepared starts playback when the source
						// is ready, but only while isAudioPlaying is false.
						mediaPlayer.prepareAsync();

						// remember which media url is loaded
						mediaPlaying = _url;

					} catch (IOException e) {
						LogHelper.error(this, " Error processing MP3", e);
						if (mediaPlayer != null) {
							mediaPlayer.release();
							clearMediaPlayer();
						}
						toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
						toast.show();

					}catch(IllegalStateException e){
						LogHelper.error(this," Media    Player    Issue    ", e);
						if (mediaPlayer != null) {
							mediaPlayer.release();
							clearMediaPlayer();
						}
						toast.setText("There was an internal error with the media player, you may need to turn your device on and off: " + e.getLocalizedMessage());
						toast.show();

					}catch(NullPointerException e){
						LogHelper.error(this," Media    Player  NullPointerException   ", e);



					}

					// Audio links are always consumed, whether or not the player could be set up.
					return true;
				}


				// check for _url being a call to dad://tel.xxxxxx
				// if so and this is supported then let it go.
				if (DABWebViewHelper.handleTel(activity, _webView, _url)) {
					return true;
				}

				// check for _url being a call to dad://mailto.xxxxxx
				// if so and this is supported then let it go.
				if (DABWebViewHelper.handleMailto(activity, _webView, _url)) {
					return true;
				}

				// Returning false lets the WebView load the file itself.
				if (DABWebViewHelper.isFile(activity, _webView, _url)) {
					// it's a file for us, a PDF, video etc. let the
					// registered handler deal with it.

					return false;
				}

				// use fk helper to open everything else externally.
				FKHelper.goExternalWeb(activity, _url);

			}   // done processing regular URLs
		} finally {
			if ((stayon == null) && (url != null)) {
				stayon = url.getHost().replaceFirst("^(www|m)[.]", "");
				lastURL = url;
			}
		}
		return( true );
	}

	/**
	 * Confirms at once, so the page's alert() returns without a dialog.
	 */
	public boolean onJsAlert(WebView _webView, String _url, String _message, final android.webkit.JsResult _result ) {
		LogHelper.debug(true, this, "ALERT=", _message);
		_result.confirm( );
	     return( true );
	}

	/**
	 * Forgets this client's released player, so the next audio link starts a fresh one.
	 */
	private static void clearMediaPlayer() {
		mediaPlayer = null;
		mediaPlaying = "";
		isAudioPlaying = false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if( !isAudioPlaying) {
			isAudioPlaying=true;
			mediaPlayer.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.release();
		clearMediaPlayer();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
		mediaPlayer.reset();
		String updateText;

		if(i==MediaPlayer.MEDIA_ERROR_SERVER_DIED){
			updateText="There media player dired please try again";
		}else{
			updateText="There was an unknown error with the media player";
		}

		LogHelper.error(this, "There was an error with the Media Player what = (int)"+i+" extra = (int) "+i2);


		toast.setText(updateText);
		toast.show();

		// Returning false makes MediaPlayer call onCompletion next, which releases the player.
		return false;
	}
}
