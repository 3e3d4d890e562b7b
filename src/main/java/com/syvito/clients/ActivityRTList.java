/*
 * Shows the current tab's locations as a title-sorted list next to a map that carries one marker
 * per accurately placed location. onCreate reads AbstractTab.getCurrentTab() and builds the list
 * adapter. Each onResume requests the map again, and onMapReady clears it, adds the markers, fits
 * the camera and overlays an optional KML file. A list tap and the "View" button in a marker's
 * dialog both store the chosen location on the current tab with setLocation and then start
 * ActivityRTDetail. That screen therefore depends on this shared tab state being set before it
 * starts.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.android.AbstractITAdapter;
import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.FileInputStream;
import java.util.List;

/*
 * List page.
 */

public class ActivityRTList extends AbstractProviderActivity implements AdapterView.OnItemClickListener, AbstractITAdapter.Delegate, OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Cleared in onDestroy, which is why onPostItemsUpdated checks it for null.
     */
    private ITTAdapter topListAdapter;
    /**
     * This one list backs the list rows, the position lookup in onItemClick and the map markers,
     * so all three follow the title order set in onCreate.
     */
    private List<Location> locations;
    /**
     * Handed to the list adapter through getItemAdapter, the Delegate hook.
     */
    private AbstractItemAdapter locationsListItemAdpater;
    /**
     * Assigned in onMapReady; it stays null until the map first loads.
     */
    public GoogleMap uiGoogleMap;

    // ------------------------------------------------------------------------
    // lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both database helpers are created before the tab reads its locations and before any
        // image or path lookup.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rt_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PostHelper.onCreate(this);

        // -----------------------------------

        final AbstractTab tab = AbstractTab.getCurrentTab();

        // Without a current tab, onCreate returns before binding views or building the list.
        // locations then stays null, so onMapReady stops after clearing the map.
        if (tab == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
            return;
        }

        getIntent();

        UIHelper.bindViews              (this);
        UIHelper.hookupButtons          (this);
        UIHelper.hookupImageButtons     (this);
        UIHelper.hookupListViews(this);

        // ----------------------------------------------------------------

        if (true) {
            locations = tab.getLocations();

            // Sorting comes before the adapter is built, so a row's position equals its index in
            // locations.
            LocationHelper.sortSortTitle(locations);

            locationsListItemAdpater = tab.getLocationsListItemAdpater();

            StandardGraphics graphics = new StandardGraphics("ActivityRTList");
            graphics.setIconHidden(true);

            // Passing this as the delegate makes the adapter call back into getItemAdapter and
            // customizeHolder.
            topListAdapter = new ITTAdapter(this, locations, this);
            topListAdapter.setStandardGraphics(graphics);
            // The tab supplies the text the adapter shows when there are no locations.
            topListAdapter.setNoResultsMessage(tab.getNoResultsMessage());

            final ListView uiTopListView = (ListView)findViewById(R.id.list);
            uiTopListView.setAdapter(topListAdapter);
            uiTopListView.setOnItemClickListener(this);

            App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
            App.instanceApp.setupListView(uiTopListView);

            DAB.analyticsTrackTheme(tab.getTheme());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // _configureData does nothing. _configureUI requests the map again, so the markers are
        // rebuilt every time the screen comes back into view.
        _configureData();
        _configureUI();

        try {
            // Asks the detail screen to clear its media player on return to the list; any
            // exception is swallowed so that resuming carries on.
            ActivityRTDetail.clearMediaPlayer();
        } catch (Exception e) {

        }
    }

    @Override protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        PostHelper.onDestroy(this);

        // Dropping the adapter makes a later onPostItemsUpdated a no-op.
        topListAdapter = null;

        System.gc();

        super.onDestroy();
    }

    // ------------------------------------------------------------------------
    // UI data-configuring

    protected void _configureData() {
    }

    // ------------------------------------------------------------------------
    // overridable

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> p, View v, int position, long id) {
        LogHelper.debug(true, this, "onItemClick", "position=", position);

        final AbstractTab tab = AbstractTab.getCurrentTab();

        if (tab == null) {
            LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", tab);
            return;
        }

        // The position indexes locations directly. Positions at or past the list size are logged
        // and ignored.
        if (position < locations.size()) {
            // The location is stored on the shared tab before ActivityRTDetail starts, because the
            // detail screen finds its subject there.
            tab.setLocation(locations.get(position));

            Intent intent = new Intent();
            intent.setClass       (this,ActivityRTDetail.class);
            startActivity   (intent);
        } else {
            LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "locations.size=", locations.size());
        }
    }

    // ------------------------------------------------------------------------
    @Override
    public AbstractItemAdapter getItemAdapter() {
        return locationsListItemAdpater;
    }

    /**
     * Rows are left as the StandardGraphics settings draw them.
     */
    @Override
    public void customizeHolder(StandardHolder holder) {

    }

    public void onPostItemsUpdated(Intent _intent) {
        // Redraws the rows after the items are updated, unless the adapter was already released in
        // onDestroy.
        if (topListAdapter != null) topListAdapter.notifyDataSetChanged();
    }

    // ------------------------------------------------------------------------
    // UI data-configuring

    protected void _configureUI() {
        LogHelper.debug(true, this, "_configureUI");

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uiMapView);
        // getMapAsync calls onMapReady once the map is available, so every call here leads to a
        // full marker rebuild.
        mapFragment.getMapAsync(this);
    }

    // ------------------------------------------------------------------------
    // Map

    @Override
    public void onMapReady(GoogleMap _googleMap) {
        LogHelper.debug(true, this, "onMapReady");

        uiGoogleMap = _googleMap;
        // Clearing removes the markers and KML layer from the previous resume so they are not
        // added twice.
        uiGoogleMap.clear();
        uiGoogleMap.setOnMarkerClickListener(this);

        if (locations == null) {
            return;
        }

        //------------------------------------------------------------------------

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Counts the markers placed. LatLngBounds.Builder.build() throws when no point was
        // included, so a zero count takes the default-box branch instead.
        int markerCount = 0;

        for (Location location : locations) {
            // Inaccurate locations get no marker and do not widen the camera bounds.
            if (location.isInaccurate()) {
                continue;
            }

            LL ll = location.getLL();
            LatLng point = new LatLng(ll.latitude, ll.longitude);

            builder.include(point);
            MarkerOptions markerOptions = new MarkerOptions()
                                                    .position(point)
                                                    .title(location.getTitle())
                                                    ;
            // optional custom marker icon
            String iconFilename = location.getString("client_1", null);
            // The "client_1" field names an icon file that DAB resolves to a path. If the field or
            // the path is null, the default marker is kept.
            if (iconFilename != null) {
                String iconPathname = DAB.instance.getPath(iconFilename);
                if (iconPathname != null) {
                    markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromPath(iconPathname));
                }
            }
            // Tagging the marker with its location lets onMarkerClick recover the location
            // directly from the marker.
            uiGoogleMap.addMarker(markerOptions).setTag(location);

            markerCount++;
        }

        int width  = getResources().getDisplayMetrics().widthPixels;
        // The product is computed before the division, so a 1080x1920 screen gives a fitting area
        // 1080 wide and 768 high, with padding (int)(1080 * 0.12) = 129.
        int height = getResources().getDisplayMetrics().heightPixels * 2/5;
        int padding = (int) (width * 0.12);

        if (markerCount == 0) {
            LLBox db = App.instanceApp.defaultBox();
            // Centres on the midpoint of the default box. For example, latitudes 43 to 44 give
            // 43.5, shown at county-level zoom 9.
            LatLng centre = new LatLng((db.latitude_max + db.latitude_min) / 2.0, (db.longitude_max + db.longitude_min) / 2.0);
            uiGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 9)); // zoom 20=I see the building, 16=I see the main square, 12=whole town 9=whole county, 6=whole country
        } else {
            LatLngBounds bounds = builder.build();
            // This form of newLatLngBounds takes explicit dimensions, so the camera move does not
            // depend on the map view's own layout size.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            uiGoogleMap.moveCamera(cu);
        }

        //------------------------------------------------------------------------

        final AbstractTab tab = AbstractTab.getCurrentTab();

        // An optional "kml" entry on the tab names a file, which is resolved to a path and drawn
        // over the markers. Any failure while reading or adding the layer is ignored, leaving only
        // the markers.
        final String kmlFilename = tab.getString("kml", null);
        if (kmlFilename != null) {
            String kmlPathname = DAB.instance.getPath(kmlFilename);
            try {
                KmlLayer layer = new KmlLayer(uiGoogleMap, new FileInputStream(kmlPathname), ActivityRTList.this);
                layer.addLayerToMap();
            } catch (Exception e) {
            }
        }

    }

    //------------------------------------------------------------------------

    @Override
    public boolean onMarkerClick(final Marker marker) {

        final Location location = (Location)marker.getTag();

        //------------------------------------------------------------------------

        final AlertDialog alertDialog =  new AlertDialog.Builder(ActivityRTList.this).create();
        // The dialog shows the location's icon, title and summary.
        alertDialog.setIcon(new BitmapDrawable(DAB.context.getResources(), (Bitmap)location.getIconBitmap()));
        alertDialog.setTitle(location.getTitle());
        alertDialog.setMessage(StringHelper.unnulled(location.getSummary()));
        // "OK" has no action of its own; pressing it only closes the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // "View" follows the same path as a list tap: it sets the tab's location and then opens
        // the detail screen.
        alertDialog.setButton2("View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final AbstractTab tab = AbstractTab.getCurrentTab();

                tab.setLocation(location);

                Intent intent = new Intent();
                intent.setClass       (ActivityRTList.this,ActivityRTDetail.class);
                startActivity   (intent);

            }
        });

        // After the dialog is shown, the method returns false, so the map also runs its default
        // marker behaviour of centring on the marker and showing its title window.
        alertDialog.show();

        //------------------------------------------------------------------------

        return false;
    }

}
