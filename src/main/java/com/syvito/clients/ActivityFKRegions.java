/*
 * Shows five region buttons for the current tab's theme. A tap resolves two themes by title
 * through ThemeManager, the tab's "theme" string and the region name, and asks the theme for its
 * subthemes under the pair. When exactly one subtheme comes back, it goes down one level. The
 * resulting theme, chain and subthemes are stored on the current tab. A list of locations opens
 * when no subthemes remain, and a theme picker opens otherwise.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsList;
import com.syvito.android.ActivityThemesList;
import com.syvito.android.App;
import com.syvito.android.AppDrawer;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManager;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings(value = "unused")
public class ActivityFKRegions extends AbstractActivityFKDrawerBasic {

    public AppDrawer appDrawer;

    //auto-maintained UI holders
    public View uiRegionsView;
    public TextView uiNavTitle;
    public View uiNavView;
    /**
     * A plain ImageView, so it is loaded with loadImageView rather than load_image_button.
     */
    public ImageView   uiLogo;
    public ImageButton   uiKeyWest;
    public ImageButton   uiLowerKeys;
    public ImageButton   uiMarathon;
    public ImageButton   uiIslamorada;
    public ImageButton   uiKeyLargo;

    //////////////////////////////////////////////////////////
    ////////////// flow
    //////////////////////////////////////////////////////////
	@Override
    public void onCreate(Bundle _bundle) {
		//default config
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		if (FKHelper.isSmall(this)) {
			setContentView(R.layout.fk_regions_wrapper_320);
		} else if (FKHelper.isTablet(this)) {
			// The tablet branch loads the same 414 layout as the default branch.
			setContentView(R.layout.fk_regions_wrapper_414);
		} else {
			setContentView(R.layout.fk_regions_wrapper_414);
		}

		//for ActivityDrawerBasic
        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        //standard setup
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		_configureData();
        _configureUI();

		appDrawer = App.instanceApp.configureDrawer(this);
        appDrawer.configureData();
        appDrawer.configureUI();

        // The nav title is taken from the current tab, the same tab _goRegion reads later.
        UIHelper.setNavTitle(this, uiNavTitle, AbstractTab.getCurrentTab());


		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);

		PostHelper.onCreate(this);

        DAB.analyticsTrackGeneral("Regions");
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
		DAB.instance.recheckForUpdates();
	}

    @Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
    	System.gc();
		super.onDestroy();

		PostHelper.onDestroy(this);
    }
    
	@Override
    protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this, _bundle);
	}

    //////////////////////////////////////////////////////////
    ////////////// configure data and UI
    //////////////////////////////////////////////////////////
    protected void _configureData() {
	}

    protected void _configureUI() {
		// Each file name is loaded exactly as written, with its .jpg extension.
		FKHelper.loadImageView(uiLogo, "where-in-the-keys.jpg");
		FKHelper.load_image_button(uiKeyWest, "key-west.jpg");
		FKHelper.load_image_button(uiLowerKeys, "lower-keys.jpg");
		FKHelper.load_image_button(uiMarathon, "marathon.jpg");
		FKHelper.load_image_button(uiIslamorada, "islamorada.jpg");
		FKHelper.load_image_button(uiKeyLargo, "key-largo.jpg");
    }
    
    //////////////////////////////////////////////////////////
    ////////////// view on* click 
    //////////////////////////////////////////////////////////
    public void uiKeyWest_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiKeyWest_onClick", "called");
		// Region titles must match ThemeManager theme titles. uiLowerKeys, for instance, looks up
		// "The Lower Keys".
		_goRegion("Key West");
	}
    public void uiLowerKeys_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiLowerKeys_onClick", "called");
		_goRegion("The Lower Keys");
	}
    public void uiMarathon_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiMarathon_onClick", "called");
		_goRegion("Marathon");
	}
    public void uiIslamorada_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiIslamorada_onClick", "called");
		_goRegion("Islamorada");
	}
    public void uiKeyLargo_onClick(ImageButton _button) {
		LogHelper.debug(true, this, "uiKeyLargo_onClick", "called");
		_goRegion("Key Largo");
	}

    //////////////////////////////////////////////////////////
    ////////////// private helpers
    //////////////////////////////////////////////////////////
	private void _goRegion(String _regionTitle) {
		// Each of the four checks below logs and returns without navigating when a tab, theme
		// title, theme or region is missing.
		AbstractTab currentTab = AbstractTab.getCurrentTab();
		if (currentTab == null) {
			LogHelper.error(true, this, "_goRegion", "no tab");
			return;
		}
		// Reads the tab's "theme" key, the same key goListings sets on the home screen.
		String themeTitle = currentTab.getString("theme", null);
		if (themeTitle == null) {
			LogHelper.error(true, this, "_goRegion", "tab does not have a theme?");
			return;
		}

        Theme theme = ThemeManager.instance().getThemeByTitle(themeTitle);
        if (theme == null) {
            LogHelper.error(true, this, "_goRegion", "not found", "theme=", themeTitle);
            return;
        }
		Theme region = ThemeManager.instance().getThemeByTitle(_regionTitle);
		if (region == null) {
			LogHelper.error(true, this, "_goRegion", "not found", "region=", _regionTitle);
			return;
		}

		LogHelper.debug(true, this, "_goTheme", "regionTitle", _regionTitle, "region=", region, "themeTitle", themeTitle, "theme", theme);


		//build superthemes for the theme and region
		List<Theme> superthemes = new ArrayList<>();
		// Order matters: the region comes first and the theme second. Both are passed together to
		// select the subthemes.
		superthemes.add(region);
		superthemes.add(theme);

		//defaults
		List<Theme> themes = theme.getSubthemesUsingSuperthemes(superthemes);

		// a single subtheme is entered directly
		if (themes.size() == 1) {
			// For example, if Key West gives exactly one subtheme, that subtheme becomes the theme
			// and is appended as a third entry in the chain, and its own subthemes are fetched.
			// The code goes down one level only.
			theme = themes.get(0);
			superthemes.add(theme);
			themes = theme.getSubthemesUsingSuperthemes(superthemes);
		}

		//now set the Theme state
        currentTab = AbstractTab.getCurrentTab();
        // Stores the final theme, its superthemes and its subthemes for the next screen to read.
        currentTab.setThemeDetails(theme, superthemes, themes);

        Intent intent = new Intent();
	    // The title is taken after any descent, so it names the single subtheme when one was
	    // entered.
	    intent.putExtra("AbstractTab.title", theme.getTitle());
        //process themes
        if (themes.size() == 0) {
            //all locations
			intent.setClass(this, ActivityLocationsList.class);
        } else {
            //present theme picker
			intent.setClass(this, ActivityThemesList.class);
        }
        // Starts ActivityLocationsList when no subthemes remain, or ActivityThemesList otherwise.
        startActivity(intent);
	}

}
