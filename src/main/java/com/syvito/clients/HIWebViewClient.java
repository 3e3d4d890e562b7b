/*
 * Decides how a web view handles each link the page tries to open. App links of the "go" form are
 * sent to in-app screens through HIHelper. Audio links start an HIMediaPlayerTask, and tel and
 * mailto links go to DABWebViewHelper. Local files load in place, PDFs open through an online
 * document viewer, and every other link opens in the external browser. On every return from the
 * method, a finally block records the host of the first URL that parsed, in stayon and lastURL.
 */
package com.syvito.clients;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.DAB;
import com.syvito.android.DABWebViewHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HIWebViewClient extends WebViewClient {
	Activity activity;

	String stayon;
  URL lastURL;
	
	String title;
	
	public HIWebViewClient(Activity _activity) {
		activity = _activity;
	}
	
	public HIWebViewClient(Activity _activity, String _title) {
		activity = _activity;
		
		title = _title;
	}

	/**
	 * url stays null for a malformed link, but the string-based checks below still run on it.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
	  URL url = null;
	  
		try {
			url = new URL(_url);
		} 
		catch (MalformedURLException e) {
		}
		
		try {
		  
		  // Handle app links of the form dam...://go/<mode>/<where> (or app...://, as ActivityHIDetail writes them)

      Pattern p = Pattern.compile("^(?:dam|app)[^:]*://go/([^/]*)/?([^/]*)");
      Matcher m = p.matcher(_url);
      if (m.find()) {
        String mode = m.group(1);
        String where = m.group(2);
        
        LogHelper.debug(true, this, "shouldOverrideUrlLoading", "damgo_mode=", mode, "damgo_where=", where);
        
        // Modes not listed here are still consumed, because this branch returns true whatever the
        // mode.
        if (StringHelper.isSame(mode,"location")) {
          HIHelper.goListing(activity, HIHelper.getLocationByGUID(where), false);
        }
        else
        if (StringHelper.isSame(mode,"title")) {
          try {
            // A title lookup is URL-decoded first, and any failure is logged.
            HIHelper.goListing(activity, HIHelper.getLocationByTitle(URLDecoder.decode(where,"UTF-8")), false);
          }
          catch (Exception e) {
            LogHelper.error(true, this, "unexpected exception opening title link", e);
            
          }
        }
        else
        if (StringHelper.isSame(mode,"share")) {
          HIHelper.goShare(activity, HIHelper.getLocationByGUID(where));
        }
        else
        if (StringHelper.isSame(mode,"map")) {
          HIHelper.goMap(activity, HIHelper.getLocationByGUID(where), false);
        }
        else
        if (StringHelper.isSame(mode,"shuttle")) {
          HIHelper.goShuttleBus(activity);
        }
        else
        if (StringHelper.isSame(mode,"pizza")) {
          HIHelper.goPizza(activity);
        }
        else
        if (StringHelper.isSame(mode,"fadd")) {
          // The boolean chooses the action: true adds the location to favourites and the matching
          // "fremove" call passes false to remove it.
          HIHelper.addFavourites(activity, HIHelper.getLocationByGUID(where), true);
        }
        else
        if (StringHelper.isSame(mode,"fremove")) {
          HIHelper.addFavourites(activity, HIHelper.getLocationByGUID(where), false);
        }
        
        return true;
      }
		  
		  // Early check for a "file" (ie. MP3) 
		  
      if (_url.endsWith("mp3") || _url.endsWith("m4a")) {
        // Media plays are tracked only when the host activity is an ActivityHIDetail with a
        // location.
        if (this.activity instanceof ActivityHIDetail) {
          DAB.analyticsTrackMediaPlay(((ActivityHIDetail)this.activity).location, _url);
        }
        
        // A new task per tap; because the player state is static, tapping while audio plays stops
        // it.
        new HIMediaPlayerTask().execute(new String[] {_url});
                
        return true;
      }
      
			// Handle tel
			
			if (DABWebViewHelper.handleTel(this.activity, _view, _url)) {
			  return true;
			}
						
			// Handle mailto
			
			if (DABWebViewHelper.handleMailto(this.activity, _view, _url)) {
        return true;
      }
			
			// Handle local file
			
			if (DABWebViewHelper.isFile(this.activity, _view, _url)) {
				// Returning false lets the WebView load the local file itself.
				return false;
			}

			// Handle PDF
			
			if (url != null) {
				url.getHost();
				// The path is lowercased, so "Doc.PDF" matches; the suffix test checks "pdf"
				// without the dot.
				String path = url.getPath().toLowerCase();

				if (StringHelper.endsWith(path, "pdf")) {
					// Can't display normally so...we will go it alone
					
					String google_docs_pdf_url = "http://docs.google.com/gview?embedded=true&url=" + _url;
					
					try {
					  // Encoding keeps the link's own query string from merging into the viewer's
					  // parameters; if encoding fails, the unencoded form built above is used.
					  google_docs_pdf_url = "http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(_url, "utf-8");
					}
					catch (UnsupportedEncodingException e) {
						LogHelper.error(true, this, "HERE:NOV26:A unexpected exception encoding url", e);
					}
					
					// Setting stayon here means the finally block does not replace it with the
					// PDF's own host.
					stayon = "docs.google.com";
					
					_view.loadUrl(google_docs_pdf_url);

					_view.getSettings().setJavaScriptEnabled(true);
					_view.setBackgroundColor(0xFFFFFFFF);
					
					return true;
				}
			}
		
			// Handle external browser
			
			HIHelper.goExternalWeb(activity, _url); // Must return true from shouldOverrideUrlLoading!!!!!
			
			return true;
		}
		finally {
			if (stayon == null && url != null) {
			  stayon = url.getHost().replaceFirst("^(www|m)[.]", "");
			  lastURL = url;
			}
		}
	}

  /**
   * Logs the alert text and confirms it at once, so the page continues without showing a dialog.
   */
  public boolean onJsAlert(WebView view,String url,String message,final JsResult result) {
    LogHelper.debug(true, this,"ALERT=",message);
    result.confirm();
    return true;
  }
	
}
