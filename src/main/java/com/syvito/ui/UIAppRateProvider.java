/*
 * Decides on each launch whether to ask the user to rate the app, and builds that prompt dialog.
 * launched counts launches and stamps the first-launch time in the "apprater" preferences, then
 * shows the dialog once both thresholds are met. show opens the dialog unconditionally. Only the
 * "No, thanks" button writes the dontshowagain flag, which makes launched return early from then
 * on.
 */
package com.syvito.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to rate the app after enough launches and days.
 */
public class UIAppRateProvider {

	//
	// static
	//

    public static boolean TEST = false;
    /**
     * Minimum number of days since the first recorded launch; launched converts it to
     * milliseconds.
     */
    public static int DAYS_UNTIL_PROMPT = 1;
    /**
     * Once the stored count reaches this value, every later launch qualifies again, because the
     * count is never reset; only dontshowagain stops the prompt.
     */
    public static int LAUNCHES_UNTIL_PROMPT = 2;
    
	private static UIAppRateProvider singleton;

	/**
	 * The first call fixes the title and package name, and the arguments of later calls are
	 * ignored.
	 */
	public static UIAppRateProvider instance(String _appTitle, String _appPackageName) {
		if (singleton == null) {
			singleton = new UIAppRateProvider(_appTitle, _appPackageName);
		}

		return singleton;
	}
	
	
	
	
	//
	// instance
	//

	private String APP_TITLE;
	private String APP_PACKAGE_NAME;
	
	private UIAppRateProvider(String _appTitle, String _appPackageName) {
		APP_TITLE = _appTitle;
		APP_PACKAGE_NAME = _appPackageName;
	}

	public void launched(Context _context) {
		
		// Test mode shows the dialog on every launch and passes no editor, so the counters are
		// untouched and "No, thanks" saves nothing.
		if (TEST) {
			showRateDialog(_context, null);
			return;
		}
		
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = _context.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) return;

		SharedPreferences.Editor editor = prefs.edit();

		// increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero marks an unset timestamp, so only the first launch stamps it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 24L makes the product long so it cannot overflow int. With 1 day and 2 launches, the
			// second launch prompts only if at least 86,400,000 ms have passed since the first.
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
				showRateDialog(_context, editor);
			}
		}

		// dialog.show does not wait for a button, so this commit stores the count and timestamp
		// before the user answers.
		editor.commit();
	}
	
	
	public void show(Context _context) {
		SharedPreferences prefs = _context.getSharedPreferences("apprater", 0);
		SharedPreferences.Editor editor = prefs.edit();

		showRateDialog(_context, editor);
	}


	
	
	private void showRateDialog(final Context _context, final SharedPreferences.Editor _editor) {

		final Dialog dialog = new Dialog(_context);
		
		dialog.setTitle("Rate " + APP_TITLE);

		LinearLayout ll = new LinearLayout(_context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(_context);
		tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(4,0,4,10);
		ll.addView(tv);

		Button b = new Button(_context);
		b.setText("Rate " + APP_TITLE);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the store listing through the market scheme. If nothing handles it, the
				// error is swallowed and the dialog still closes.
				Uri uri = Uri.parse("market://details?id=" + APP_PACKAGE_NAME);
				try {
					_context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					// No app on this device handles market links.
				}
				dialog.dismiss();
			}
		});
		ll.addView(b);

		b = new Button(_context);
		b.setText("Remind me later");
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b);

		b = new Button(_context);
		b.setText("No, thanks");
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The editor is null in test mode; otherwise it writes the flag into the same
				// "apprater" preferences.
				if (_editor != null) {
					_editor.putBoolean("dontshowagain", true);
					_editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b);

		dialog.setContentView(ll);        
		dialog.show();        
	}
}
