/*
 * Top-level list screen that builds its tab list from the app's tab configuration and keeps the
 * display in step with the database. onCreate registers screen on/off receivers, then turns each
 * enabled JSON tab entry that passes the verify and verify_false filters into a tab. Tabs go in
 * flat, under section headers, or inside a shared TabSubtabs container per group. A
 * self-rescheduling one-second Handler loop refreshes the update-status text and runs one
 * reloadList per queued request in the static shouldReloadList counter. Tab navigation is retried
 * every 250 ms behind a progress dialog until the database is ready, unless the tab does not need
 * it.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvito.clients.CCBreakingProvider;
import com.syvito.clients.CCFeedProvider;
import com.syvito.common.AbstractDAB;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.ImageManager;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import java.util.HashMap;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityTopList extends ActivityTabs {
	/**
	 * Turns on debug logging in doReloadList and reloadList.
	 */
	private static boolean IS_DEBUG_RELOAD_LIST = true;
	public static boolean IS_DEBUG = false;
	private BannerAdHolder bannerAdHolder = new BannerAdHolder();
	private boolean is_active = false;
	private boolean is_destroyed = false;
	private BroadcastReceiver brUserPresent, brScreenOff, brScreenOn;
	private AnimationDrawable animationDrawable;
	/**
	 * Starts at 1, goes down on each SCREEN_OFF and up on each SCREEN_ON broadcast, so one off
	 * then on goes 1, 0, 1.
	 */
	private static int screen_on = 1;

	public static boolean isScreenOn() {
		return screen_on > 0;
	}

	/**
	 * Each receiver is unregistered only if it was created, and any exception is ignored, because
	 * registration in onCreate may have failed.
	 */
	@Override
	public void onDestroy() {
		if (brUserPresent != null)
			try { DAB.context.unregisterReceiver(brUserPresent); } catch (Exception _x) {}
		if (brScreenOff != null)
			try { DAB.context.unregisterReceiver(brScreenOff); } catch (Exception _x) {}
		if (brScreenOn != null)
			try { DAB.context.unregisterReceiver(brScreenOn); } catch (Exception _x) {}
	
		// Makes the next tick of the status loop return without rescheduling, which ends the
		// one-second loop.
		is_destroyed = true;
		PostHelper.onDestroy(this);
		bannerAdHolder.onDestroy(this);
		super.onDestroy();
	}

	private static ActivityTopList topListActivitySingleton = null;
	
	/**
	 * Layout id passed to super.onCreate: splash_list by default, cc_activity_top when the app is
	 * CC.
	 */
	static int splash_topr;
	
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		
		topListActivitySingleton = this;
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		PostHelper.onCreate(this);

		// This must run before super.onCreate sets the content layout; a failure is only logged.
		try { requestWindowFeature(Window.FEATURE_NO_TITLE); } catch (Exception _x) {LogHelper.error(true, this, "ActivityTabs", "can't do FEATURE_NO_TITLE", "x=", _x);}

		// Register SCREEN_ON, SCREEN_OFF and USER_PRESENT

		try {
			// The receivers are registered on DAB.context rather than on the activity, and
			// onDestroy unregisters them from that same context.
			brUserPresent = new BroadcastReceiver() {
				@Override
				public void onReceive(Context _context, Intent _intent) {
					LogHelper.debug(IS_DEBUG, this, "ActivityTopList.BroadcastReceiver", "ACTION_USER_PRESENT!");
				}
			};
			DAB.context.registerReceiver(brUserPresent, new IntentFilter("android.intent.action.USER_PRESENT"));
		} catch (Exception _x) {LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_USER_PRESENT", "x=", _x);}

		try {
			brScreenOff = new BroadcastReceiver() {
				@Override
				public void onReceive(Context _context, Intent _intent) {
					LogHelper.debug(IS_DEBUG, this, "ActivityTopList.BroadcastReceiver", "ACTION_SCREEN_OFF!");
					screen_on--;
				}
			};
			DAB.context.registerReceiver(brScreenOff, new IntentFilter("android.intent.action.SCREEN_OFF"));
		} catch (Exception _x) {LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_SCREEN_OFF", "x=", _x);}

		try {
			brScreenOn = new BroadcastReceiver() {
				@Override
				public void onReceive(Context _context, Intent _intent) {
					LogHelper.debug(IS_DEBUG, this, "ActivityTopList.BroadcastReceiver", "ACTION_SCREEN_ON!");
					screen_on++;
				}
			};
			DAB.context.registerReceiver(brScreenOn, new IntentFilter("android.intent.action.SCREEN_ON"));
		} catch (Exception _x) {LogHelper.error(true, this, "ActivityTopList: can't registerReceiver for ACTION_SCREEN_ON", "x=", _x);}
		
		splash_topr = R.layout.splash_list;
		if (App.instanceApp.isCC()) {
			splash_topr = R.layout.cc_activity_top;
		}
		
		// The layout must be set before bindViews and findViewById can find any views.
		super.onCreate(_savedInstanceState, splash_topr);
		UIHelper.bindViews(this);
		UIHelper.hookupImageButtons(this);
		
		configureSplashImage();

		bannerAdHolder.onCreate(this);

		// Sections default off and the slideshow defaults on when the app config does not set
		// them.
		boolean useSections = App.instanceApp.getBoolean("droid.ActivityTopList.useSections", false);
		boolean useSlideshow = App.instanceApp.getBoolean("droid.ActivityTopList.useSlideshow", true);
		
		this.slide_overlay = (ImageView) findViewById(R.id.overlay);
		this.slide_0 = (ImageView) findViewById(R.id.slide_1);
		this.slide_1 = (ImageView) findViewById(R.id.slide_2);

		// With no slideshow, the three slide views are hidden; onResume and reloadList test
		// slideshow for null before using it.
		if (useSlideshow) {
			this.slideshow = new AnimationAlphaTimer(this);
		} else {
			this.slideshow = null;
				if (this.slide_overlay != null)
					this.slide_overlay.setVisibility(View.GONE);
				if (this.slide_0 != null)
					this.slide_0.setVisibility(View.GONE);
				if (this.slide_1 != null)
					this.slide_1.setVisibility(View.GONE);
		}
		
		try {
			JSONArray app_tabs = App.instanceApp.getAppTabs();

			if (app_tabs == null) {
				LogHelper.error(true, this, "onCreate", "app_tabs=", app_tabs);

			} else {
				
				// Maps each group name to its container, so later tabs of the same group join the
				// container made for the first.
				HashMap<String, TabSubtabs> groupSubtabs = new HashMap<String, TabSubtabs>();
				String currentSectionHeader = null;

				next_tab:
				for (int i=0; i<app_tabs.length(); i++) {
					
					JSONObject obj = app_tabs.getJSONObject(i);
					// Entries without an "enabled" key count as enabled.
					if (ItemJSON.getBoolean(obj, "enabled", true) == false)
						continue;
					{
						// every entry must be "android"
						JSONArray verify = ItemJSON.getJSONArray(obj, "verify");
						// With ["android","ios"], "ios" fails the check and the whole entry is
						// skipped; an empty array lets it through.
						if (verify != null) {
							boolean ok_verify = true;
							for (int j=0; j<verify.length(); j++) {
								String check = ItemJSON.getString(verify, j, null);
								if (StringHelper.isSame(check, "android")) continue;
								ok_verify = false;
								break;
							}
							if (!ok_verify) continue next_tab;
						}
					}
					{
						// no entry may be "android"
						JSONArray verify_false = ItemJSON.getJSONArray(obj, "verify_false");
						// With ["ios"] the entry is kept; with ["ios","android"] it is skipped.
						if (verify_false != null) {
							boolean ok_verify = true;
							for (int j=0; j<verify_false.length(); j++) {
								String check = ItemJSON.getString(verify_false, j, null);
								if (!StringHelper.isSame(check, "android")) continue;
								ok_verify = false;
								break;
							}
							if (!ok_verify) continue next_tab;
						}
					}
					AbstractTab tab = AbstractTab.createTab(obj);
					// An entry that createTab cannot turn into a tab is dropped.
					if (tab == null) continue next_tab;
					
					String group = ItemJSON.getString(obj, "group", null);
					// In section mode a header goes only on the first tab of each run of equal
					// groups, and group is cleared so every tab stays top level. Groups A, A, B, A
					// put headers on the first, third and fourth tabs.
					if (useSections) {
						if (!StringHelper.isSame(group, currentSectionHeader)) {
							currentSectionHeader = group;
							tab.setString("_sectionHeader", currentSectionHeader);
						}
						group = null;
					}
					// Ungrouped tabs go straight into the top-level list in config order.
					if (group == null) {
						tabs.add(tab);
						continue next_tab;
					}
					TabSubtabs main = groupSubtabs.get(group);
					// The first tab of a group creates a container with id "group" and the group
					// name as title, placed where that tab appears. Only this first tab's
					// groupIconImage is used; later ones are ignored.
					if (main == null) {
						JSONObject main_tab = new JSONObject();
						main_tab.put("id", "group");
						main_tab.put("title", group);

						String groupIconImage = ItemJSON.getString(obj, "groupIconImage", null);
						if (StringHelper.isNotEmpty(groupIconImage)) {
							main_tab.put("iconImage", groupIconImage);
						}

						main = new TabSubtabs(main_tab);
						tabs.add(main);
						groupSubtabs.put(group, main);
					}
						
					main.items.add(tab);
				}
			}

		} catch (JSONException _x) {LogHelper.error(true, this, "ActivityTopList: BIG ERROR creating tabs", "x=", _x);}
		
		computeTabsOK();

		// While the database is unpacking, a reload is queued so the status loop shows the loading
		// dialog and refreshes the list once it is ready.
		if (DAB.instance.isUnpacking()) {
			doReloadList();
		}
		// If the database is already ready, the splash and any dialog are cleared at once instead
		// of waiting for a reload.
		if (DAB.instance.isReady()) {
			requestClearSplashImage();		
			clearProgressDialog();		
		}
		if (App.instanceApp.isCC()) {
			updateSplashImage();
			CCBreakingProvider.instance(this);
			CCFeedProvider.instance(this);
			_updateNavLogo();
		}
		_updateBrand();
		// Starts the one-second polling loop, which runs until onDestroy sets is_destroyed.
		scheduledUpdateUpdateStatus();
	}

	private AnimationAlphaTimer slideshow;
	protected ImageView slide_overlay;
	protected ImageView slide_0;
	protected ImageView slide_1;
	
	@Override public void onPause() {
		LogHelper.debug(IS_DEBUG, this, "onPause", "called");
		clearProgressDialog();
		super.onPause();
		// While inactive, onPostDatabaseUpdated only sets the pending flag instead of reloading.
		is_active = false;
	}

	/**
	 * The pending navigation target, kept across the delayed retries in goToTab and cleared by
	 * finishGoToTab.
	 */
	private AbstractTab goToTab = null;
	private Location goToLocation = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Starts at 0 so the first check is never throttled; it is set only when the upgrade prompt is
	 * shown.
	 */
	private long t_lastCheckObsolete = 0;
	/**
	 * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
	 */
	private long t_lastCheckObsoleteDelta = (1000L * 60L * 60L);
	
	@Override public void onResume() {
		LogHelper.debug(IS_DEBUG, this, "onResume", "called");
		super.onResume();
		is_active = true;
		
		// Images load on the first resume, or in reloadList once the database is unpacked.
		if ((this.slideshow != null) && (!this.slideshow.isLoaded())) {
			this.slideshow.loadImages();
			this.slideshow.launch();
		}
		
		// The request is cleared before navigating, so a later resume does not replay it.
		if (AbstractTab.hasNavigateToTab()) {
			AbstractTab nextTab = AbstractTab.getNavigateToTab();
			Location nextLocation = AbstractTab.getNavigateToTabLocation();
			AbstractTab.clearNavigateToTab();
			LogHelper.debug(false, this, "onResume", "nextTab=", nextTab, "nextLocation=", nextLocation);
			goToTab(nextTab, nextLocation);
		}
		
		AbstractDAB.recheckForUpdates();
		bannerAdHolder.onResume(this);
		MyFirebaseMessagingService.displayPushMessage(this);
		_checkObsolete();
	}
	
	public void onPostPushMessage(Intent _intent) {
		MyFirebaseMessagingService.displayPushMessage(this, _intent);
	}

	/**
	 * The dialog appears after 100 ms. The outer check avoids posting when one is already shown;
	 * the inner check covers a dialog shown during the delay, such as the one reloadList opens.
	 */
	private void displayProgressDialog() {
		
		if (progressDialog != null)
			return;
		
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synchronized (ActivityTopList.this) {
					if (progressDialog != null)
						return;
					progressDialog = ProgressDialog.show(ActivityTopList.this, "Loading...", "Please wait a few seconds", true, false);
				}
			}
		}.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * When active, the database reloads at once and a dialog is shown. Otherwise the flag stays
	 * set and the next goToTab reloads before navigating.
	 */
	public void onPostDatabaseUpdated(Intent _intent) {
		LogHelper.marker(true);
		LogHelper.debug(true, this, "doPostDatabaseUpdated", "called");
		pendingDatabaseUpdated = true;
		if (is_active) {
			DAB.instance.reloadDatabase();
			pendingDatabaseUpdated = false;
			displayProgressDialog();
		}
	}

	boolean pendingDatabaseUpdated = false;
	
	/**
	 * If the database is not ready and the tab needs it, this re-runs itself every 250 ms. Each
	 * retry reads the fields again, so a newer request made in between replaces the older one.
	 */
	@Override protected void goToTab(AbstractTab _nextTab, Location _nextLocation) {
	
		goToTab = _nextTab;
		goToLocation = _nextLocation;
			
		if (pendingDatabaseUpdated) {
			pendingDatabaseUpdated = false;
			DAB.instance.reloadDatabase();
		}
		
		if (DAB.instance.isReady()) {
			finishGoToTab();
			return;
		}
		
		// Tabs that do not need the database open right away, even while it is still loading.
		if (goToTab.needsDB() == false) {
			finishGoToTab();
			return;
		}

		displayProgressDialog();
		
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				goToTab(goToTab, goToLocation);
			}
		}.sendEmptyMessageDelayed(0, 250);
	}
	
	/**
	 * Navigates once and clears the target. If a dialog was shown, the splash is hidden after 25
	 * ms and the dialog is dismissed after 50 ms, with exceptions only logged.
	 */
	protected void finishGoToTab() {
		if (goToTab != null) {
			goToTab.handleGoToTab(goToLocation);
			goToTab.startActivity(this);
			goToTab = null;
			goToLocation = null;
		}
		if (progressDialog != null) {
			if (uiSplashImageButton != null) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							clearSplashImage();
						} catch (Exception _x) {
							LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", _x);
						}
					}
				}.sendEmptyMessageDelayed(0, 25);
			}

			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						clearProgressDialog();
					} catch (Exception _x) {
						LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", _x);
					}
				}
			}.sendEmptyMessageDelayed(0, 50);			
		}
	}

	/**
	 * Each doReloadList adds one, and each status tick runs one reloadList and subtracts one. So
	 * three quick requests give three reloads, one per second.
	 */
	static int shouldReloadList = 0;
	
	public static void doReloadList() {
		LogHelper.debug(IS_DEBUG_RELOAD_LIST, ActivityTopList.class, "reloadList: called");
		shouldReloadList++;
	}
	
	protected void reloadList() {
		LogHelper.debug(IS_DEBUG_RELOAD_LIST, this, "doReloadList: called");

		// Shows a database-loading dialog during unpacking unless one is already up; a failure to
		// show it is ignored.
		if (DAB.instance.isUnpacking() && progressDialog == null) {
			try { progressDialog = ProgressDialog.show(this, "Working...", "Loading database", true, false); } catch (Exception _x) {}
		}
		LogHelper.debug(IS_DEBUG_RELOAD_LIST, this, "doReloadList: checking Ready");
		// Only a ready database refreshes the tabs, the adapter and the banner ad; otherwise a
		// later queued reload must do it.
		if (DAB.instance.isReady()) {
			LogHelper.debug(IS_DEBUG_RELOAD_LIST, this, "doReloadList: calling computeTabsOK");
			computeTabsOK();
			requestClearSplashImage();
			clearProgressDialog();		
			topListAdapter.notifyDataSetChanged();
			BannerAdProvider.instance().reset();
			bannerAdHolder.onResume(this);
		}
		if (DAB.instance.isUnpacked() && (this.slideshow != null) && (!this.slideshow.isLoaded())) {
			this.slideshow.loadImages();
			this.slideshow.launch();
		}
		_checkObsolete();
	}

	/**
	 * The next tick is scheduled before reloadList runs, and the counter drops by one only after
	 * reloadList returns.
	 */
	private void scheduledUpdateUpdateStatus() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (is_destroyed)
					return;
				updateUpdateStatus();
				scheduledUpdateUpdateStatus();
				if (shouldReloadList > 0) {
					reloadList();
					shouldReloadList--;
				}
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Hides the status view when the status text is empty and shows it otherwise; it also asks to
	 * clear the splash once the database is ready.
	 */
	private void updateUpdateStatus() {
		TextView uiUpdateStatus = (TextView)findViewById(R.id.updateStatus);
		if (uiUpdateStatus == null)
			return;
		String updateStatus = DAB.instance.getUpdateStatus();
		if (StringHelper.isEmpty(updateStatus)) {
			uiUpdateStatus.setVisibility(View.GONE);
			uiUpdateStatus.setText("");
		} else {
			uiUpdateStatus.setVisibility(View.VISIBLE);
			uiUpdateStatus.setText(updateStatus);
		}
		if (DAB.instance.isReady()) {
			requestClearSplashImage();
		}
	}
	
	/**
	 * Every method that uses this button first checks it for null and then does nothing.
	 */
	public ImageButton uiSplashImageButton;
	
	private void configureSplashImage() {
		LogHelper.debug(true, this, "OCT30:configureSplashImage", "uiSplashImageButton=", this.uiSplashImageButton);
	}
	
	/**
	 * Shows the ad image only if its URL is set and the bitmap is available now; otherwise it
	 * returns and leaves the splash as it is.
	 */
	private void updateSplashImage() {
		LogHelper.debug(true, this, "OCT30:updateSplashImage", "uiSplashImageButton=", this.uiSplashImageButton);
		if (this.uiSplashImageButton == null)
			return;
		String adURL = App.instanceApp.ccAdURL();
		LogHelper.debug(true, this, "OCT30:updateSplashImage", "adURL=", adURL);
		if (StringHelper.isEmpty(adURL))
			return;
		Bitmap imageBitmap = ImageManager.getImageBitmapForURL(adURL);
		if (imageBitmap == null)
			return;
				this.uiSplashImageButton.setImageBitmap(imageBitmap);
	}
	
	/**
	 * Repeats the splash update when an image-updated event arrives.
	 */
	public void onPostImageUpdated(Intent _intent) {
		LogHelper.debug(true, this, "OCT30:onPostImageUpdated");
		if (this.uiSplashImageButton == null)
			return;
		String adURL = App.instanceApp.ccAdURL();
		if (StringHelper.isEmpty(adURL))
			return;
		Bitmap imageBitmap = ImageManager.getImageBitmapForURL(adURL);
		if (imageBitmap == null)
			return;
				this.uiSplashImageButton.setImageBitmap(imageBitmap);
	}
	
	/**
	 * With no ad URL the splash hides after 1 ms; with one it stays up for 10,000 ms.
	 */
	private void requestClearSplashImage() {
		if (this.uiSplashImageButton == null)
			return;
		long delay = 1;
		if (!StringHelper.isEmpty(App.instanceApp.ccAdURL()))
			delay = 10000;
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				clearSplashImage();
			}
		}.sendEmptyMessageDelayed(0, delay);
	}
	
	private void clearSplashImage() {
			if (this.uiSplashImageButton == null)
				return;
					this.uiSplashImageButton.setVisibility(View.GONE);
	}
	
	/**
	 * Tapping the splash hides it at once.
	 */
	public void uiSplashImageButton_onClick(ImageButton _imageButton) {
		clearSplashImage();
	}
	
	/**
	 * The field is set to null even if dismiss throws, so a later displayProgressDialog can show a
	 * new dialog.
	 */
	private void clearProgressDialog() {
		if (progressDialog == null)
			return;
			
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException _x) {
			LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", _x);
		} catch (Exception _x) {
			LogHelper.error(true, this, "finishGoToTab", "unexpected exception - ignoring but hope Dialog is gone", "x=", _x);
		}

		progressDialog = null;
	}

	/**
	 * Only queues a reload; the status loop does the work on its next tick.
	 */
	@Override public void onDataChanged() {
		LogHelper.marker(true);
		LogHelper.debug(true, ActivityTopList.class, "onDataChanged");
		doReloadList();
	}

    public View uiNavView;
    public ImageView uiNavLogoImageView;
    public ImageView uiBrandImageView;

	/**
	 * Colors every tab #000000 and then the current one #999999, and repeats this on each tab
	 * change so only the selected tab stands out.
	 */
	public static void configureTabActivity(final TabHost _tabHost) {
		// style the tabs so that only the currently selected one is highlighted
        final int tabColorSelected = Color.parseColor("#999999");
        final int tabColorUnselected = Color.parseColor("#000000");
        // explicitly set the background of all the children
        for (int i = 0; i < _tabHost.getTabWidget().getChildCount(); i++)
        {
            _tabHost.getTabWidget().getChildAt(i).setBackgroundColor(tabColorUnselected);
        }
        // set the active tab background color
        _tabHost.getTabWidget().getChildAt(_tabHost.getCurrentTab()).setBackgroundColor(tabColorSelected);
        // set the click listener
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId)
            {
                // restore all tabs to the unselected color
                for (int i = 0; i < _tabHost.getTabWidget().getChildCount(); i++)
                {
                    _tabHost.getTabWidget().getChildAt(i).setBackgroundColor(tabColorUnselected);
                }
                // set the active tab to the selected color
                _tabHost.getTabWidget().getChildAt(_tabHost.getCurrentTab()).setBackgroundColor(tabColorSelected);
            }
        });
	}
	
	/**
	 * At most one upgrade prompt is shown per hour. The check is skipped while a navigation is
	 * pending, and when the market version or the installed code is unknown. With installed code
	 * 41 and market code 42 the prompt appears; with 42 and 42 it does not.
	 */
	private void _checkObsolete() {
		long t = System.currentTimeMillis();
		if (t < t_lastCheckObsolete + t_lastCheckObsoleteDelta) {
			LogHelper.debug(false, this, "Too Soon To Check");
			return;
		}
		if (AbstractTab.hasNavigateToTab())
			return;

		final DABUpdateDB.AndroidMarketVersion androidMarketVersion = ((DAB)(DAB.instance)).getAndroidMarketVersion();
    	LogHelper.marker(false);
		LogHelper.debug(false, this, "androidMarketVersion=" + androidMarketVersion);
		if (androidMarketVersion == null) {
			LogHelper.debug(false, this, "no androidMarketVersion");
			return;
		}
		int iCurrentPackageVersionCode = DAB.instance.getPackageVersionCode();
		if (iCurrentPackageVersionCode < 0) {
			LogHelper.debug(false, this, "no current PackageVersionCode");
			return;
		}
		if (iCurrentPackageVersionCode >= androidMarketVersion.code) {
			LogHelper.debug(false, this, "not out of date", "this-version=", iCurrentPackageVersionCode, "market-version=", androidMarketVersion.code);
			return;
		}
		LogHelper.debug(true, this, "UPGRADE UPGRADE UPGRADE!");
		// The time is stored only when prompting, so checks that find no upgrade are not
		// throttled.
		t_lastCheckObsolete = System.currentTimeMillis();

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("New Version Available!");
		alertDialog.setMessage(String.format("Press %1$s to go to the Android Market for version %2$s", "Upgrade", androidMarketVersion.version));
		alertDialog.setButton("Upgrade", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Upgrade opens the market URL in a view intent; Cancel only closes the dialog.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidMarketVersion.url));
				startActivity(intent);
	        }
	    });
		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    alertDialog.show();
	}
	
	/**
	 * A feed update is handled like any other data change, by queuing a reload.
	 */
	public void onPostCCFeedUpdated(Intent _intent) {
		LogHelper.marker(true);
		LogHelper.debug(true, this, "onPostCCFeedUpdated", "categories=", CCFeedProvider.instance().getCategories());
		onDataChanged();
	}

	/**
	 * Once the database is ready, the logo and brand images it provides can be loaded.
	 */
	public void onPostDatabaseReady(Intent _intent) {
		_updateNavLogo();
		_updateBrand();
	}

	/**
	 * Runs only for CC apps and loads the logo from the database; a missing view or image is
	 * logged and skipped.
	 */
	private void _updateNavLogo() {
		
		if (!App.instanceApp.isCC())
			return;

		if (this.uiNavLogoImageView == null) {
			LogHelper.error(true, this, "this.uiNavLogoImageView == null");
			return;
		}

		Bitmap bitmap = (Bitmap)DAB.instance.loadImage("l/media/logo.png");
		if (bitmap == null) {
			LogHelper.error(true, this, "l/media/logo not found");
			return;
		}

		this.uiNavLogoImageView.setImageBitmap(bitmap);
		return;
	}
	
	/**
	 * Loads the brand image named by the destinationBrandImage setting. An empty setting is
	 * skipped without logging; a missing view or image is logged.
	 */
	private void _updateBrand() {
		
		if (this.uiBrandImageView == null) {
			LogHelper.error(true, this, "this.uiBrandImageView == null");
			return;
		}
		
		String destinationBrandImage = App.instanceApp.getString("destinationBrandImage", null);
		
		if (StringHelper.isEmpty(destinationBrandImage))
			return;
		
		Bitmap brandBitmap = (Bitmap)DAB.instance.loadImage(destinationBrandImage);
		if (brandBitmap == null) {
			LogHelper.error(true, this, "destinationBrandImage not found", destinationBrandImage);
			return;
		}
		
		this.uiBrandImageView.setImageBitmap(brandBitmap);
	}
}
