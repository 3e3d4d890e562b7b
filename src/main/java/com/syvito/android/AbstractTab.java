/*
 * Models the app's menu tabs, each built from a JSON tab spec. createTab maps the spec's id to a
 * concrete subclass and fills the matching static shortcut field, and every tab built by the
 * constructor joins the static allTabs list. That list is walked to reset all tabs and to find
 * which tab can show a given location. Each tab keeps its selected theme, the theme stack, any
 * subthemes and a lazily built location list. Static navigate-to state is set by setNavigateToTab
 * or setNavigateToLocation, read through the getters and reset by clearNavigateToTab. Two nested
 * adapters reshape Location items into list summaries.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIHome;
import com.syvito.clients.TabCBARegions;
import com.syvito.clients.TabCCFeed;
import com.syvito.clients.TabCCHTML;
import com.syvito.clients.TabCCLogin;
import com.syvito.clients.TabCCSettings;
import com.syvito.clients.TabCCSubmit;
import com.syvito.clients.TabFKHome;
import com.syvito.clients.TabFKNews;
import com.syvito.clients.TabFKRegions;
import com.syvito.clients.TabFKSocialMedia;
import com.syvito.clients.TabFKTours;
import com.syvito.clients.TabHIAnnouncements;
import com.syvito.clients.TabHIBus;
import com.syvito.clients.TabHIDetail;
import com.syvito.clients.TabHIEAnnouncements;
import com.syvito.clients.TabHIEHome;
import com.syvito.clients.TabHIEJobs;
import com.syvito.clients.TabHIEWhatsOn;
import com.syvito.clients.TabHIFavourites;
import com.syvito.clients.TabHIFeedback;
import com.syvito.clients.TabHIFerry;
import com.syvito.clients.TabHIHome;
import com.syvito.clients.TabHIListings;
import com.syvito.clients.TabHIMainOptions;
import com.syvito.clients.TabHIMainSocialMedia;
import com.syvito.clients.TabHIMainTransportation;
import com.syvito.clients.TabHIMap;
import com.syvito.clients.TabHIRate;
import com.syvito.clients.TabHISearch;
import com.syvito.clients.TabHISpecialOffers;
import com.syvito.clients.TabHIWeb;
import com.syvito.clients.TabHIWhatsOn;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Representation of a tab / top-list / left-menu.
 * <p/>
 * Abstract base class for the tabs that populate the app's
 * menu structure.
 */
public abstract class AbstractTab extends ItemJSON {

    /**
     * Shortcuts to well-known tabs, assigned only inside createTab when a matching id is seen.
     * They stay null if the spec never has that id, and a later spec with the same id replaces the
     * earlier one.
     */
    public static TabWelcome tabWelcome = null;
    public static TabRegions tabRegions = null;
    public static TabEvents tabEvents = null;
    public static TabThemes tabThemes = null;
    public static TabCoupons tabCoupons = null;
    public static TabSearch tabSearch = null;
    public static TabSettings tabSettings = null;
    public static TabFavorites tabFavorites = null;
    public static TabNearby tabNearby = null;
    public static TabNearbyLocation tabNearbyLocation = null;
    public static TabShare tabShare = null;

    // Section headers for event lists, keyed by location GUID
    protected static HashMap<String, String> headerd = null;
    /**
     * Storage for all the tab objects created.
     */
    private static ArrayList<AbstractTab> allTabs = new ArrayList<AbstractTab>();
    /**
     * Keys for extras passed in launch intents; of these, this class itself reads only IKEY_TITLE,
     * in commonActivityIntentSetup.
     */
    public static final String IKEY_INDEX = "AbstractTab.index";
    public static final String IKEY_GUID = "AbstractTab.guid";
    public static final String IKEY_SUMMARY = "AbstractTab.summary";
    public static final String IKEY_PATH = "AbstractTab.path";
    public static final String IKEY_PUSH = "AbstractTab.push";
    public static final String IKEY_IS_WHITE = "AbstractTab.is_white";
    public static final String IKEY_IS_SEARCH = "AbstractTab.is_search";
    public static final String IKEY_URL = "AbstractTab.url";
    public static final String IKEY_TITLE = "AbstractTab.title";
    /**
     * Set only by makeCurrentTab and never cleared here, so it holds the last tab made current.
     */
    private static AbstractTab currentTab = null;

    /**
     * Tab (and optional location) that the app should navigate to next.
     */
    private static AbstractTab navigateToTab = null;
    /**
     * Set together with navigateToTab, or on its own by handleGoToTab, which changes only the
     * location and leaves the target tab as it was.
     */
    private static Location navigateToTabLocation = null;

    /**
     * Cache for getLocations, filled on first use from _getLocations and set to null by
     * _clearLocations, by a real theme change in setTheme and by the resets.
     */
    private List<Location> locations;
    /**
     * Theme whose locations this tab lists; _getLocations reads it, and setTheme is the path that
     * also drops the cached locations.
     */
    protected Theme theme;

    /**
     * Selected location and CBA region are plain holders; the resets null location but leave
     * cbaRegion untouched.
     */
    protected Location location;
    protected Location cbaRegion;
    /**
     * When non-null, getThemes returns these subthemes instead of the root themes; setThemeDetails
     * fills it with a copy of the caller's list.
     */
    private ArrayList<Theme> currentThemes = null;
    /**
     * Breadcrumb of themes for the drop-down, rebuilt by setThemeDetails as the given stack
     * followed by the current theme.
     */
    private ArrayList<Theme> currentThemeStack = null;

    /**
     * Drawable resource used when there is no icon image; getIconBitmap treats any value below
     * zero as no icon.
     */
    public int iconID;
    /**
     * Only set when the droid.ActivityTopList.iconClient flag is on, otherwise stays null and the
     * resource icon is used.
     */
    public String iconImage;

    /**
     * Built during field initialisation, so App.instance must already exist when any tab is
     * constructed; itemAdapterFactory ignores the destination id and always yields an
     * ItemAdapterForTab.
     */
    private AbstractItemAdapter locationsListItemAdpater = AbstractTab.itemAdapterFactory(App.instance.getDestinationID());

    /**
     * Turns a Location into an ItemGeneric whose summary holds several lines chosen by location
     * type, each joined by a newline.
     */
    protected static class ItemAdapterForTab implements AbstractItemAdapter {
        @Override
        public AbstractItem adaptItem(AbstractItem _item) {
            // Items that are not locations pass through unchanged.
            if (!(_item instanceof Location)) return _item;
            ItemGeneric ii = new ItemGeneric(_item);
            Location l = (Location) _item;
            List<String> parts = new ArrayList<String>();

            // The summary is cut to 120 characters at a word break and its newlines turned into
            // spaces, so it fills exactly one line of the joined result.
            ii.summary = StringHelper.truncateAtWord(l.getSummary(), 120);
            ii.summary = ii.summary.replace('\n', ' ');

            // For an event with days set, the first line reads like "Gig (formatted days)",
            // followed by the long address and the summary; with no days the event info stands
            // alone.
            if (l.isEvent()) {
                String dates = l.getEventDays();
                if (StringHelper.isNotEmpty(dates))
                    parts.add(l.getEventInfo() + " (" + DateHelper.formatIsodays(dates, true) + ")");
                else
                    parts.add(l.getEventInfo());
                parts.add(l.getAddressLong());
                parts.add(ii.summary);
            }
            else if (StringHelper.isSame(l.ltype(), "listing")) {
                // Listings and coupons marked inaccurate leave out the address, so only the
                // summary line remains.
                if (!l.isInaccurate()) parts.add(l.getAddressLong());
                parts.add(ii.summary);
            }
            else if (StringHelper.isSame(l.ltype(), "coupon")) {
                if (!l.isInaccurate()) parts.add(l.getAddressLong());
                parts.add(ii.summary);
            }
            // For any other location type no parts are added, so the summary becomes whatever join
            // gives for an empty list, not the truncated text.
            ii.summary = StringHelper.join(parts, "\n");
            return ii;
        }
    }

    /**
     * Wraps each item in an anonymous ItemGeneric whose overrides run at read time, so section
     * headers come from whatever headerd holds when the list is drawn, not when the item is
     * adapted.
     */
    protected static class ItemAdapterForEventsTab implements AbstractItemAdapter {
        @Override
        public AbstractItem adaptItem(final AbstractItem _item) {
            return new ItemGeneric(_item) {
                @Override
                public String getString(String k, String v) {
                    if (!(_item instanceof Location)) return super.getString(k, v);
                    // Only the "_sectionHeader" key is intercepted. For an event the result comes
                    // straight from headerd, so events that are not first on their date get null
                    // rather than the superclass value.
                    if (!StringHelper.isSame(k, "_sectionHeader")) return super.getString(k, v);
                    Location l = (Location) _item;
                    if (!l.isEvent()) return super.getString(k, v);
                    if (headerd == null) return super.getString(k, v);
                    return headerd.get(l.getGUID());
                }
                @Override
                public String getSummary() {
                    // The event summary is not truncated; it puts the event info, with days if
                    // any, on one line and the full summary on the next.
                    if (!(_item instanceof Location)) return _item.getSummary();
                    Location l = (Location) _item;
                    String dates = l.getEventDays();
                    if (StringHelper.isNotEmpty(dates))
                        return l.getEventInfo() + " (" + DateHelper.formatIsodays(dates, true) + ")\n" + l.getSummary();
                    else
                        return l.getEventInfo() + "\n" + l.getSummary();
                }
            };
        }
    }

    /**
     * @param _tabd info
     * @param _iconID If no image then show this resource
     */
    public AbstractTab(JSONObject _tabd, int _iconID) {
        // The JSON is handed to ItemJSON first, then the icon fields are set from it.
        super(_tabd);
        this.iconID = _iconID;
        // With client icons enabled, image_path is preferred and iconImage is the fallback when it
        // is empty.
        if (App.instanceApp.getBoolean("droid.ActivityTopList.iconClient", false)) {
            iconImage = ItemJSON.getString(_tabd, "image_path", null);
            if (StringHelper.isEmpty(iconImage))
                iconImage = ItemJSON.getString(_tabd, "iconImage", null);
        }
        // Tabs are never removed from allTabs, so every tab ever built, including both tabs made
        // from one NearbyLocationTab spec, takes part in resets and navigation lookup.
        allTabs.add(this);
    }

    /**
     * Clears all per-tab navigation state except cbaRegion and the icon fields.
     */
    private void _resetTab() {
        currentThemes = null;
        currentThemeStack = null;
        locations = null;
        theme = null;
        location = null;
    }

    /**
     * Called on one tab but resets every registered tab, this one included.
     */
    private void _resetAllTabs() {
        for (AbstractTab t: allTabs)
            t._resetTab();
    }

    /**
     * Factory method to produce a Tab instance from a
     * TabSpec (JSONObject)
     *
     * @param _tabd fields to populate tab with
     * @return a tab instance
     */
    public static AbstractTab createTab(JSONObject _tabd) {
        // The id picks the subclass. The first matching test wins, so the order of the tests below
        // decides which tab an id produces.
        String json_id = ItemJSON.getString(_tabd, "id", null);
        // A platform prefix is stripped, so "Android-EventsTab" is handled the same as
        // "EventsTab".
        if (StringHelper.startsWith(json_id, "Android-"))
            json_id = json_id.substring("Android-".length());
        // Where a shortcut exists, the new tab is assigned to its static field and returned in one
        // step.
        if (StringHelper.isSame("WelcomeTab", json_id))
            return tabWelcome = new TabWelcome(_tabd);
        if (StringHelper.isSame("ThemesListingTab", json_id))
            return tabThemes = new TabThemes(_tabd);
        if (StringHelper.isSame("ThemesTourTab", json_id))
            return new TabTours(_tabd);
        if (StringHelper.isSame("ThemesRegionTab", json_id))
            return tabRegions = new TabRegions(_tabd);
        if (StringHelper.isSame("ThemesCouponTab", json_id))
            return tabCoupons = new TabCoupons(_tabd);
        if (StringHelper.isSame("ThemesCouponsTab", json_id))
            return tabCoupons = new TabCoupons(_tabd);
        if (StringHelper.isSame("MobileTab", json_id))
            return new TabMobile(_tabd);
        if (StringHelper.isSame("ThemesNamedTab", json_id))
            return new TabNamed(_tabd);
        if (StringHelper.isSame("HTMLTab", json_id))
            return new TabHTML(_tabd);
        // A Twitter spec becomes an HTML tab. The spec is changed in place to carry a mobile
        // Twitter URL built from userid. An empty userid or a JSONException yields null and no
        // tab.
        if (StringHelper.isSame("TwitterTab", json_id)) {
            try {
                String username = _tabd.getString("userid");
                if (StringHelper.isNotEmpty(username)) {
                    _tabd.put("url", "https://mobile.twitter.com/" + username);
                    return new TabHTML(_tabd);
                }
            } catch (JSONException e) {
                LogHelper.error(true, null, "unexpected exception creating twitter page", e);
            }
            return null;
        }
        if (StringHelper.isSame("YouTubeTab", json_id)) {
            return new TabYouTube(_tabd);
        }
        if (StringHelper.isSame("VideosTab", json_id))
            return new TabVideos(_tabd);
        if (StringHelper.isSame("EventsTab", json_id))
            return tabEvents = new TabEvents(_tabd);
        if (StringHelper.isSame("ThemesEventsTab", json_id))
            return tabEvents = new TabEvents(_tabd);
        // One spec yields two tabs, both registered in allTabs; only TabNearby is returned, while
        // TabNearbyLocation is reachable through its shortcut.
        if (StringHelper.isSame("NearbyLocationTab", json_id)) {
            tabNearbyLocation = new TabNearbyLocation(_tabd);
            tabNearby = new TabNearby(_tabd);
            return tabNearby;
        }
        if (StringHelper.isSame("WelcomeTab", json_id))
            return new TabWelcome(_tabd);
        if (StringHelper.isSame("SMCommentTab", json_id))
            return tabShare = new TabShare(_tabd);
        if (StringHelper.isSame("SettingsTab", json_id))
            return tabSettings = new TabSettings(_tabd);
        if (StringHelper.isSame("SearchTab", json_id))
            return tabSearch = new TabSearch(_tabd);
        if (StringHelper.isSame("FavoritesLocationTab", json_id))
            return tabFavorites = new TabFavorites(_tabd);
        if (StringHelper.isSame(TabCBARegions.TAB_ID, json_id))
            return new TabCBARegions(_tabd);
        if (StringHelper.isSame("PlaylistTab", json_id))
            return new TabPlaylist(_tabd);
        if (StringHelper.isSame("PhoneTab", json_id))
            return new TabPhone(_tabd);
        if (StringHelper.isSame("EMailTab", json_id))
            return new TabEMail(_tabd);
        if (StringHelper.isSame("FeedTab", json_id))
            return new TabFeed(_tabd);
        if (StringHelper.isSame("CCHTML", json_id))
            return new TabCCHTML(_tabd);
        if (StringHelper.isSame("CCSettings", json_id))
            return new TabCCSettings(_tabd);
        if (StringHelper.isSame("CCSubmit", json_id)) {
            // The group is written into the spec before construction so the submit tab's
            // constructor sees "Submit".
            ItemJSON.setString(_tabd, "group", "Submit");
            return new TabCCSubmit(_tabd);
        }
        if (StringHelper.isSame("CCLogin", json_id))
            return new TabCCLogin(_tabd);
        if (StringHelper.isSame("CCFeed", json_id))
            return new TabCCFeed(_tabd);
        if (StringHelper.isSame("HIAnnouncementsTab", json_id))
            return new TabHIAnnouncements(_tabd);
        if (StringHelper.isSame("HIEAnnouncementsTab", json_id))
            return new TabHIEAnnouncements(_tabd);
        if (StringHelper.isSame("HIBusTab", json_id))
            return new TabHIBus(_tabd);
        if (StringHelper.isSame("HIFerryTab", json_id))
            return new TabHIFerry(_tabd);
        if (StringHelper.isSame("HISpecialOffersTab", json_id))
            return new TabHISpecialOffers(_tabd);
        if (StringHelper.isSame("HIEWhatsOnTab", json_id))
            return new TabHIEWhatsOn(_tabd);
        if (StringHelper.isSame("HIEJobsTab", json_id))
            return new TabHIEJobs(_tabd);
        if (StringHelper.isSame("HIWhatsOnTab", json_id))
            return new TabHIWhatsOn(_tabd);
        if (StringHelper.isSame("HIListingsTab", json_id))
            return new TabHIListings(_tabd);
        if (StringHelper.isSame("HIFavouritesTab", json_id)) {
            LogHelper.debug(true, null, "AAA.1");
            return new TabHIFavourites(_tabd);
        }
        if (StringHelper.isSame("HIWebTab", json_id))
            return new TabHIWeb(_tabd);
        if (StringHelper.isSame("HIDetailTab", json_id))
            return new TabHIDetail(_tabd);
        if (StringHelper.isSame("HIMainTransportationTab", json_id))
            return new TabHIMainTransportation(_tabd);
        if (StringHelper.isSame("HIMainSocialMediaTab", json_id))
            return new TabHIMainSocialMedia(_tabd);
        if (StringHelper.isSame("HIMainOptionsTab", json_id))
            return new TabHIMainOptions(_tabd);
        if (StringHelper.isSame("HISearchTab", json_id))
            return new TabHISearch(_tabd);
        if (StringHelper.isSame("HIMapTab", json_id))
            return new TabHIMap(_tabd);
        if (StringHelper.isSame("HIRateTab", json_id))
            return new TabHIRate(_tabd);
        if (StringHelper.isSame("HIFeedbackTab", json_id))
            return new TabHIFeedback(_tabd);
        if (StringHelper.isSame(ActivityHIHome.TAB_ID, json_id))
            return new TabHIHome(_tabd);
        if (StringHelper.isSame(ActivityHIEHome.TAB_ID, json_id))
            return new TabHIEHome(_tabd);
        if (StringHelper.isSame("FKSocialMediaTab", json_id))
            return new TabFKSocialMedia(_tabd);
        if (StringHelper.isSame("FKRegionTab", json_id))
            return new TabFKRegions(_tabd);
        if (StringHelper.isSame("FKToursTab", json_id))
            return new TabFKTours(_tabd);
        if (StringHelper.isSame("FKNewsTab", json_id))
            return new TabFKNews(_tabd);
        if (StringHelper.isSame("FKHomeTab", json_id))
            return new TabFKHome(_tabd);
        if (StringHelper.isSame(TabFKEvents.TAB_ID, json_id))
            return new TabFKEvents(_tabd);

        // An unknown id is logged and null returned, so callers must skip null tabs.
        LogHelper.debug(false, "unused tab", "id=", json_id, "title=", ItemJSON.getString(_tabd, "id", null));
        return null;
    }

    /**
     * Dropping the cached list makes the next getLocations rebuild it from the current theme.
     */
    public void makeCurrentTab() {
        currentTab = this;
        _clearLocations();
    }

    public static AbstractTab getCurrentTab() {
        return currentTab;
    }

    public void handleGoToTab() {
        handleGoToTab(null);
    }

    /**
     * Clears this tab's state, then resets every tab, which also nulls location fields. It stores
     * the given location as the pending navigation target, or null to clear it, without touching
     * navigateToTab.
     */
    public void handleGoToTab(Location _nextLocation) {
        currentThemes = null;
        currentThemeStack = null;
        locations = null;
        theme = null;
        _resetAllTabs();
        LogHelper.debug(false, this, "handleGoToTab", "_nextLocation=", _nextLocation);
        AbstractTab.navigateToTabLocation = _nextLocation;
    }

    /**
     * Sets only the target tab; any pending location stays in place.
     */
    public static void setNavigateToTab(AbstractTab _tab) {
        navigateToTab = _tab;
    }

    public static void setNavigateToTab(AbstractTab _tab, Location _location) {
        navigateToTab = _tab;
        navigateToTabLocation = _location;
    }

    /**
     * Looks the GUID up in the LocationManager; an unknown GUID gives null, which the overload
     * below logs and ignores.
     */
    public static void setNavigateToLocation(String _locationGUID) {
        setNavigateToLocation(LocationManager.instance().findLocationWithGUID(_locationGUID));
    }

    /**
     * Picks the first tab, in creation order, whose isNavigationSupportedForLocation returns true.
     * The base returns false, so only overriding subclasses can claim a location. When none does,
     * the error is logged and the navigation state is left unchanged.
     */
    public static void setNavigateToLocation(Location _location) {
        if (_location == null) {
            LogHelper.error(AbstractTab.class, "setNavigateToLocation: _location not found / is NULL");
            return;
        }
        for (AbstractTab t: allTabs) {
            if (!t.isNavigationSupportedForLocation(_location)) continue;
            navigateToTab = t;
            navigateToTabLocation = _location;
            return;
        }
        LogHelper.error(AbstractTab.class, "setNavigateToLocation: location.LTYPE not found. location=" + _location);
    }

    public static AbstractTab getNavigateToTab() {
        return navigateToTab;
    }

    public static Location getNavigateToTabLocation() {
        return navigateToTabLocation;
    }

    /**
     * Checks the tab only; a pending location without a tab still counts as nothing to navigate
     * to.
     */
    public static boolean hasNavigateToTab() {
        return navigateToTab != null;
    }

    /**
     * Clears tab and location together so a stale location is not applied to a later target.
     */
    public static void clearNavigateToTab() {
        navigateToTab = null;
        navigateToTabLocation = null;
    }


    public static AbstractItemAdapter itemAdapterFactory(final String _destinationID) {
        return new ItemAdapterForTab();
    }

    /**
     * default item adaptor for a tab, can overide in subclasses
     *
     * @return item adapter
     */
    public AbstractItemAdapter getLocationsListItemAdpater() {
        return this.locationsListItemAdpater;
    }

    public void setLocationsListItemAdpater(AbstractItemAdapter _locationsListItemAdpater) {
        this.locationsListItemAdpater = _locationsListItemAdpater;
    }

    /**
     * List of clickable themes.
     * Subclass can override to handle something different.
     *
     * @return list of themes
     */
    public List<Theme> getThemes() {
        // Returns the subthemes from setThemeDetails when present, otherwise the root themes. The
        // base root themes are null, so callers may get null.
        List<Theme> rc = this.currentThemes;
        if (rc == null) rc = this._getRootThemes();
        return rc;
    }

    /**
     * Sorts the theme's locations by event start in place and drops expired ones. It also rebuilds
     * the static headerd map, shared by all tabs and replaced on every call. For starts A and B on
     * one day and C the next, only A and C get headers. Dates are compared by their formatted
     * text, so starts that format alike share one header.
     */
    protected List<Location> getLocationsForEventTheme(Theme _eventTheme) {

        _eventTheme.orderLocationsByEventStart();
        ArrayList<Location> rc = new ArrayList<Location>(); // NOTE: Filter out expired locations
        String lastDate = null;
        headerd = new HashMap<String, String>();

        for (Location m : _eventTheme.getLocations()) {

            if (!m.isExpired()) {
                String ls = m.getEventStartFormatted();
                if (!StringHelper.isSame(ls, lastDate)) { // new
                    headerd.put(m.getGUID(), ls);
                    lastDate = ls;
                }
                rc.add(m);
            }
        }
        return rc;
    }

    /**
     * Default handle for finding list of locations, can override in subclasses.
     *
     * @return a list of locations to show in tab
     */
    public List<Location> getLocations() {
        // If _getLocations returns null the cache stays null, so each call retries and hands back
        // a new empty list rather than null.
        if (locations == null) locations = _getLocations();
        List<Location> rc = locations;
        if (rc == null) {
            LogHelper.debug(true, this, "getLocations: SANITY ERROR: this.locations == null");
            LogHelper.debug(true, this, "getLocations: Applying Bandaid");
            rc = new ArrayList<Location>();
        }
        return rc;
    }

    protected void _clearLocations() {
        locations = null;
    }

    /**
     * Re-sorts the theme's locations on every rebuild and returns the theme's own list, not a copy
     * made here; with no theme it returns null.
     */
    protected List<Location> _getLocations() {
        Theme t = this.getTheme();
        LogHelper.debug(false, this, "_getLocations", "theme=", t, "themeStack=", currentThemeStack);
        if (t == null) {
            LogHelper.debug(true, this, "_getLocations: SANITY ERROR: this.theme == null");
            return null;
        }
        t.orderLocations();
        return t.getLocations();
    }

    /**
     * Subclass can override to supply the root themes.
     *
     * @return themes
     */
    protected List<Theme> _getRootThemes() {
        // Subclass overrides
        return null;
    }

    /**
     * Default capability flags; subclasses override them to change how callers treat the tab.
     */
    public boolean needsDB() {
        return true;
    }

    public boolean isOK() {
        return true;
    }

    public boolean isSearch() {
        return false;
    }

    public boolean isTour() {
        return false;
    }

    /**
     * @return textual message to display if no items to show in the tab
     */
    public String getNoResultsMessage() {
        // Shown when the tab has no items to list; subclasses can supply their own text.
        return "No Results";
    }

    public Theme getTheme() {
        return this.theme;
    }

    /**
     * List of themes used to make drop down list.
     *
     * @return themes
     */
    public List<Theme> getThemeStack() {
        return this.currentThemeStack;
    }

    /**
     * Compares by identity, so setting the same theme keeps the cached locations. A real change
     * drops the cache and records the new theme's GUID as the hint, or null when the theme is
     * cleared.
     */
    public void setTheme(Theme _theme) {
        if (_theme != this.theme) {
            this.theme = _theme;
            _clearLocations();
            if (_theme != null)
                Theme.setHintThemeGUID(_theme.getGUID());
            else
                Theme.setHintThemeGUID(null);
        }
    }

    /**
     * Copies the caller's lists so later changes to them do not reach this tab. A null subtheme
     * list leaves currentThemes as it was. The stack becomes the given stack plus the theme: stack
     * [Root] with theme Food gives [Root, Food].
     */
    public void setThemeDetails(Theme _theme, List<Theme> _themeStack, List<Theme> _themes) {
        LogHelper.debug(true, this, "setThemeDetails", "_theme=", _theme,
                "_stack=", _themeStack, "_subthemes=", _themes);
        this.setTheme(_theme);
        if (_themes != null) {
            currentThemes = new ArrayList<Theme>();
            currentThemes.addAll(_themes);
        } else {
            currentThemeStack = null;
        }
        currentThemeStack = new ArrayList<Theme>();
        if (_themeStack != null)
            currentThemeStack.addAll(_themeStack);
        if (_theme != null)
            currentThemeStack.add(_theme);

    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location _location) {
        location = _location;
    }

    public Location getCBARegion() {
        return cbaRegion;
    }
    /**
     * @param cBARegion location for selected CBA region
     */
    public void setCBARegion(Location cBARegion) {
        this.cbaRegion = cBARegion;
    }

    /**
     * Base tabs claim no locations; setNavigateToLocation relies on overrides to route a location
     * to a tab.
     */
    public boolean isNavigationSupportedForLocation(Location _l) {
        return false;
    }

    /**
     * A tab carries no content, distance, coordinates or summary of its own, so these item
     * accessors return null.
     */
    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getDistanceToUserAsString() {
        return null;
    }

    @Override
    public LL getLL() {
        return null;
    }

    @Override
    public String getSummary() {
        return null;
    }

    /**
     * A remote icon image takes priority and is loaded at most droid.ActivityTopList.iconWidth
     * wide, or -1 when that is unset. Otherwise a non-negative resource id is decoded, and with
     * neither the result is null.
     */
    @Override
    public Object getIconBitmap() {
        Object rc = null;

        if (this.iconImage != null) {
            // Limit size when creating cache images.
            AbstractDAB.LoadImageParamaters imps = new AbstractDAB.LoadImageParamaters();
            imps.maxWidth = App.instanceApp.getInt("droid.ActivityTopList.iconWidth", -1);
            rc = DAB.instance.loadImage(this.iconImage, imps);
        } else if (this.iconID > -1)
            rc = BitmapFactory.decodeResource(DAB.context.getResources(), this.iconID);

        return rc;

    }

    public boolean showUrlAsContent() {
        return false;
    }

    /**
     * Falls back to the activity's own intent when none is given. A non-empty title extra becomes
     * the title with two leading spaces; otherwise the title is left alone.
     */
    public static void commonActivityIntentSetup(Activity _a, Intent _intent) {
        if (_intent == null)
            _intent = _a.getIntent();
        String htitle = _intent.getStringExtra(AbstractTab.IKEY_TITLE);
        if (StringHelper.isNotEmpty(htitle))
            _a.setTitle("  " + htitle);
    }

    /**
     * Each concrete tab opens its own screen from the given launching activity.
     */
    abstract public void startActivity(Activity _launchingActivity);


}
