/*
 * Defines the events tab, which launches ActivityFKEvents. startActivity sends the tab title in
 * the intent and then marks this tab current, where the activity's onCreate looks for it and stops
 * early if none is set. The tab is ready only once DAB is ready and an events theme exists. It
 * accepts navigation only to locations of type "event".
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.clients.ActivityFKEvents;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemAdapterNull;
import com.syvito.common.Location;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;

import java.util.List;

import org.jsonx.JSONObject;

public class TabFKEvents
  extends AbstractTab
{
  // our default tab id
  public static final String TAB_ID = "FKEventsTab";

  private List<Location> locations;

  // ==========================================================================
  // lifecycle
  // ==========================================================================

  public TabFKEvents(JSONObject args)
  {
    super(args,R.drawable.top_events);
  }

  // ==========================================================================
  // AbstractTab
  // ==========================================================================

  @Override
  public void startActivity(Activity from)
  {
    // get a handle to our theme, this will be null if not ready
    this.theme = ThemeManagerDB.instance().theme_for_events();

    // invalidate our locations and header
    this.locations = null;
    headerd = null;

    // launch our main activity
    Intent intent = new Intent();
    intent.setClass(from,ActivityFKEvents.class);
    // ActivityFKEvents reads this extra as its title and falls back to the tab's own title when
    // the extra is empty.
    intent.putExtra("AbstractTab.title",this.getTitle());
    from.startActivity(intent);
    makeCurrentTab();
  }

  @Override
  public boolean isOK()
  {
    // Checked before the theme, so an unready or missing DAB instance returns false without
    // querying ThemeManagerDB.
    if (DAB.instance == null || !DAB.instance.isReady()) return false;

    if (ThemeManagerDB.instance().theme_for_events() == null) return false;

    return true;
  }

  @Override
  public boolean isNavigationSupportedForLocation(Location location)
  {
    if (!StringHelper.isSame(location.ltype(),"event")) return false;

    return true;
  }

  @Override
  public AbstractItemAdapter getLocationsListItemAdpater()
  {
    // ActivityFKEvents keeps this adapter and hands it to its list through getItemAdapter.
    return new ItemAdapterNull();
  }
}
