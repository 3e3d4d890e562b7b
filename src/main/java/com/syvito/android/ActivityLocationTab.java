/*
 * Hosts the detail screen for the current tab's location as a set of sub-tabs plus an options menu
 * of actions on it. onCreate reads the location and adds tabs in order: About always, Details
 * unless the location type is "page", Photos when the location has photos, and Map only when the
 * type is not "page" and the position is accurate. The options menu shows only the actions whose
 * data the location has, and onOptionsItemSelected turns each choice into a browser, mail, dialer
 * or in-app navigation step. The provider helper created in onCreate is driven by onPause and
 * onResume until onDestroy drops it.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ActivityLocationTab extends AbstractProviderActivityTab {
	/**
	 * Set in onCreate and read by both menu methods; onDestroy sets it back to null.
	 */
	private Location location;
	
	/**
	 * These are the menu item ids. onOptionsItemSelected switches on them, so each must stay
	 * distinct from the others.
	 */
	static final int MENU_URL = 0;
	static final int MENU_EMAIL = 1;
	static final int MENU_NEARBY = 3;
	static final int MENU_ADD_FAVORITES = 4;
	static final int MENU_REMOVE_FAVORITES = 5;
	static final int MENU_PHONE = 6;
	static final int MENU_MAKE_THIS_MY_LOCATION = 7;
	
	static final int MENU_MENU_URL = 10;
	static final int MENU_BOOKING_URL = 11;
	static final int MENU_PDF_URL = 12;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// Created before super.onCreate and before any early return, so onPause and onResume find
		// it non-null for as long as the activity lives.
		if (this.providerHelper == null) {
			this.providerHelper = new ProviderHelper(3);
			this.providerHelper.onCreate();
		}
		super.onCreate(savedInstanceState);
		
		
		// Either missing object ends onCreate with only the error logged and no tabs added.
		TabHost tabHost = this.getTabHost();
		if (tabHost == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
			return;
		}
		
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		
		this.location = tab.getLocation();

		DAB.instance.lateUnpack(this.location.getGUID(), true);
		
		Intent intentAbout = new Intent();  
		intentAbout.setClass(this, ActivityLocationDetail.class);
		tabHost.addTab(
				tabHost.newTabSpec("tab_about")
				.setIndicator("About",DAB.context.getResources().getDrawable(R.drawable.tab_about))
				.setContent(intentAbout)
				);

		if (!StringHelper.isSame(this.location.ltype(), "page")) {
			Intent intentAttributes = new Intent();  
			intentAttributes.setClass(this, ActivityLocationAttributes.class);
			tabHost.addTab(
					tabHost.newTabSpec("tab_attr")
					.setIndicator("Details", DAB.context.getResources().getDrawable(R.drawable.tab_attr))
					.setContent(intentAttributes)
					);
		}
		
		// add photos tab
		if (AbstractTab.getCurrentTab().getLocation().hasPhotos()) {
			Intent intentPhotos = new Intent();
			intentPhotos.setClass(this, ActivityLocationPhotos.class);
			tabHost.addTab(
					tabHost.newTabSpec("tab_photos")
					.setIndicator("Photos", DAB.context.getResources().getDrawable(R.drawable.tab_photos))
					.setContent(intentPhotos)
					);
		}

		// hasLL starts from the same "page" test as the Details tab and is then cleared for an
		// inaccurate position; for example, a "page" location, or any location flagged inaccurate,
		// gets no Map tab.
		boolean hasLL = !StringHelper.isSame(this.location.ltype(), "page");
		if (this.location.isInaccurate()) {
			hasLL = false;
		}
		LogHelper.debug(true, this, "onCreate", "HAS-MAP=", hasLL);			
		if (hasLL) {
			Intent intentMap = new Intent();  
			intentMap.setClass(this, ActivityLocationGoogleMap.class);
			tabHost.addTab(
					tabHost.newTabSpec("tab_map")
					.setIndicator("Map",DAB.context.getResources().getDrawable(R.drawable.tab_map))
					.setContent(intentMap)
					);
		}
		
		addTabsFactory(App.instanceApp.getDestinationID(), this, this.location, tabHost);

		ActivityTopList.configureTabActivity(tabHost);

		DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
	}
	
	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		// Both references are released here; onPause and onResume dereference providerHelper, and
		// the Android lifecycle does not call them after onDestroy.
		this.location = null;
		this.providerHelper = null;
		
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();

		this.providerHelper.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		
		this.providerHelper.onResume();
	}
	
	public static void addTabsFactory(String destinationID, Activity locationTab, Location location, TabHost tabHost) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {

		// Set Location appears only for an accurate position, when LL.hasUserLL() is true and
		// DABLL reports no GPS support.
		if (!this.location.isInaccurate() && LL.hasUserLL() && !DABLL.isGPSSupported()) {
			_menu.add(0,ActivityLocationTab.MENU_MAKE_THIS_MY_LOCATION, 0, "Set Location");
		}

		if (!StringHelper.isEmpty(this.location.getURL())) {
			_menu.add(0,ActivityLocationTab.MENU_URL, 0, "Go to Web Page").setIcon(R.drawable.menu_web_page);
		}
		if (!StringHelper.isEmpty(this.location.getMenuURL())) {
			_menu.add(0,ActivityLocationTab.MENU_MENU_URL, 0, "Go to Menu Page").setIcon(R.drawable.menu_web_page);
		}
		if (!StringHelper.isEmpty(this.location.getBookingURL())) {
			_menu.add(0,ActivityLocationTab.MENU_BOOKING_URL, 0, "Go to Booking Page").setIcon(R.drawable.menu_web_page);
		}
		if (!StringHelper.isEmpty(this.location.getPDFURL())) {
			_menu.add(0,ActivityLocationTab.MENU_PDF_URL, 0, "Go to PDF").setIcon(R.drawable.menu_web_page);
		}

		if (!StringHelper.isEmpty(this.location.getEMail())) {
			_menu.add(0,ActivityLocationTab.MENU_EMAIL, 0, "E-Mail").setIcon(R.drawable.menu_email);
		}

		// What's Nearby needs an accurate position whose LL reports itself valid.
		if (this.location.isInaccurate() == false && this.location.getLL().isValid()) {
			_menu.add(0,ActivityLocationTab.MENU_NEARBY, 0, "What's Nearby").setIcon(R.drawable.menu_nearby);
		}
		// Exactly one of the two favorites items is added, chosen by the current favorite flag, so
		// the menu offers only the toggle that applies.
		if (AbstractTab.getCurrentTab().getLocation().isFavorite()) {
			_menu.add(0,ActivityLocationTab.MENU_REMOVE_FAVORITES, 0, "Remove from Favorites").setIcon(R.drawable.menu_remove_favorite);
		} else {
			_menu.add(0,ActivityLocationTab.MENU_ADD_FAVORITES, 0, "Add to Favorites").setIcon(R.drawable.menu_add_favorite);
		}
		if (!StringHelper.isEmpty(this.location.getPhone())) {
			_menu.add(0,ActivityLocationTab.MENU_PHONE, 0, "Phone").setIcon(R.drawable.menu_phone);
		}

		// Returning true makes the menu visible.
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		Intent intent = null;
		// Most cases act and return true directly. Only MENU_EMAIL breaks out to the shared
		// startActivity call below, and an unknown id falls through to return false.
		switch (_item.getItemId()) {
		case MENU_URL:
			this.openURL(this.location.getURL());
			return true;
		case MENU_MENU_URL:
			this.openURL(this.location.getMenuURL());
			return true;
		case MENU_BOOKING_URL:
			this.openURL(this.location.getBookingURL());
			return true;
		case MENU_PDF_URL:
			this.openURL(this.location.getPDFURL());
			return true;
		case MENU_EMAIL:
			// ACTION_SENDTO with a mailto: URI opens a mail app addressed to the location's
			// e-mail, with the location's title as the subject.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+this.location.getEMail()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_SUBJECT, this.location.getTitle());
			break;
		case MENU_NEARBY:
			// Navigation and finish happen only when the target tab exists; the item is still
			// reported as handled when it does not.
			if (AbstractTab.tabNearbyLocation != null) {
				AbstractTab.tabNearbyLocation.setReferenceLocation(this.location);
				AbstractTab.setNavigateToTab(AbstractTab.tabNearbyLocation);				
				this.finish();
			}
			return true;
		case MENU_ADD_FAVORITES:
			// The flag changes even when there is no favorites tab to navigate to.
			this.location.setFavorite(true);
			if (AbstractTab.tabFavorites != null) {
				AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
				this.finish();
			}
			return true;
		case MENU_REMOVE_FAVORITES:
			this.location.setFavorite(false);
			if (AbstractTab.tabFavorites != null) {
				AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
				this.finish();
			}
			return true;
		case MENU_MAKE_THIS_MY_LOCATION:
			LL.setUserLocation(this.location.getLL());
			return true;
		case MENU_PHONE:
			String tel = this.location.getPhone(); 
			// Every character other than a digit or + is removed, so "+1 (555) 010-0199"
			// becomes "+15550100199".
			Pattern pattern = Pattern.compile("[^0-9+]");
			Matcher matcher = pattern.matcher(tel);
			tel = matcher.replaceAll("");
			LogHelper.debug(true, this, "onOptionsItemSelected", "tel=", tel);			
			try {
				// ACTION_DIAL only fills in the dialer without placing a call. If starting it
				// throws, for example when no app handles tel: URIs, the cleaned number is shown
				// in a dialog instead.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			} catch (Exception e) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Phone");
				alertDialog.setMessage(tel);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				});
				alertDialog.show();
			}
			return true;
		}
		if (intent != null) {
			this.startActivity(intent);
			return true;
		}
		// Unhandled ids return false so other menu handling can process them.
		return false;
	}

	/**
	 * Reads the app boolean droid.openLinksInBrowser, default false. When true, the URL goes to
	 * whatever app handles ACTION_VIEW; when false, it opens in ActivityExternalWeb.
	 */
	private void openURL(String _url) {
		if (App.instanceApp.getBoolean("droid.openLinksInBrowser", false)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
			this.startActivity(intent);
		} else {
			ActivityExternalWeb.startActivityExternalWeb(this, _url);
		}
	}
	
}
