/*
 * Static link handlers for a WebView: each one tests a URL against a scheme prefix and, on a
 * match, hands the link to another app through an Intent, returning whether the link was taken.
 * UIWebViewClient calls handleTel and then handleMailto from shouldOverrideUrlLoading.
 */
package com.syvito.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIWebViewHelper {
    /**
     * Controls only the debug log in handleTel.
     */
    public static boolean IS_DEBUG = false;

    public static boolean handleTel(Activity _activity, WebView _view, String _url) {
        // CALL
        Pattern phoneTelPattern = Pattern.compile("^tel:(.*)");
        Matcher phoneTelMatcher = phoneTelPattern.matcher(_url);
        // The pattern is anchored with ^, so find succeeds only when the URL starts with tel:;
        // group 1 is everything after that prefix.
        if (!phoneTelMatcher.find()) {
            // not a tel link, bail
            return false;
        }
        String tel = phoneTelMatcher.group(1);

        // Strips every character other than a digit or "+": "tel:+1 (555) 010-0199" dials
        // "+15550100199".
        Pattern digitsOnly = Pattern.compile("[^0-9+]");
        // The number is URL-decoded before filtering, so an escaped plus sign written as %2B is
        // kept.
        Matcher phoneDigitsMatcher = digitsOnly.matcher(Uri.decode(tel));
        tel = phoneDigitsMatcher.replaceAll("");
        LogHelper.debug(IS_DEBUG, UIWebViewHelper.class, "shouldOverrideUrlLoading", "tel=", tel);

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. Once
        // the scheme matches, the method returns true, whatever digits remain.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tel));
        _activity.startActivityForResult(intent, 1);
        return true;
    }

    public static boolean handleMailto(Activity _activity, WebView _view, String _url) {
        // EMAIL
        Pattern mailToPattern = Pattern.compile("^mailto:(.*)");
        Matcher mailToMatcher = mailToPattern.matcher(_url);
        if (!mailToMatcher.find()) {
            // not a mailto link, bail
            return false;
        }
        String mail = mailToMatcher.group(1);

        // create the send intent
        Intent intentToSend = new Intent(android.content.Intent.ACTION_SENDTO);
        // The whole remainder after mailto: is kept, including any query such as ?subject=.
        intentToSend.setData(Uri.parse("mailto:"+ mail));
        intentToSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            _activity.startActivity(intentToSend);
        } catch (ActivityNotFoundException e) {
            // Returns false when no app accepts the mail intent, so the WebView then loads the URL
            // itself.
            return false;
        }
        return true;
    }


    public static boolean isFile(Activity _activity, WebView _view, String _url) {
        return StringHelper.startsWith(_url, "file://");
    }



}
