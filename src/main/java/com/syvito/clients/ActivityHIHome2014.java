/*
 * Builds the home screen: a grid of image buttons, each with a translated label, that open
 * listings, map, web, bus, transport and what's-on screens, plus a video link. onCreate picks a
 * phone or tablet layout, binds and hooks up the views, fills in labels and the drawer, then
 * restores saved state. Most buttons describe their target screen as an ItemJSON with an "id" and
 * "title", and sometimes a "theme" or "url", and pass it to AbstractTab.createTab. A toast appears
 * if no tab comes back. Database-ready and push-message callbacks refresh the drawer and show
 * pending push messages.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.MyFirebaseMessagingService;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.LLProvider;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityHIHome2014 extends AbstractActivityHIDrawerBasic {

    /**
     * These view fields start null. _configureUI checks each text view for null before setting it,
     * so a layout without one of them just skips that label.
     */
    public View uiHomeView = null;
    public ImageButton uiOpenCloseButton = null;
    public ImageButton uiAudioToursImageButton = null;
    public TextView uiAudioToursTextView = null;
    public ImageButton uiBusImageButton = null;
    public TextView uiBusTextView = null;
    public ImageButton uiWhereAmIImageButton = null;
    public TextView uiWhereAmITextView = null;
    public ImageButton uiFoodAndWineImageButton = null;
    public TextView uiFoodAndWineTextView = null;
    public ImageButton uiGettingAroundImageButton = null;
    public TextView uiGettingAroundTextView = null;
    public ImageButton uiPlayImageButton = null;
    public TextView uiPlayTextView = null;
    public ImageButton uiPointsOfInterestImageButton = null;
    public TextView uiPointsOfInterestTextView = null;
    public ImageButton uiSocialMediaImageButton = null;
    public TextView uiSocialMediaTextView = null;
    public ImageButton uiStayImageButton = null;
    public TextView uiStayTextView = null;
    public ImageButton uiWeatherImageButton = null;
    public TextView uiWeatherTextView = null;
    public ImageButton uiWhatsOnImageButton = null;
    public TextView uiWhatsOnTextView = null;
    public ImageButton uiVirtualRealityImageButton = null;
    public TextView uiVirtualRealityTextView = null;
    public ImageView uiNavIcon = null;
    public TextView uiNavTitle = null;
    public View uiNavView = null;
    public View uiTouchView = null;

    public static String TAB_ID = "HIMainTab";

    @Override
    public void onCreate(Bundle _bundle) {

        // Runs before the layout and super.onCreate, so the DAB calls later in this method, such
        // as the analytics call at the end, come after it.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        // isTablet measures the physical screen diagonal. The _600 layout is for screens of 6.5
        // inches or more and the _320 layout for anything smaller.
        if (isTablet()) {
            this.setContentView(R.layout.hi_wrapper_home2014_600);
        } else {
            this.setContentView(R.layout.hi_wrapper_home2014_320);
        }

        // The base class is called only after setContentView, so anything it does with views works
        // on the layout chosen above.
        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this, this.getIntent());

        // Views are bound and click handlers hooked up before _configureUI and the drawer setup,
        // because those steps read the view fields.
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // Data is configured before UI, for both the home grid and the drawer, so each UI step
        // runs after its data step.
        this._configureData();
        this._configureUI();

        this._configureDrawerData();
        this._configureDrawerUI();

        // Saved state is restored after all the configure steps, so values from a previous
        // instance override the defaults just set.
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);

        HIHelper.setupBackgroundView(this, this.uiHomeView);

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
        // Each resume checks for updates, shows any pending push message and asks for location
        // access again, so a permission denied earlier is asked for once more on return.
        AbstractDAB.recheckForUpdates();
        MyFirebaseMessagingService.displayPushMessage(this);

        LLProvider.requestAccessToLocation(this);
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        // Pairs with PostHelper.onCreate in onCreate and runs after super.onDestroy.
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        // The base class saves its state first; UIBundleHelper then adds this activity's state to
        // the same bundle that onCreate passes to restoreActivityStateFromBundle.
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /**
     * Logs the view tree depth first as "level:index" with each child's ID in hex, and returns at
     * once for a view that is not a ViewGroup. For example, a root with two children, where the
     * second has one child, logs 0:0, then 0:1, then 1:0.
     */
    protected void _dump(View _view, int _level) {
        if (!(_view instanceof ViewGroup)) {
            return;
        }

        ViewGroup temp = (ViewGroup)_view;

        for (int index = 0; index < temp.getChildCount(); index++) {
            View child = temp.getChildAt(index);
            LogHelper.debug(true, this, _level + ":" + index, "child=", child, "ID=", String.format("%x", Integer.valueOf(child.getId())));
            this._dump(child, _level + 1);
        }
    }

    /**
     * Empty hook called from onCreate before _configureUI.
     */
    protected void _configureData() {
    }

    /**
     * Each label is the English text plus a translation key passed to Translations.translate. The
     * "\n" breaks split a label over two or three lines on its tile.
     */
    protected void _configureUI() {

        if (this.uiAudioToursTextView != null) {
            String title = Translations.translate("SELF GUIDED\nTOURS", "lHIHomeSelfGuidedTours");
            this.uiAudioToursTextView.setText(title);
        }

        if (this.uiBusTextView != null) {
            String title = Translations.translate("BUS\nTIMETABLES", "lHIHomeBusTimetables");
            this.uiBusTextView.setText(title);
        }

        if (this.uiWhereAmITextView != null) {
            String title = Translations.translate("WHERE AM I", "lHIHomeWhereAmI");
            this.uiWhereAmITextView.setText(title);
        }

        if (this.uiFoodAndWineTextView != null) {
            String title = Translations.translate("FOOD AND\nWINE", "lHIHomeFoodAndWine");
            this.uiFoodAndWineTextView.setText(title);
        }

        if (this.uiGettingAroundTextView != null) {
            String title = Translations.translate("GETTING\nAROUND", "lHIHomeGettingAround");
            this.uiGettingAroundTextView.setText(title);
        }

        if (this.uiPlayTextView != null) {
            String title = Translations.translate("PLAY", "lHIHomePlay");
            this.uiPlayTextView.setText(title);
        }

        if (this.uiPointsOfInterestTextView != null) {
            String title = Translations.translate("POINTS OF\nINTEREST", "lHIHomePointsOfInterest");
            this.uiPointsOfInterestTextView.setText(title);
        }

        if (this.uiSocialMediaTextView != null) {
            String title = Translations.translate("JOIN THE CONVERSATION\n#SUNNYISLE", "lHIHomeSocialMedia");
            this.uiSocialMediaTextView.setText(title);
        }

        if (this.uiStayTextView != null) {
            String title = Translations.translate("STAY", "lHIHomeStay");
            this.uiStayTextView.setText(title);
        }

        if (this.uiWeatherTextView != null) {
            String title = Translations.translate("WEATHER", "lHIHomeWeather");
            this.uiWeatherTextView.setText(title);
        }

        if (this.uiWhatsOnTextView != null) {
            String title = Translations.translate("WHAT'S ON GUIDE", "lHIHomeWhatsOn");
            this.uiWhatsOnTextView.setText(title);
        }

        if (this.uiVirtualRealityTextView != null) {
            String title = Translations.translate("360- EXPERIENCE\nSUNNY ISLE\nVIRTUAL REALITY TOUR", "lHIHomeVirtualReality");
            this.uiVirtualRealityTextView.setText(title);
        }

    }

    /**
     * Opens the options tab using the same createTab and toast pattern as the other buttons.
     */
    public void uiOpenCloseButton_onClickOLD(ImageButton _button) {
        ItemJSON itemTemp = null;

        itemTemp = new ItemJSON();
        itemTemp.setString("id", "HIMainOptionsTab");
        itemTemp.setString("title", Translations.translate("Options", "lHIOpenClose"));

        AbstractTab tab = AbstractTab.createTab(itemTemp.getD());
        if (tab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            tab.startActivity(this);
        }
    }

    /**
     * Once the database is ready, the drawer list is redrawn, HIDownloadProvider is started and
     * any pending push message is shown. onResume also shows push messages, so both paths reach
     * displayPushMessage.
     */
    @Override
    public void onPostDatabaseReady(Intent _intent) {
        super.onPostDatabaseReady(_intent);
        if (this.drawerListViewAdapter != null) {
            this.drawerListViewAdapter.notifyDataSetChanged();
        }
        HIDownloadProvider.instance().start();
        MyFirebaseMessagingService.displayPushMessage(this);
    }

    /**
     * Shows the push message carried by this intent, unlike the intent-less calls elsewhere in
     * this activity.
     */
    public void onPostPushMessage(Intent _intent) {
        MyFirebaseMessagingService.displayPushMessage(this, _intent);
    }

    /**
     * Builds a tab description from a display title, an untranslated theme and a tab id. Only the
     * themes "Audio Tours" and "Self Guided Tours" add audio_tours = 1, so the audio-tours button
     * (theme "Self Guided Tours") gets the flag and "Food and Wine" does not. Because callers pass
     * the English theme and translate only the title, the theme match does not depend on the
     * locale.
     */
    private void goListings(String title, String theme, String tabid) {
        ItemJSON itemTemp = new ItemJSON();
        itemTemp.setString("id", tabid);
        itemTemp.setString("title", title);
        itemTemp.setString("theme", theme);

        if (StringHelper.isSame(theme, "Audio Tours")) {
            itemTemp.setInt("audio_tours", 1);
        }

        if (StringHelper.isSame(theme, "Self Guided Tours")) {
            itemTemp.setInt("audio_tours", 1);
        }

        AbstractTab tab = AbstractTab.createTab(itemTemp.getD());
        if (tab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            tab.startActivity(this);
        }
    }

    /**
     * The button is named for audio tours but passes the "Self Guided Tours" theme, which is one
     * of the two themes that turn on audio_tours.
     */
    public void uiAudioToursImageButton_onClick(ImageButton _button) {
        this.goListings(Translations.translate("Self Guided Tours", "lHISelfGuidedTour"), "Self Guided Tours", "HIListingsTab");
    }

    /**
     * Goes straight to the map tab with only an id and a title; there is no theme, so goListings
     * is not used.
     */
    public void uiWhereAmIImageButton_onClick(ImageButton _button) {
        ItemJSON itemTemp = new ItemJSON();
        itemTemp.setString("id", "HIMapTab");
        itemTemp.setString("title", Translations.translate("Map", "lHIMap"));

        AbstractTab tab = AbstractTab.createTab(itemTemp.getD());
        if (tab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            tab.startActivity(this);
        }
    }

    /**
     * Uses goListings for its theme handling, but the target is the bus tab rather than the
     * general listings tab.
     */
    public void uiBusImageButton_onClick(ImageButton _button) {
        this.goListings(Translations.translate("Bus Schedule", "lHIBusSchedule"), "Bus Schedule", "HIBusTab");
    }

    public void uiFoodAndWineImageButton_onClick(ImageButton _button) {
        this.goListings(Translations.translate("Food and Wine", "lHIFoodAndWine"), "Food and Wine", "HIListingsTab");
    }

    public void uiGettingAroundImageButton_onClick(ImageButton _button) {
        // The "Getting Around" theme is sent to the transportation tab id, not to HIListingsTab.
        this.goListings(Translations.translate("Getting Around", "lHIGettingAround"), "Getting Around", "HIMainTransportationTab");
    }

    public void uiPlayImageButton_onClick(ImageButton _button) {
        this.goListings(Translations.translate("Play", "lHIPlay"), "Play", "HIListingsTab");
    }

    public void uiPointsOfInterestImageButton_onClick(ImageButton _button) {
        this.goListings(Translations.translate("Points of Interest", "lHIPointsOfInterest"), "Points of Interest", "HIListingsTab");
    }

    /**
     * Opens a web tab with a fixed "url" field instead of a themed listing.
     */
    public void uiSocialMediaImageButton_onClick(ImageButton _button) {
        ItemJSON itemTemp = new ItemJSON();
        itemTemp.setString("id", "HIWebTab");
        itemTemp.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
        itemTemp.setString("url", "http://app2015.example/social_media");

        AbstractTab tab = AbstractTab.createTab(itemTemp.getD());
        if (tab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            tab.startActivity(this);
        }
    }

    public void uiStayImageButton_onClick(ImageButton _button) {
        this.goListings(Translations.translate("Sleep", "lHISleep"), "Sleep", "HIListingsTab");
    }

    public void uiWeatherImageButton_onClick(ImageButton _button) {
        ItemJSON itemTemp = new ItemJSON();
        itemTemp.setString("id", "HIWebTab");
        itemTemp.setString("title", Translations.translate("Weather", "lHIWeather"));
        // The URL gets the current locale language as a path segment, so the weather page follows
        // the device language.
        itemTemp.setString("url", "http://app2014.example/" + DAB.localeLanguage() + "/weather/");

        AbstractTab tab = AbstractTab.createTab(itemTemp.getD());
        if (tab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
        } else {
            tab.startActivity(this);
        }
    }

    public void uiWhatsOnImageButton_onClick(ImageButton _button) {
        // What's On has its own tab id and still passes its theme through goListings.
        this.goListings(Translations.translate("What's On", "lHIWhatsOn"), "What's On", "HIWhatsOnTab");
    }

    /**
     * Opens the video through the vnd.youtube URI scheme. If no installed app handles that scheme,
     * startActivity throws ActivityNotFoundException and a translated alert asks the user to
     * install the app.
     */
    public void uiVirtualRealityImageButton_onClick(ImageButton _button) {
        final String VIDEO_ID = "lTA9cLJ0J9U";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + VIDEO_ID));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            String title = Translations.translate("YouTube Required", "lHIYouTubeRequired");
            String message = Translations.translate("The YouTube App must be installed to use this feature. Please install from your App Store.", "lHIYouTubeRequiredPleaseInstall");
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The OK listener is empty; pressing the button only closes the dialog, as any
            // AlertDialog button does.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // do nothing
                }
            });
            dialog.show();
        }
    }

    /**
     * Divides the pixel counts by the per-axis density to get inches, then takes the diagonal. For
     * 1080x1920 pixels at 420 dpi, x = 2.57 and y = 4.57, so the diagonal is about 5.2 inches and
     * the screen counts as a phone. For 1600x2560 at 320 dpi, x = 5 and y = 8, so the diagonal is
     * about 9.4 inches and it counts as a tablet.
     */
    private boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float yInches= dm.heightPixels/dm.ydpi;
        float xInches= dm.widthPixels/dm.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        if (diagonalInches>=6.5){
            //Tablet
            return true;
        }else{
            //Phone
            return false;
        }
    }

    /**
     * Overridden with an empty body, so a call to recreateThisActivity on this activity does
     * nothing.
     */
    @Override
    public void recreateThisActivity() {
    }
}
