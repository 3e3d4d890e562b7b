/*
 * Runs the home screen: a grid of image buttons, each leading to one named tab. onCreate picks a
 * layout by screen size, then runs the base class, binds and hooks up the views, loads each
 * button's image, builds the drawer and restores saved state, in that order. Each uiX_onClick
 * handler passes a fixed tab title to FKHelper.goToTab. onResume checks for updates and shows any
 * pending push message, and onPostDatabaseReady reloads the button images once data is ready.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

@SuppressWarnings(value = "unused")
public class ActivityFKHome extends AbstractActivityFKDrawerBasic {
    public static String TAB_ID             = "FKMainTab";

    /**
     * Set in onCreate from App.instanceApp.configureDrawer and then configured, with data before
     * UI.
     */
    public AppDrawer appDrawer;

    //auto-maintained UI holders
    public View uiHomeView;
    /**
     * _configureUI reads these buttons, so it is called only after UIHelper.bindViews in onCreate.
     */
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageButton   uiStay;
    public ImageButton   uiDiveSnorkel;
    public ImageButton   uiFish;
    public ImageButton   uiEatDrink;
    public ImageButton   uiArtsCulture;
    public ImageButton   uiTours;
    public ImageButton   uiWhichKeyIsForMe;
    public ImageButton   uiWebcams;
    public ImageButton   ui360Video;
    public ImageButton   uiLetsGetSocial;
    public ImageButton   uiNews;
    public ImageButton   uiEvents;
    public ImageButton   uiGreenTravel;
    public ImageButton   uiHangLikeALocal;
    public ImageButton   uiWeather;
    public ImageButton   uiGettingHere;
    public ImageButton   uiWhatsNearby;
    public ImageButton   uiCoupons;
    public ImageButton   uiFavorites;
    public ImageButton   uiFeedback;
    public ImageButton   uiLobsterSeason;

    //////////////////////////////////////////////////////////
    ////////////// flow
    //////////////////////////////////////////////////////////
	@Override
    public void onCreate(Bundle _bundle) {
		//default config
		DAB.createIfNeeded(this);
		// Called first so that later calls into DAB, such as analyticsTrackGeneral here and
		// DAB.instance.recheckForUpdates in onResume, find it in place.
		DABLL.createIfNeeded(this);

		// Small screens get the 320 layout, while tablets and all other screens get the 414
		// layout, so the tablet branch gives the same result as the default one.
		if (FKHelper.isSmall(this)) {
			setContentView(R.layout.fk_home_wrapper_320);
		} else if (FKHelper.isTablet(this)) {
			setContentView(R.layout.fk_home_wrapper_414);
		} else {
			setContentView(R.layout.fk_home_wrapper_414);
		}

		//for ActivityDrawerBasic
        super.onCreate(_bundle);

        // Given the launch intent right after the base class is created and before any view is
        // bound or configured.
        AbstractTab.commonActivityIntentSetup(this, getIntent());

        //standard setup
        UIHelper.bindViews(this);
        // The hookups follow bindViews. The public uiX_onClick(ImageButton) handlers below are
        // named after their uiX fields, which fits them to the image-button hookup.
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// _configureUI runs here and again in onPostDatabaseReady. Each run reloads all 21 button
		// images, so it must stay safe to repeat.
		_configureData();
        _configureUI();

		// The drawer is built after this screen's own UI is configured.
		appDrawer = App.instanceApp.configureDrawer(this);
        appDrawer.configureData();
        appDrawer.configureUI();

		// Restoring comes after binding and configuration, so configuration cannot overwrite the
		// restored values.
		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		// Paired with PostHelper.onDestroy in onDestroy.
		PostHelper.onCreate(this);

        DAB.analyticsTrackGeneral("Home");
    }

	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
		// Runs on every resume, not only on first creation, and relies on DAB.instance having been
		// created in onCreate.
		DAB.instance.recheckForUpdates();

		// Push messages are shown from three places: on resume, after the database is ready, and
		// in onPostPushMessage with the intent that carried the message.
		MyFirebaseMessagingService.displayPushMessage(this);
	}

    @Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
    	// Only a hint to the runtime. PostHelper.onDestroy runs after super.onDestroy.
    	System.gc();
		super.onDestroy();

		PostHelper.onDestroy(this);
    }
    
	@Override
    protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		// The framework saves its state first, and then this screen's own state is added to the
		// same bundle.
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

    //////////////////////////////////////////////////////////
    ////////////// configure again after recreate
    //////////////////////////////////////////////////////////
    @Override
    public void recreateThisActivity() {
    }
    
    //////////////////////////////////////////////////////////
    ////////////// configure UI
    //////////////////////////////////////////////////////////
    protected void _configureUI() {
		// File names are passed exactly, extension included. Most images are .jpg, but the What's
		// Nearby, Coupons, Favorites and Feedback images are .png.
		FKHelper.load_image_button(uiStay, "stay.jpg");
		FKHelper.load_image_button(uiDiveSnorkel, "dive-snorkel.jpg");
		FKHelper.load_image_button(uiFish, "fish.jpg");
		FKHelper.load_image_button(uiEatDrink, "eat-drink.jpg");
		FKHelper.load_image_button(uiArtsCulture, "arts-culture.jpg");
		FKHelper.load_image_button(uiTours, "driving-tours.jpg");
		FKHelper.load_image_button(uiWhichKeyIsForMe, "which-key-is-for-me.jpg");
		FKHelper.load_image_button(uiWebcams, "webcams.jpg");
		FKHelper.load_image_button(ui360Video, "360-video.jpg");
		FKHelper.load_image_button(uiLetsGetSocial, "lets-get-social.jpg");
		FKHelper.load_image_button(uiNews, "news.jpg");
		FKHelper.load_image_button(uiEvents, "events.jpg");
		FKHelper.load_image_button(uiGreenTravel, "green-travel.jpg");
		FKHelper.load_image_button(uiHangLikeALocal, "hang-like-a-local.jpg");
		FKHelper.load_image_button(uiWeather, "weather.jpg");
		FKHelper.load_image_button(uiGettingHere, "getting-here.jpg");
		FKHelper.load_image_button(uiWhatsNearby, "whats-nearby.png");
		FKHelper.load_image_button(uiCoupons, "coupons.png");
		FKHelper.load_image_button(uiFavorites, "favorites.png");
		FKHelper.load_image_button(uiFeedback, "feedback.png");
		FKHelper.load_image_button(uiLobsterSeason, "lobster-season.jpg");

	}

    //////////////////////////////////////////////////////////
    ////////////// configure data after data available
    //////////////////////////////////////////////////////////
	@Override
    public void onPostDatabaseReady(Intent _intent) {
		// The base class handles database readiness before the images are reloaded.
		super.onPostDatabaseReady(_intent);
    	//configure fully
        _configureUI();

		//pop up special msgs
		MyFirebaseMessagingService.displayPushMessage(this);
    }

	protected void _configureData() {

	}

	/**
	 * Unlike the onResume path, this variant passes along the intent that delivered the message.
	 */
	public void onPostPushMessage(Intent _intent){
		MyFirebaseMessagingService.displayPushMessage(this, _intent);
	}

    //////////////////////////////////////////////////////////
    ////////////// private helpers
    //////////////////////////////////////////////////////////
	private void goListings(String _title, String _theme, String _tab) {
		// Builds a tab description from id, title and theme keys. For example, goListings("News",
		// "News", "FKMainTab") yields id "FKMainTab" and title and theme "News".
		ItemJSON x = new ItemJSON();
		x.setString("id", _tab);
		x.setString("title", _title);
		x.setString("theme", _theme);


		AbstractTab tab = AbstractTab.createTab(x.getD());
		// If createTab cannot build a tab, the user sees a toast and nothing is started.
		if (tab == null) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		} else {
			tab.startActivity(this);
		}
	}


    //////////////////////////////////////////////////////////
    ////////////// view on* click 
    //////////////////////////////////////////////////////////
    public void uiStay_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiStay_onClick", "called");
		// Tab titles are passed word for word, punctuation included, as in "Dive + Snorkel" and
		// "Which Key is for me?".
		FKHelper.goToTab(this, "Stay");
	}
    public void uiDiveSnorkel_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiDiveSnorkel_onClick", "called");
		FKHelper.goToTab(this, "Dive + Snorkel");
	}
    public void uiFish_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiFish_onClick", "called");
		FKHelper.goToTab(this, "Fish");
	}
    public void uiEatDrink_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiEatDrink_onClick", "called");
		FKHelper.goToTab(this, "Eat + Drink");
	}
    public void uiArtsCulture_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiArtsCulture_onClick", "called");
		FKHelper.goToTab(this, "Arts + Culture");
	}
    public void uiTours_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiTours_onClick", "called");
		// The title differs from the field name here: uiTours opens "Driving Tours".
		FKHelper.goToTab(this, "Driving Tours");
	}
    public void uiWhichKeyIsForMe_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiWhichKeyIsForMe_onClick", "called");
		FKHelper.goToTab(this, "Which Key is for me?");
	}
    public void uiWebcams_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiWebcams_onClick", "called");
		FKHelper.goToTab(this, "Webcams");
	}
    public void ui360Video_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "ui360Video_onClick", "called");
		// The title contains a degree sign, so the source file encoding must keep that character
		// intact.
		FKHelper.goToTab(this, "360° Video");
	}
    public void uiLetsGetSocial_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiLetsGetSocial_onClick", "called");
		FKHelper.goToTab(this, "Let's Get Social");
	}
    public void uiNews_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiNews_onClick", "called");
		FKHelper.goToTab(this, "News");
	}
    public void uiEvents_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiEvents_onClick", "called");
		FKHelper.goToTab(this, "Events");
	}
    public void uiGreenTravel_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiGreenTravel_onClick", "called");
		FKHelper.goToTab(this, "Green Travel");
	}
    public void uiHangLikeALocal_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiHangLikeALocal_onClick", "called");
		FKHelper.goToTab(this, "Hang Like a Local");
	}
    public void uiWeather_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiWeather_onClick", "called");
		FKHelper.goToTab(this, "Weather");
	}
    public void uiGettingHere_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiGettingHere_onClick", "called");
		FKHelper.goToTab(this, "Getting Here");
	}
    public void uiWhatsNearby_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiWhatsNearby_onClick", "called");
		FKHelper.goToTab(this, "What's Nearby");
	}
    public void uiCoupons_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiCoupons_onClick", "called");
		FKHelper.goToTab(this, "Coupons");
	}
    public void uiFavorites_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiFavorites_onClick", "called");
		// uiFavorites opens the tab titled "My Favorites", not "Favorites".
		FKHelper.goToTab(this, "My Favorites");
	}
    public void uiFeedback_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiFeedback_onClick", "called");
		// uiFeedback opens the tab titled "Send us feedback".
		FKHelper.goToTab(this, "Send us feedback");
	}
    public void uiLobsterSeason_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiLobsterSeason_onClick", "called");
		// uiLobsterSeason opens the tab titled "Keys Lobster Season".
		FKHelper.goToTab(this, "Keys Lobster Season");
	}

}
