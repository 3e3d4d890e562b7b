/*
 * Builds a home screen of image buttons inside an AbsoluteLayout and routes each tap to a tab, a
 * web page or a YouTube video. onCreate sets up the DAB and PostHelper helpers, sets the layout,
 * binds and hooks up the views, then fills the button images and sizes through _configureUI. The
 * ui* button fields are filled by UIHelper.bindViews before _configureUI reads them. When the
 * database becomes ready, onPostDatabaseReady runs _configureUI again so images that are now
 * available get loaded, and it starts the download provider. Each tap handler is named after its
 * button field with an _onClick suffix.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.LLProvider;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIHome2019 extends AbstractActivityHIDrawerBasic
{
	public static String TAB_ID = "HIMainTab";
	public View uiHomeView;
	public GridView uiHomeGridView;
	public View uiTouchView;
	/**
	 * Size flags for _makeButton: NORMAL gives one grid cell, TALL doubles the height and WIDE
	 * doubles the width.
	 */
	static int NORMAL = 0;
	static int TALL = 1;
	static int WIDE = 2;

	public ImageView uiNavIcon;
	public TextView uiNavTitle;
	public View uiNavView;
	public ImageButton uiOpenCloseButton;

	public ImageButton uiFoodAndWineImageButton;
	public ImageButton uiPlayImageButton;
	public ImageButton uiWhatsOnImageButton;
	public ImageButton uiBusImageButton;
	public ImageButton uiStayImageButton;
	public ImageButton uiPointsOfInterestImageButton;
	public ImageButton uiSocialMediaImageButton;
	public ImageButton uiGettingAroundImageButton;
	public ImageButton uiWeatherImageButton;
	public ImageButton uiAudioToursImageButton;
	public ImageButton uiVirtualRealityImageButton;
	
	public ImageButton uiWhereAmIImageButton;
	public ImageButton uiCOVIDImageButton;

	@Override
	public void onCreate(Bundle _bundle)
	{
		// These are set up before super.onCreate and before _configureUI, which loads images
		// through DAB.instance.
		PostHelper.onCreate(this);
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		// The layout is set before UIHelper.bindViews so the views being bound already exist.
		setContentView(R.layout.hi_wrapper_home2019_320);
		
		super.onCreate(_bundle);
		
		AbstractTab.commonActivityIntentSetup(this, getIntent());

		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		// The ui* fields must be bound before _configureUI runs; _makeButton logs and skips any
		// button that is still null.
		this._configureData();
		this._configureUI();
		this._configureDrawerData();
		this._configureDrawerUI();
		
		// Saved state is restored after the UI is configured, so it is applied on top of the
		// defaults that _configureUI set.
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		
		HIHelper.setupBackgroundView(this, this.uiHomeView);
		
		DAB.analyticsTrackGeneral("Home");
	}
	
	@Override
	protected void onPause()
	{
		LogHelper.debug(true, this, "onPause", "called");

		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");

		super.onResume();

		// On every resume the activity checks for updates, shows any pending push message and asks
		// for location access.
		DAB.instance.recheckForUpdates();
		
		MyFirebaseMessagingService.displayPushMessage(this);
		
		LLProvider.requestAccessToLocation(this);
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();

		super.onDestroy();
		
		// PostHelper is torn down last, after super.onDestroy, in the reverse of onCreate, where
		// it was set up first.
		PostHelper.onDestroy(this);
	}
	
	/**
	 * Empty override, so a call to this hook does not recreate the activity.
	 */
	@Override
	public void recreateThisActivity()
	{
	}
 	
	@Override
	protected void onSaveInstanceState(Bundle _bundle)
	{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}
	
	protected void _configureData()
	{
	}
	
	/**
	 * Logs the view tree depth first for debugging, with tags like "1:3" for the fourth child at
	 * depth 1 and view IDs in hex; views that are not ViewGroups end the recursion.
	 */
	protected void _dump(View _v, int _level)
	{
		if (!(_v instanceof ViewGroup))
		{
			return;
		}
		ViewGroup vg = (ViewGroup) _v;
		
		for(int i = 0; i < vg.getChildCount(); i++)
		{
			View child = vg.getChildAt(i);
			LogHelper.debug(true,  this, (_level + ":" + i), "child=", child, "ID=", String.format("%x", child.getId()));
			this._dump(child, 1 + _level);
		}
	}
	
	/**
	 * Loads a localized image for the button and resizes the button onto a two-column grid;
	 * returns null only when the button itself is null.
	 */
	private ImageButton _makeButton(ImageButton _button, String _name, int _flags)
	{
		if (_button == null)
		{
			LogHelper.error(true,  this, "_makeButton", "button not found???", "name=", _name);
			return null;
		}
		String language = DAB.localeLanguage();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		String scale = "2x";
		int largest = 320;
		if (dm.xdpi >= largest)
		{
			scale = "3x";
		}
		LogHelper.debug(false, this, "xdpi=", dm.xdpi, "size=" + scale);
		Bitmap image = (Bitmap)DAB.instance.loadImage("media", _name + "." + language + "@" + scale + ".jpg");
		// A JPEG is tried first and a PNG is the fallback.
		if (image == null)
		{
			image = (Bitmap)DAB.instance.loadImage("media", _name + "." + language + "@" + scale + ".png");
		}
		// With neither image found, the button keeps its current image but is still sized below.
		if (image == null)
		{
			LogHelper.error(true,  this, "_makeButton", "image not found???", "name=", _name);
		}
		else
		{
			_button.setImageBitmap(image);
			_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
        
		// a cell is half the screen wide, with its height in a 207:155 ratio
		Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        int wide = (size.x / 2);
        // For a 1080-pixel-wide screen: wide = 540, and 1080*155 = 167400, /207 = 808 by integer
        // division, /2 = 404, so tall = 404 and a TALL button is 540 by 808.
        int tall = (size.x * 155 / 207) / 2;
        
		// This cast needs the button's parent to be an AbsoluteLayout; any other parent makes it
		// throw ClassCastException.
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) _button.getLayoutParams();
		// Any nonzero position from the layout collapses to index 1, so a button lands in column 0
		// or 1 and at a y of 0 or one cell height. Positions already set by an earlier call snap
		// to the same place, so repeat calls give the same geometry.
		int x = (params.x == 0) ? 0 : 1;
		int y = (params.y == 0) ? 0 : 1;
		int xs = (_flags == WIDE) ? 2 : 1;
		int ys = (_flags == TALL) ? 2 : 1;
		params.width = xs * wide;
		params.height = ys * tall;
		if (x > -1) 
		{
			params.x = x * wide;
		}
		if (y > -1) 
		{
			params.y = y * tall;
		}
		_button.setLayoutParams(params);
		return _button;
	}
	
	/**
	 * Runs from onCreate and again from onPostDatabaseReady.
	 */
	protected void _configureUI()
	{
		this._makeButton(this.uiFoodAndWineImageButton, "home2019-food-and-wine", TALL);
		this._makeButton(this.uiPlayImageButton, "home2019-play", NORMAL);
		this._makeButton(this.uiWhatsOnImageButton, "home2019-whats-on", NORMAL);
		
		this._makeButton(this.uiWhereAmIImageButton, "home2021-where-am-i", NORMAL);
		this._makeButton(this.uiCOVIDImageButton, "home2021-covid", NORMAL);
		
		this._makeButton(this.uiBusImageButton, "home2019-bus", NORMAL);
		this._makeButton(this.uiStayImageButton, "home2019-stay", TALL);
		this._makeButton(this.uiPointsOfInterestImageButton, "home2019-points-of-interest", NORMAL);
		this._makeButton(this.uiSocialMediaImageButton, "home2019-social-media", WIDE);
		this._makeButton(this.uiGettingAroundImageButton, "home2019-getting-around", TALL);
		this._makeButton(this.uiWeatherImageButton, "home2019-weather", NORMAL);
		this._makeButton(this.uiAudioToursImageButton, "home2019-walking-trails", NORMAL);
		this._makeButton(this.uiVirtualRealityImageButton, "home2019-360-experience", WIDE);
	}
  
	/**
	 * Opens the options tab described by id HIMainOptionsTab and shows a toast when
	 * AbstractTab.createTab returns null.
	 */
	public void uiOpenCloseButton_onClickOLD(ImageButton _button)
	{
		ItemJSON tabJSON = new ItemJSON();
		tabJSON.setString("id", "HIMainOptionsTab");
		tabJSON.setString("title", Translations.translate("Options", "lHIOpenClose"));
		AbstractTab tab = AbstractTab.createTab(tabJSON.getD());
		if (tab == null) 
		{
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		}
		else
		{
		    tab.startActivity(this);
		}
	}

	/**
	 * After the database is ready, the drawer list is refreshed, the buttons are reconfigured,
	 * downloads start and any pending push message is shown.
	 */
	@Override
	public void onPostDatabaseReady(Intent _intent)
	{
		super.onPostDatabaseReady(_intent);
		
		if (drawerListViewAdapter != null)
		{
			drawerListViewAdapter.notifyDataSetChanged();
		}
		this._configureUI();
		
		HIDownloadProvider.instance().start();
		
        MyFirebaseMessagingService.displayPushMessage(this);
	}

	public void onPostPushMessage(Intent _intent)
	{
        MyFirebaseMessagingService.displayPushMessage(this, _intent);
	}
	
	/**
	 * Opens a tab from a translated display title and an untranslated theme key. Themes "Audio
	 * Tours" and "Self Guided Tours" also set audio_tours to 1; a null tab shows a toast instead.
	 */
	private void goListings(String _title, String _theme, String _tabID)
	{
		ItemJSON tabJSON = new ItemJSON();
		tabJSON.setString("id", _tabID);
		tabJSON.setString("title", _title);
		tabJSON.setString("theme", _theme);
		if (StringHelper.isSame(_theme, "Audio Tours"))
		{
			tabJSON.setInt("audio_tours", 1);
		}
		if (StringHelper.isSame(_theme, "Self Guided Tours"))
		{
			tabJSON.setInt("audio_tours", 1);
		}
		AbstractTab tab = AbstractTab.createTab(tabJSON.getD());
		if (tab == null) 
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		}
		else
		{
		    tab.startActivity(this);
		}
	}
	
	/**
	 * Opens an external web page instead of a listings tab.
	 */
	public void uiAudioToursImageButton_onClick(ImageButton _button)
	{
		String url = "https://www.resort.example/nature-and-wildlife/bushwalking";
		HIHelper.goExternalWeb(this, url);
	}
	
	/**
	 * Opens the map tab, with the same null-tab toast as the other handlers.
	 */
	public void uiWhereAmIImageButton_onClick(ImageButton _button)
	{
		ItemJSON tabJSON = new ItemJSON();
		tabJSON.setString("id", "HIMapTab");
		tabJSON.setString("title", Translations.translate("Map", "lHIMap"));
		AbstractTab tab = AbstractTab.createTab(tabJSON.getD());
		if (tab == null) 
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		}
		else
		{
		    tab.startActivity(this);
		}
	}
	
	/**
	 * Opens the announcements tab with its own section image path.
	 */
	public void uiCOVIDImageButton_onClick(ImageButton _button)
	{
		ItemJSON tabJSON = new ItemJSON();
		tabJSON.setString("id", "HIAnnouncementsTab");
		tabJSON.setString("title", Translations.translate("Announcements", "lHIAnnouncements"));
		tabJSON.setString("imagePath", "l/media/black_section_star.png");
		AbstractTab tab = AbstractTab.createTab(tabJSON.getD());
		if (tab == null) 
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		}
		else
		{
		    tab.startActivity(this);
		}
	}
	
	public void uiBusImageButton_onClick(ImageButton _button)
	{
		this.goListings(Translations.translate("Bus Schedule", "lHIBusSchedule"), "Bus Schedule", "HIBusTab");
	}
	
	public void uiFoodAndWineImageButton_onClick(ImageButton _button)
	{
		this.goListings(Translations.translate("Food and Wine", "lHIFoodAndWine"), "Food and Wine", "HIListingsTab");
	}
	
	public void uiGettingAroundImageButton_onClick(ImageButton _button)
	{
		this.goListings(Translations.translate("Getting Around", "lHIGettingAround"), "Getting Around", "HIMainTransportationTab");
	}
	
	public void uiPlayImageButton_onClick(ImageButton _button)
	{
		this.goListings(Translations.translate("Play", "lHIPlay"), "Play", "HIListingsTab");
	}
	
	public void uiPointsOfInterestImageButton_onClick(ImageButton _button)
	{
		this.goListings(Translations.translate("Points of Interest", "lHIPointsOfInterest"), "Points of Interest", "HIListingsTab");
	}
	
	/**
	 * Opens a web tab at a fixed social media address.
	 */
	public void uiSocialMediaImageButton_onClick(ImageButton _button)
	{
		ItemJSON tabJSON = new ItemJSON();
		tabJSON.setString("id", "HIWebTab");
		tabJSON.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
		tabJSON.setString("url", "http://resort2015.vendor.example/social_media");
		AbstractTab tab = AbstractTab.createTab(tabJSON.getD());
		if (tab == null) 
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		}
		else
		{
		    tab.startActivity(this);
		}
	}
	
	public void uiStayImageButton_onClick(ImageButton _button)
	{
		this.goListings(Translations.translate("Sleep", "lHISleep"), "Sleep", "HIListingsTab");
	}
	
	/**
	 * The locale language goes into the URL path, so language "fr" gives a path ending in
	 * "/fr/weather/".
	 */
	public void uiWeatherImageButton_onClick(ImageButton _button)
	{
		ItemJSON tabJSON = new ItemJSON();
		tabJSON.setString("id", "HIWebTab");
		tabJSON.setString("title", Translations.translate("Weather", "lHIWeather"));
		tabJSON.setString("url", "http://resort2014.vendor.example/" + DAB.localeLanguage() + "/weather/");
		AbstractTab tab = AbstractTab.createTab(tabJSON.getD());
		if (tab == null) 
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		}
		else
		{
		    tab.startActivity(this);
		}
	}
	
	public void uiWhatsOnImageButton_onClick(ImageButton _button)
	{
		this.goListings(Translations.translate("What's On", "lHIWhatsOn"), "What's On", "HIWhatsOnTab");
	}
	
	/**
	 * Opens a fixed video through the vnd.youtube URI scheme.
	 */
	public void uiVirtualRealityImageButton_onClick(ImageButton _button)
	{
		String id = "lTA9cLJ0J9U";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd." + "youtube" + ":" + id));
		try 
		{
	        startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			String title = Translations.translate("YouTube Required", "lHIYouTubeRequired");
			String message = Translations.translate("The YouTube App must be installed to use this feature. Please install from your App Store.", "lHIYouTubeRequiredPleaseInstall");
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			AlertDialog dialog = alert.create();
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			});
			dialog.show();
			return;
		}
	}
	
	/**
	 * Adapter that returns the ImageButton stored at each position as that cell's view and ignores
	 * the recycled cell. getItem always returns null and every id is 0.
	 */
	public class GridAdapter extends BaseAdapter
	{
		public List<ImageButton> buttons;
	
		public GridAdapter()
		{
			this.buttons = new ArrayList<ImageButton>();
		}
		
		@Override
		public int getCount() 
		{
			return buttons.size();
		}
  
		@Override
		public Object getItem(int _position) 
		{
			return null;
		}
	 
		@Override
		public long getItemId(int _position) 
		{
			return 0;
		}
	 
		@Override
		public View getView(int _position, View _cell, ViewGroup _parent) 
		{
			return buttons.get(_position);
		}
	}
	
	/**
	 * Computes the screen diagonal in inches from pixels and dpi, and counts 6.5 inches or more as
	 * a tablet. For example, 1080 by 1920 pixels at 420 dpi gives 2.57 by 4.57 inches, a diagonal
	 * of about 5.24, so the result is false.
	 */
	private boolean isTablet()
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    float yInches= dm.heightPixels/dm.ydpi;
	    float xInches= dm.widthPixels/dm.xdpi;
	    double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
	    if (diagonalInches>=6.5)
	    {
	        return true;
	    }
	    else
	    {
	        return false;
	    }
	}
}
