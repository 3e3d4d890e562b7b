package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DABWebViewHelper
{
    public static boolean IS_DEBUG = false;
    
    /**
     * Returns false only when the URL does not start with tel:. Once matched it returns true even
     * if no dialer can be started, showing the cleaned number in an alert instead.
     */
    public static boolean handleTel(final Activity _activity, final WebView _v, final String _url)
    {
        boolean ret = false;
        Pattern p;
        Matcher m;
        
        p = Pattern.compile("^tel:(.*)");
        m = p.matcher(_url);
        if ( !m.find() )
            return ret;
            
        String phone_no = m.group(1);
        // Escapes are decoded, then every character other than a digit or '+' is stripped, so
        // "+1 (555) 010-0199" becomes "+15550100199".
        p = Pattern.compile("[^0-9+]");
        m = p.matcher(Uri.decode(phone_no));
        phone_no = m.replaceAll("");
        
        LogHelper.debug(IS_DEBUG, DABWebViewHelper.class, "shouldOverrideUrlLoading", "tel=", phone_no);
        
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_no));
            // NEW_TASK lets the dialer open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _activity.startActivity(intent);                                               
        }
        catch( Exception e ) {
            AlertDialog ad = new AlertDialog.Builder(_activity).create();
            ad.setTitle("Phone");
            ad.setMessage(phone_no);
            // The OK listener is empty because the dialog's buttons dismiss it on their own.
            ad.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                } }
            );
            ad.show();
        }
        
        return true;
    }
    
    public static boolean handleMailto(final Activity _activity, final WebView _v, final String _url)
    {
        boolean ret = false;
        Pattern p;
        Matcher m;
        
        p = Pattern.compile("^mailto:(.*)");
        m = p.matcher(_url); 
        
        if ( !m.find() )                            
            return ret;
        
        // Everything after mailto: is passed on unchanged, so query parts such as ?subject= reach
        // the mail app.
        String email_addr = m.group(1);
        
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email_addr));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app to take it, the link does nothing.
        try {
            _activity.startActivity(intent);
        }
        catch( Exception e ) {
        }
        return true;
    }
    
    /**
     * Only a prefix test; nothing is opened, and the activity and view are not consulted.
     */
    public static boolean isFile(final Activity _activity, final WebView _v, final String _url)
    {
        return StringHelper.startsWith(_url, "file://");
    }

}
