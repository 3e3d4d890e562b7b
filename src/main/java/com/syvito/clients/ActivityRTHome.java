/*
 * Builds the home screen: a banner image, three logo buttons that open fixed web pages in the
 * browser, and three story panels, each with a title, subtitle, summary and go button. onCreate
 * creates the shared database helpers, inflates the layout, and binds views and handlers through
 * UIHelper; the handlers follow the "<field>_onClick" naming pattern. _configureUI loads images
 * from the "media" store and fills each panel from the tab JSON found by its story title. It runs
 * again from onPostDatabaseReady. Go buttons pass through goTab, which refuses to act until the
 * database reports ready, and logo buttons pass through goExternalWeb.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

/*
 * Sets up and configures the home screen.
 */

public class ActivityRTHome extends AbstractProviderActivity {

    public static String TAB_ID = "RTHomeTab";

    /**
     * Each story title is both the text shown on its panel and the key passed to
     * App.getTabByTitle, so changing one of these strings changes which tab the panel and its go
     * button find.
     */
    public static String THEME_YRK = "York Story";
    public static String THEME_DHM = "Durham Story";
    public static String THEME_HOH = "Headwaters Story";

    public static String REGION_YRK = "York";
    public static String REGION_DUR = "Durham";
    public static String REGION_HOH = "Humber Headwaters";

    // views bound by UIHelper.bindViews
    public ImageView uiBannerImageView;
    /**
     * Each story's Title, Subtitle, Summary and Go fields are passed together to one
     * _configureTour call.
     */
    public Button uiDHMGoButton;
    public TextView uiDHMSubtitleTextView;
    public TextView uiDHMSummaryTextView;
    public TextView uiDHMTitleTextView;
    public Button uiHOHGoButton;
    public TextView uiHOHSubtitleTextView;
    public TextView uiHOHSummaryTextView;
    public TextView uiHOHTitleTextView;
    /**
     * Logo images are filled in _configureUI, and taps reach the matching
     * uiLogo…ImageButton_onClick methods.
     */
    public ImageButton uiLogoCCTImageButton;
    public ImageButton uiLogoOntarioImageButton;
    public ImageButton uiLogoYDHImageButton;
    public Button uiYRKGoButton;
    public TextView uiYRKSubtitleTextView;
    public TextView uiYRKSummaryTextView;
    public TextView uiYRKTitleTextView;

    @Override
    public void onCreate(Bundle _bundle) {
        // The database singletons must exist before anything reads DAB.instance or DAB.context,
        // which both _configureUI and the click handlers do.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        // The layout is set before UIHelper.bindViews so the binding finds the views to assign to
        // the ui… fields.
        setContentView(R.layout.rt_activity_home);

        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this, getIntent());

        UIHelper.bindViews              (this);
        UIHelper.hookupButtons          (this);
        UIHelper.hookupImageButtons     (this);
        UIHelper.hookupListViews(this);

        // This is the first fill attempt. If an image or tab is not available yet, each step logs
        // and leaves its view as the layout defined it, and onPostDatabaseReady repeats the whole
        // pass.
        _configureUI();

        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        // Paired with PostHelper.onDestroy in onDestroy.
        PostHelper.onCreate(this);

        DAB.analyticsTrackGeneral("Home");
    }

    @Override protected void onPause() {

        LogHelper.debug(true, this, "onPause", "called");

        super.onPause();
    }

    @Override protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");

        super.onResume();
    }

    @Override protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        System.gc();

        super.onDestroy();

        // Matches the PostHelper.onCreate call made in onCreate.
        PostHelper.onDestroy(this);
    }

    @Override protected void onSaveInstanceState(Bundle _bundle) {

        // The same bundle is handed back to UIBundleHelper.restoreActivityStateFromBundle in
        // onCreate.
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);

        super.onSaveInstanceState(_bundle);
    }

    // ------------------------------------------------------------------------
    // UI
    // ------------------------------------------------------------------------

    protected void _load_image(ImageView _view, String name) {
        // Fetches the named bitmap from the "media" store and shows it scaled to fit. A null view,
        // a null name or a missing file each log an error and return, leaving the view's current
        // drawable in place.
        if (_view == null) {
            LogHelper.error(true, this, "load_image: no view", "name=", name);
            return;
        }
        if (name == null) {
            LogHelper.error(true, this, "load_image: no name", "name=", name);
            return;
        }

        Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media", name);
        if (bitmap == null) {
            LogHelper.error(true, this, "load_image: file not found", "name=", name);
            return;
        }

        // The bitmap is wrapped with the app's Resources so the drawable takes the display
        // density.
        _view.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Follows the same steps as _load_image, applied to an ImageButton.
     */
    protected void _load_image_button(ImageButton _view, String name) {
        if (_view == null) {
            LogHelper.error(true, this, "load_image: no view", "name=", name);
            return;
        }
        if (name == null) {
            LogHelper.error(true, this, "load_image: no name", "name=", name);
            return;
        }

        Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media", name);
        if (bitmap == null) {
            LogHelper.error(true, this, "load_image: file not found", "name=", name);
            return;
        }

        _view.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    // ------------------------------------------------------------------------
    // UI data-configuring

    protected void _configureUI() {

        // These file names are keys into the "media" store that DAB loads from.
        _load_image                 (uiBannerImageView,     "logo-tt.png");
        _load_image_button          (uiLogoOntarioImageButton,"logo-ontario@3x.png");
        _load_image_button          (uiLogoYDHImageButton,    "logo-ydh@3x.png"    );
        _load_image_button          (uiLogoCCTImageButton,    "logo-cct@3x.png"    );

        _configureTour(THEME_YRK, uiYRKTitleTextView, uiYRKSubtitleTextView, uiYRKSummaryTextView, uiYRKGoButton);
        _configureTour(THEME_DHM, uiDHMTitleTextView, uiDHMSubtitleTextView, uiDHMSummaryTextView, uiDHMGoButton);
        _configureTour(THEME_HOH, uiHOHTitleTextView, uiHOHSubtitleTextView, uiHOHSummaryTextView, uiHOHGoButton);
    }

    /**
     * Looks up the tab JSON by story title. If no tab matches, it logs and returns before touching
     * any of the four views. When a tab is found, the title view gets _title itself, not a JSON
     * value. Subtitle, summary and button text are applied only when the JSON value is non-empty
     * and the view is not null; otherwise the view keeps its earlier text. For example, a tab with
     * no "summary" key leaves the summary view as the layout set it. A font is created from assets
     * on every call.
     */
    public void _configureTour(String _title, TextView _titleTextView, TextView _subtitleTextView, TextView _summaryTextView, Button _goButton) {

        JSONObject tab = App.instanceApp.getTabByTitle(_title);
        if (tab == null) {
            LogHelper.error(true, this, "tab was not found", "_title=", _title);
            return;
        }

        if (_titleTextView != null) {
            _titleTextView.setTypeface(Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansCond-500.otf"));
            _titleTextView.setText(_title);
        }

        // The null default makes a missing key fail the isNotEmpty check, just as an empty value
        // does.
        String subtitle = ItemJSON.getString(tab, "subtitle", null);
        if (StringHelper.isNotEmpty(subtitle)) {
            if (_subtitleTextView != null) {
                _subtitleTextView.setTypeface(Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansDisplay-Light.otf"));
                _subtitleTextView.setText(subtitle);
            }
        }

        String summary = ItemJSON.getString(tab, "summary", null);
        if (StringHelper.isNotEmpty(summary)) {
            if (_summaryTextView != null) {
                _summaryTextView.setTypeface(Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansDisplay-Light.otf"));
                _summaryTextView.setText(summary);
            }
        }

        String button = ItemJSON.getString(tab, "button", null);
        if (StringHelper.isNotEmpty(button)) {
            if (_goButton != null) {
                _goButton.setTypeface(Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansDisplay-Light.otf"));
                _goButton.setText(button);
            }
        }
    }

    // ------------------------------------------------------------------------
    // update

    public void onPostDatabaseReady(Intent _intent) {

        // Re-running _configureUI here fills the images and story texts that could not be loaded
        // in onCreate.
        LogHelper.debug(true, this, "onPostDatabaseReady", "called");

        _configureUI();
    }

    // ------------------------------------------------------------------------
    // UI callbacks - buttons, radios, checkboxes, etc

    private void goTab(String _title, String _theme, String _tab) {
        // The readiness check comes before any tab lookup, so a tap during loading only shows a
        // toast asking the user to retry.
        if (!DAB.instance.isReady()) {
            UIHelper.showMinorIssueToast(this, "Loading database \u2026 try again in a second");
            return;
        }

        JSONObject tab = App.instanceApp.getTabByTitle(_title);
        // If no tab was found, or createTab cannot build one, this shows a toast instead of
        // navigating.
        AbstractTab abstractTab = AbstractTab.createTab(tab);
        if (abstractTab == null) {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
            return;
        }

        // The tab object decides which activity to launch, using this activity as the starting
        // context.
        abstractTab.startActivity(this);
    }

    private void goExternalWeb(String _url) {
        // A null URL is logged and ignored.
        if (_url == null) {
            LogHelper.error(true, null, "goExternalWeb", "unexpected _url=null");
            return;
        }

        // If no installed app can handle ACTION_VIEW for the URI, startActivity throws; the
        // exception is caught and shown as an internal-issue toast.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(_url));
            startActivity(browserIntent);
        } catch (Exception e) {
            UIHelper.showInternalIssueToast(this, e.toString());
        }
    }

    public void uiYRKGoButton_onClick(Button _button) {

        LogHelper.debug(true, this, "uiYRKGoButton_onClick");

        // The theme title is the key goTab uses to find the tab for this story.
        goTab(THEME_YRK, THEME_YRK, "ThemesNamedTab");
    }

    public void uiDHMGoButton_onClick(Button _button) {

        LogHelper.debug(true, this, "uiDHMGoButton_onClick");

        goTab(THEME_DHM, THEME_DHM, "ThemesNamedTab");
    }

    public void uiHOHGoButton_onClick(Button _button) {

        LogHelper.debug(true, this, "uiHOHGoButton_onClick");

        goTab(THEME_HOH, THEME_HOH, "ThemesNamedTab");
    }

    /**
     * The three logo handlers each open a fixed external page through goExternalWeb.
     */
    public void uiLogoOntarioImageButton_onClick(ImageButton _button) {

        LogHelper.debug(true, this, "uiLogoOntarioInfoImageButton_onClick");

        goExternalWeb("https://www.ontariotravel.net/en/home");
    }

    public void uiLogoYDHImageButton_onClick(ImageButton _button) {

        LogHelper.debug(true, this, "uiLogoYDHInfoImageButton_onClick");

        goExternalWeb("https://tourism-partner-one.example/");
    }

    public void uiLogoCCTImageButton_onClick(ImageButton _button) {

        LogHelper.debug(true, this, "uiLogoCCTInfoImageButton_onClick");

        goExternalWeb("http://tourism-partner-two.example/");
    }
}
