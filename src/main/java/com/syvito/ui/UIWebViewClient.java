/*
 * A WebViewClient that forwards the page events of one WebView to optional public activity
 * methods, found by reflection from a name prefix, and hands tel: and mailto: links to other apps
 * through UIWebViewHelper. The constructor resolves the callbacks once. After that, page started,
 * page finished and received error each call the prefix_onChange(WebView) callback first and their
 * own specific callback second. A missing callback is skipped, and exceptions thrown by callbacks
 * are logged, not rethrown.
 */
package com.syvito.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UIWebViewClient extends WebViewClient {
    Activity activity;

    /**
     * Each Method field stays null when the activity has no matching public method; every handler
     * checks for null before invoking.
     */
    Method onChangeMethod;
    Method onReceivedErrorMethod;
    Method onPageFinishedMethod;
    Method onPageStartedMethod;

    /**
     * With prefix "browser", for example, it looks up browser_onPageFinished(WebView, String),
     * browser_onPageStarted(WebView, String, Bitmap), browser_onReceivedError(WebView, Integer,
     * String, String) and browser_onChange(WebView) on the activity's runtime class.
     */
    public UIWebViewClient(Activity _activity, String _callback_name_prefix) {
        activity = _activity;

        // store callbacks for later
        try {
            onPageFinishedMethod = _activity.getClass().getMethod(_callback_name_prefix + "_onPageFinished",
                    WebView.class, String.class);
        } catch (NoSuchMethodException e) {
            // onPageFinishedMethod will be null
        }

        try {
            onPageStartedMethod = _activity.getClass().getMethod(_callback_name_prefix + "_onPageStarted",
                    WebView.class, String.class, Bitmap.class);
        } catch (NoSuchMethodException e) {
            // onPageStartedMethod will be null
        }

        try {
            // The lookup uses Integer.class, so the callback must declare its error-code parameter
            // as Integer, not int; invoke boxes the int it is given.
            onReceivedErrorMethod = _activity.getClass().getMethod(_callback_name_prefix + "_onReceivedError",
                    WebView.class, Integer.class, String.class, String.class);
        } catch (NoSuchMethodException e) {
            // onReceivedErrorMethod will be null
        }

        // Only a missing _onChange callback is logged; the other three are absent without any
        // message.
        try {
            onChangeMethod = _activity.getClass().getMethod(_callback_name_prefix + "_onChange",
                    WebView.class);
        } catch (NoSuchMethodException e) {
            // errors are OK, the callback isn't necessary
            LogHelper.debug(true, _activity, "no callback", "method=", _callback_name_prefix + "_onChange");

        }
    }

    /**
     * Tries tel first, then mailto. True means another app took the link and the WebView does not
     * load it. False lets the WebView load the URL itself, which includes a mailto link that no
     * app could accept.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
    	
        LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", _url);
        
        if (UIWebViewHelper.handleTel(activity, _view, _url)) {
            // a telephone number handled
            return true;
        }

        if (UIWebViewHelper.handleMailto(activity, _view, _url)) {
            // a mailto link handled
            return true;
        }

        // we tried.. default implementation
        return false;
    }

    /**
     * onChange runs here and again in onPageStarted, so it fires at least twice for each page
     * load.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // look for the ONCHANGE method
        onChange(view);

        if (onPageFinishedMethod != null) {
            try {
                onPageFinishedMethod.invoke(activity, view, url);
            } catch (IllegalAccessException e) {
                LogHelper.debug(true, this,"Couldn't invoke callback", "callback=", onPageFinishedMethod, e);
            } catch (InvocationTargetException e) {
                LogHelper.debug(true, this,"Couldn't invoke callback", "callback=", onPageFinishedMethod, e);
            }
        }
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // look for the ONCHANGE method
        onChange(view);

        if (onPageStartedMethod != null) {
            try {
                onPageStartedMethod.invoke(activity, view, url, favicon);
            } catch (IllegalAccessException e) {
                LogHelper.debug(true, this,"Couldn't invoke callback", "callback=", onPageStartedMethod, e);
            } catch (InvocationTargetException e) {
                LogHelper.debug(true, this,"Couldn't invoke callback", "callback=", onPageStartedMethod, e);
            }
        }
    }


    /**
     * Shared by all three page events; it passes only the WebView, so the callback cannot tell
     * which event triggered it.
     */
    protected void onChange(WebView _webView) {
        if (onChangeMethod != null) {
            try {
                onChangeMethod.invoke(activity, _webView);
            } catch (IllegalAccessException e) {
                LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onChangeMethod, e);
            } catch (InvocationTargetException e) {
                LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onChangeMethod, e);
            }
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // look for the ONCHANGE method
        onChange(view);

        if (onReceivedErrorMethod != null) {
            try {
                // The int errorCode is boxed to Integer here to match the parameter type used in
                // the constructor's lookup.
                onReceivedErrorMethod.invoke(activity, view, errorCode, description, failingUrl);
            } catch (IllegalAccessException e) {
                LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onReceivedErrorMethod, e);
            } catch (InvocationTargetException e) {
                LogHelper.debug(true, this, "Couldn't invoke callback", "callback=", onReceivedErrorMethod, e);
            }
        }
    }
}
