/*
 * Holds the app-wide configuration parsed from the raw JSON resource and answers typed questions
 * about it: colors, text styles, URIs, tab definitions, the default map box, feature flags and
 * augmented-reality settings. The constructor parses the resource, passes it to setD and registers
 * the first successfully built instance in instanceApp, which the static checks, the destination
 * tests and setupBackgroundView all read, so an App must be constructed before any of them is
 * called. Colors are resolved lazily and cached in static fields, falling back through secondary
 * keys to fixed defaults. The destination ID selects per-destination behavior such as alternating
 * list row colors, the publication feed and ad URLs, and which drawer class configureDrawer
 * builds.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvito.clients.FKDrawer;
import com.syvito.common.AbstractApp;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

import java.io.InputStream;

public class App extends AbstractApp
{
    // marker for "color not yet computed / not configured"
    private static final int UNKNOWN_COLOR = 2023751679;

    /**
     * Static caches shared by every App instance; each is filled on the first call to its getter
     * and then kept for the life of the process. A lookup whose result equals UNKNOWN_COLOR leaves
     * its cache unset, so that key is read again on the next call.
     */
    private static int backgroundColor = UNKNOWN_COLOR;
    private static int textColor = UNKNOWN_COLOR;
    private static int titleColor = UNKNOWN_COLOR;
    private static int summaryColor = UNKNOWN_COLOR;
    private static int distanceColor = UNKNOWN_COLOR;

    /**
     * Cache pair for getListBackgroundDrawable; lbdComputed flips to true only once DAB.instance
     * reports it is unpacked.
     */
    private static Drawable lbdDrawable;
    private static boolean lbdComputed;

    public static final String DESTINATION_NSHAWAII = "nshawaii";
    public static final String DESTINATION_NTHAWAII = "nthawaii";
    public static final String DESTINATION_EMERALDCOAST = "emeraldcoast";
    public static final String DESTINATION_CAPEBRETONARTISAN = "capebretonartisan";
    public static final String DESTINATION_SASKATCHEWAN = "saskatchewan";

    /**
     * Accepts either of the two Hawaii destination IDs. Reads the registered instanceApp, so it
     * throws a NullPointerException if no App has been constructed yet.
     */
    public static boolean isDestination_nshawaii() {
        return StringHelper.isSame(instanceApp.getDestinationID(), App.DESTINATION_NSHAWAII) || StringHelper.isSame(instanceApp.getDestinationID(), App.DESTINATION_NTHAWAII);
    }

    public static boolean isDestination_emeraldcoast() {
        return StringHelper.isSame(instanceApp.getDestinationID(), App.DESTINATION_EMERALDCOAST);
    }

    public static boolean isDestination_capebretonartisan() {
        return StringHelper.isSame(instanceApp.getDestinationID(), App.DESTINATION_CAPEBRETONARTISAN);
    }

    public static App instanceApp;

    public App(Context _context)
    {
        // If the raw resource cannot be parsed into a JSONObject, the constructor returns before
        // the registration below, leaving instanceApp as it was.
        Resources resources = _context.getResources();
        InputStream is = resources.openRawResource(R.raw.app);
        JSONObject appd = DABIO.loadJSONObjectFromInputStream(is);
        if (appd == null) {
            System.err.println("App.App: appd is null -- THINGS IS WRONG");
            return;
        }
        else {
            setD(appd);
        }

        // Only the first App becomes instanceApp; a later one keeps its own data, but static
        // callers never see it.
        if (instanceApp != null) {
            System.err.println("AbstractApp: serious error - bundle has already been created");
        }
        else {
            instanceApp = this;
        }
    }

    /**
     * Resolution order is droid.backgroundColor, then chromed.backgroundBottomColor, then opaque
     * black, so after the first call a real color is returned unless a configured value equals the
     * marker.
     */
    public int getBackgroundColor() {
        if (backgroundColor == UNKNOWN_COLOR) {
            backgroundColor = getColorWithKey("droid.backgroundColor", UNKNOWN_COLOR);
            if (backgroundColor == UNKNOWN_COLOR) {
                backgroundColor = getColorWithKey("chromed.backgroundBottomColor", Color.BLACK);
            }
        }
        return backgroundColor;
    }

    public Drawable getListBackgroundDrawable() {

        // lbdDrawable is returned as it stands; the flag is only set once DAB.instance is unpacked
        // and stays set afterwards.
        if (!lbdComputed && DAB.instance.isUnpacked()) {
            lbdComputed = true;
        }
        return lbdDrawable;
    }

    public void customizeListView(int _position, View _view, ViewGroup _parent) {
        // Only the battlefords2015 destination recolors rows, alternating the entries of colors by
        // position: rows 0, 2 and 4 get the first color, rows 1 and 3 the second.
        if (isBF()) {
            _view.setBackgroundColor(colors[_position % colors.length]);
        }
    }

    public int getTextColor() {
        if (textColor == UNKNOWN_COLOR) {
            // Text defaults to white; the title, summary and distance getters below fall back to
            // this value when their own keys are absent.
            textColor = getColorWithKey("droid.textColor", Color.WHITE);
        }
        return textColor;
    }

    public int getTitleColor() {
        if (titleColor == UNKNOWN_COLOR) {
            titleColor = getColorWithKey("droid.titleColor", getTextColor());
        }
        return titleColor;
    }

    public int getSummaryColor() {
        if (summaryColor == UNKNOWN_COLOR) {
            summaryColor = getColorWithKey("droid.summaryColor", getTextColor());
        }
        return summaryColor;
    }

    public int getDistanceColor() {
        if (distanceColor == UNKNOWN_COLOR) {
            distanceColor = getColorWithKey("droid.distanceColor", getTextColor());
        }
        return distanceColor;
    }

    /**
     * Reads an array of components in the 0 to 1 range and scales each by 255 with truncation:
     * [1.0, 0.5, 0.0] gives opaque red 255, green 127, blue 0. With four or more entries the
     * fourth is alpha, with 1.0 passed as its fallback, and any further entries are ignored. A
     * missing key or fewer than three entries yields _default.
     */
    public int getColorWithKey(String _key, int _default)
    {
        JSONArray rgba = navigateToArray(_key);
        if (rgba == null) { return _default; }
        if (rgba.length() >= 4) {
            int alpha = (int)(255 * ItemJSON.getDouble(rgba, 3, 1.0));
            int red = (int)(255 * ItemJSON.getDouble(rgba, 0, 0.0));
            int green = (int)(255 * ItemJSON.getDouble(rgba, 1, 0.0));
            int blue = (int)(255 * ItemJSON.getDouble(rgba, 2, 0.0));
            return Color.argb(alpha, red, green, blue);
        }
        else if (rgba.length() == 3) {
            int red = (int)(255 * ItemJSON.getDouble(rgba, 0, 0.0));
            int green = (int)(255 * ItemJSON.getDouble(rgba, 1, 0.0));
            int blue = (int)(255 * ItemJSON.getDouble(rgba, 2, 0.0));
            return Color.argb(0xFF, red, green, blue);
        }
        else {
            return _default;
        }
    }

    /**
     * Matches the configured string exactly and case-sensitively against bold, italic and normal;
     * any other text, including the empty-string fallback for a missing key, returns _default.
     */
    public int getTextStyleWithKey(String key, int _default)
    {
        String text = getString(key, "");
        if (text.equals("bold")) {
            return Typeface.BOLD;
        }
        if (text.equals("italic")) {
            return Typeface.ITALIC;
        }
        if (text.equals("normal")) {
            return Typeface.NORMAL;
        }
        return _default;
    }



    /**
     * Any NullPointerException from reading or parsing the configured string becomes a null result
     * instead of propagating.
     */
    public Uri getUriWithKey(String key)
    {
        try {
            return Uri.parse(getString(key, null));
        }
        catch (NullPointerException npe) {
            return null;
        }
    }

    public JSONArray getAppTabs()
    {
        return getJSONArray("app_tabs");
    }

    /**
     * Builds a two-point LLBox from padMapBox when it has exactly four entries, pairing entries 0
     * and 1 into the first LL and entries 2 and 3 into the second, with 0.0 passed as each entry's
     * fallback. A missing key or any other length uses the two fixed points below.
     */
    public LLBox defaultBox()
    {
        LLBox box = new LLBox();
        JSONArray padMapBox = navigateToArray("padMapBox");
        if (padMapBox != null && padMapBox.length() == 4) {
            box.addLL(new LL(ItemJSON.getDouble(padMapBox, 0, 0.0), ItemJSON.getDouble(padMapBox, 1, 0.0)));
            box.addLL(new LL(ItemJSON.getDouble(padMapBox, 2, 0.0), ItemJSON.getDouble(padMapBox, 3, 0.0)));
        }
        else {
            box.addLL(new LL(-20.31662, 148.89153));
            box.addLL(new LL(-20.38776, 149.0292));
        }
        return box;
    }

    public boolean detailActivityAllowRotate()
    {
        // Logs the configured value before returning it; rotation stays allowed unless the key is
        // set to false.
        LogHelper.debug(true, this, "droid.DetailActivity.allowRotate=", getBoolean("droid.DetailActivity.allowRotate", true));
        return getBoolean("droid.DetailActivity.allowRotate", true);
    }

    public boolean detailActivityShowHeader()
    {
        return getBoolean("droid.DetailActivity.showHeader", true);
    }

    public boolean hasSMFacebook()
    {
        return getBoolean("smFacebookEnabled", false);
    }

    public boolean hasSMTwitter()
    {
        return getBoolean("smTwitterEnabled", false);
    }

    public boolean hasSMComment()
    {
        return getBoolean("smCommentEnabled", false);
    }

    /**
     * Returns a new array the same length as the JSON array; an element that cannot be read as a
     * string leaves null in its slot, and a missing key returns the _default array itself.
     */
    public String[] getAsStringArray(String _key, String[] _default)
    {
        JSONArray ja = this.navigateToArray(_key);
        if (ja == null) { return _default; }
        String[] a = new String[ja.length()];
        for (int i = 0; i < ja.length(); i++) {
            try {
                a[i] = ja.getString(i);
            }
            catch (JSONException jse) {
                a[i] = null;
            }
        }
        return a;
    }


    public boolean useMapRoutes()
    {
        return getBoolean("useMapRoutes", false);
    }


    public boolean showIconColumn() {
        return getBoolean("droid.showIconColumn", true);
    }


    public void setupListView(ListView _listView)
    {
        if (_listView == null) { return; }

        // layout, color
        _listView.setCacheColorHint(0x00000000);

        // A one-pixel divider is set only when droid.dividerColor is configured; otherwise the
        // list keeps its existing divider.
        int dividerColor = getColorWithKey("droid.dividerColor", UNKNOWN_COLOR);
        if (dividerColor != UNKNOWN_COLOR) {
            _listView.setDivider(new ColorDrawable(dividerColor));
            _listView.setDividerHeight(1);
        }

        setupBackgroundView(_listView);
    }

    public void setupBackgroundView(View _view)
    {
        if (_view == null) { return; }

        // Prefers droid.listBackgroundColor, then the background color of the registered
        // instanceApp; because that getter falls back to black, the second check normally passes
        // and the view is recolored.
        int backgroundColor = getColorWithKey("droid.listBackgroundColor", UNKNOWN_COLOR);
        if (backgroundColor == UNKNOWN_COLOR) {
            backgroundColor = instanceApp.getBackgroundColor();
        }
        if (backgroundColor != UNKNOWN_COLOR) {
            _view.setBackgroundColor(backgroundColor);
        }

    }




    public boolean isMetric() {
        return getBoolean("useMetric", false);
    }

    /**
     * A missing ANDROID_ID, or one equal to ignoreID regardless of case, counts as an emulator;
     * any other ID returns false.
     */
    public static boolean isEmulator(Context _context) {
        boolean isEmulator = false;
        String ignoreID = "9774D56D682E549C";
        String androidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if ((androidID == null) || (androidID.compareToIgnoreCase(ignoreID) == 0)) {
            isEmulator = true;
        }

        return isEmulator;
    }

    public boolean augmentedRealityEnabled()
    {
        // Both the config flag and isARSupported must hold, so a device that fails the hardware
        // checks never enables AR even when it is configured.
        return ItemJSON.getBoolean(getD(), "augmentedRealityEnabled", false) && isARSupported();
    }

    public boolean sensorSimulatorEnabled()
    {
        return getBoolean("sensorSimulatorEnabled", false);
    }

    /**
     * The AR settings below read the raw configuration through getD, each passing its own fallback
     * value to ItemJSON.
     */
    public double getArRangeMax() {
        return ItemJSON.getDouble(getD(), "arRangeMax", 6400);
    }

    public boolean isArFixInclincation() {
        return ItemJSON.getBoolean(getD(), "arFixInclination", false);
    }

    public double getArFixInclinationAngle() {
        return ItemJSON.getDouble(getD(), "arFixInclinationAngle", -90);
    }

    public boolean showCompass() {
        return ItemJSON.getBoolean(getD(), "arShowCompass", false);
    }

    public boolean showInclination() {
        return ItemJSON.getBoolean(getD(), "arShowInclination", false);
    }

    public double getArSlewFactor() {
        return ItemJSON.getDouble(getD(), "arSlewFactor", 11);
    }

    public boolean getArFixViewInclination() {
        return ItemJSON.getBoolean(getD(), "arFixViewInclination", false);
    }

    public double getArFixViewInclinationValue() {
        return ItemJSON.getDouble(getD(), "arFixViewInclinationValue", 3);
    }

    public double getArDeclination() {
        return ItemJSON.getDouble(getD(), "arDeclination", 70);
    }

    /**
     * Checks run in order: an unknown location returns false first; an emulator then returns true
     * without any hardware test; otherwise camera, location and compass features must all be
     * present. Any exception is logged and reported as unsupported.
     */
    public static boolean isARSupported() {
        try {
            if (!DABLL.instance.isLocationKnown()) {
                return false;
            }

            if (App.isEmulator(DAB.context)) {
                return true;
            }

            PackageManager manager = DAB.context.getPackageManager();
            return manager.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                    manager.hasSystemFeature(PackageManager.FEATURE_LOCATION) &&
                    manager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        }
        catch (Exception x) {
            LogHelper.error(true, App.class, "highly unexpected exception", "x=",x);
            return false;
        }
    }

    // PORTRAIT | LANDSCAPE
    public static String orientation()
    {
        // Every orientation other than landscape, including undefined or square, is reported as
        // PORTRAIT.
        int orientation = DAB.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "LANDSCAPE";
        }
        else {
            return "PORTRAIT";
        }
    }

    public JSONObject getTabByTitle(String _title)
    {
        return getTabByTitleId(_title, null);
    }

    /**
     * Scans app_tabs in order and returns the first enabled tab, with enabled assumed true when
     * absent, whose title and id both match; a null argument skips that test, so passing both as
     * null returns the first enabled tab. No tab list, no match or a malformed entry gives null.
     */
    public JSONObject getTabByTitleId(String _title, String _id)
    {
        try {
            JSONArray appTabs = getAppTabs();
            if (appTabs == null) {
                LogHelper.error(true, this, "NO APP TABS?");
                return null;
            }

            for (int i=0; i < appTabs.length(); i++) {
                JSONObject appTab = appTabs.getJSONObject(i);
                boolean enabled = ItemJSON.getBoolean(appTab, "enabled", true);
                if (!enabled) { continue; }
                if (_title != null && !StringHelper.isSame(ItemJSON.getString(appTab, "title", null), _title)) {
                    continue;
                }
                if (_id != null && !StringHelper.isSame(ItemJSON.getString(appTab, "id", null), _id)) {
                    continue;
                }
                return appTab;
            }
        }
        catch (JSONException x) {
            // EMPTY
        }
        return null;
    }

    public boolean isBF() {
        // The destination checks below compare the registered instanceApp's ID, not this object's,
        // against fixed IDs; isRT accepts any one of three IDs.
        return StringHelper.isSame(instanceApp.getDestinationID(), "battlefords2015");
    }

    public boolean isRT() {
        return StringHelper.isSame(instanceApp.getDestinationID(), "centralcounties") ||
                StringHelper.isSame(instanceApp.getDestinationID(), "centralcountieswinter") ||
                StringHelper.isSame(instanceApp.getDestinationID(), "centralcounties2018");
    }

    public boolean isHI() {
        return StringHelper.isSame(instanceApp.getDestinationID(), "norvetro2015");
    }

    public boolean isHIE() {
        return StringHelper.isSame(instanceApp.getDestinationID(), "hie");
    }

    public boolean isFK() {
        return StringHelper.isSame(instanceApp.getDestinationID(), "floridakeys");
    }

    public boolean isPS() {
        return StringHelper.isSame(instanceApp.getDestinationID(), "palmsprings2019");
    }

    public enum CCDestination {
        Unknown,
        CCReflector,
        CCTelegram,
        CCAdvance,
        CCKeyNews
    }

    public CCDestination ccDestination()
    {
        String did = instanceApp.getDestinationID();
        if (StringHelper.isSame(did, "ccreflector")) {
            return CCDestination.CCReflector;
        }
        else if (StringHelper.isSame(did, "ccadvance")) {
            return CCDestination.CCAdvance;
        }
        else if (StringHelper.isSame(did, "cctelegram")) {
            return CCDestination.CCTelegram;
        }
        else if (StringHelper.isSame(did, "cckeynews")) {
            return CCDestination.CCKeyNews;
        }
        return CCDestination.Unknown;
    }

    /**
     * This and the per-publication lookups below switch on ccDestination and return null for
     * Unknown, so callers must handle null for every non-CC destination.
     */
    public String ccCode()
    {
        switch (ccDestination()) {
            case CCReflector:
                return "gdr";
            case CCTelegram:
                return "rmt";
            case CCAdvance:
                return "eda";
            case CCKeyNews:
                return "keys";
            default:
                return null;
        }
    }

    public boolean isCC() {
        return ccDestination() != CCDestination.Unknown;
    }

    public boolean isKeys() {
        return ccDestination() == CCDestination.CCKeyNews;
    }

    public String articleFeedURL()
    {
        switch (ccDestination()) {
            case CCReflector:
                return "http://www.news-one.example/appfeed";
            case CCTelegram:
                return "http://www.news-two.example/appfeed";
            case CCAdvance:
                return "http://www.news-three.example/appfeed";
            case CCKeyNews:
                return "http://NEWS-FOUR.EXAMPLE/kn.atom";
            default:
                return null;
        }
    }

    public String breakingFeedURL()
    {
        switch (ccDestination()) {
            case CCReflector:
                return "http://www.news-one.example/appfeed?sect=bn";
            case CCTelegram:
                return "http://www.news-two.example/appfeed?sect=bn";
            case CCAdvance:
                return "http://www.news-three.example/appfeed?sect=bn";
            case CCKeyNews:
                return "http://NEWS-FOUR.EXAMPLE/knbn.atom";
            default:
                return null;
        }
    }

    /**
     * All four publications post to the same news-tip endpoint, differing only in the pub
     * parameter; CCKeyNews sends kwc here rather than the code returned by ccCode.
     */
    public String submitNewsURL()
    {
        switch (ccDestination()) {
            case CCReflector:
                return "http://dev.news-one.example/app/newstip.php?pub=gdr";
            case CCTelegram:
                return "http://dev.news-one.example/app/newstip.php?pub=rmt";
            case CCAdvance:
                return "http://dev.news-one.example/app/newstip.php?pub=eda";
            case CCKeyNews:
                return "http://dev.news-one.example/app/newstip.php?pub=kwc";
            default:
                return null;
        }
    }

    public String ccAdURL()
    {
        switch (ccDestination()) {
            case CCReflector:
                return "http://site-one.platform.example/css/site-one/Splash1136.png";
            case CCTelegram:
                return "http://site-two.platform.example/css/site-two/Splash1136.png";
            case CCAdvance:
                return "http://site-three.platform.example/css/site-three/Splash1136.png";
            case CCKeyNews:
                return "http://news-five.example/app/kn-app-splash.png";
            default:
                return null;
        }
    }


    /**
     * The floridakeys destination gets FKDrawer; every other destination gets the base AppDrawer.
     */
    public AppDrawer configureDrawer(Activity _activity)
    {
        if (isFK()) {
            return new FKDrawer(_activity);
        }
        else {
            return new AppDrawer(_activity);
        }
    }

    /**
     * Row colors for customizeListView, picked by position modulo their count.
     */
    private int[] colors =
    {
              Color.argb(0xFF, 0x0A, 0xA7, 0xF8),
            Color.argb(0xFF, 0x10, 0x72, 0xC5),
    };
}
