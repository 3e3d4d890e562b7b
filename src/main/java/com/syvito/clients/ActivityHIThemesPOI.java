package com.syvito.clients;

import android.os.Bundle;
import android.widget.ListView;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.Collections;

/**
 * Themes list plus one extra WiFi Hotspots entry, which opens the main map instead of a theme.
 */
public class ActivityHIThemesPOI
  extends ActivityHIThemes
{
  // ==========================================================================
  // lifecycle - onCreate
  // ==========================================================================

  // called when this activity is first created
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    LogHelper.debug(true,this,"ActivityHIThemesPOI CALLED");
  }

  // ==========================================================================
  // internals
  // ==========================================================================

  //
  // configure the data for this activity
  // --

  @Override
  protected void _configureData()
  {
    // first perform base implementation
    super._configureData();

    // tack on a new POI item
    ItemJSON _item = new ItemJSON();
    // The item is added before its fields are filled. The sort runs afterwards, so its title is
    // already set when the items are compared.
    this.themes.add(_item);

    // format the data so we appear just like a theme
    _item.setString("title",Translations.translate("WiFi Hotspots","lHIWiFi"));
    // uiListView_onItemClick matches this exact action string to open the WiFi map, so both must
    // stay the same.
    _item.setString("action","map-wifi");
    _item.setString("imagePath","l/media/dpj_wifi_black.png");

    // sort again since we added an item
    Collections.sort(this.themes,new AbstractItem.TitleComparator());
  }

  // ==========================================================================
  // events
  // ==========================================================================

  @Override
  public void uiListView_onItemClick(ListView _listView, Object _item)
  {
    LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_listView,"_item=",_item);

    // jump to the theme for themes
    if (_item instanceof Theme) {
      // Theme is checked first, so only items that are not themes reach the ItemJSON branch.
      HIHelper.goTheme(this,(Theme)_item);

    // handle our ItemJSON items, external web
    } else if (_item instanceof ItemJSON) {
      ItemJSON _itemJSON = (ItemJSON)_item;

      // An item with both a url and an action does both: it opens the external page, then the map.
      String _url = _itemJSON.getString("url",null);
      if (!StringHelper.isEmpty(_url)) HIHelper.goExternalWeb(this,_url);

      String _action = _itemJSON.getString("action",null);
      if (StringHelper.isSame(_action,"map-wifi")) HIHelper.goMainMap(this,"WiFi");

    // unexpected item type
    } else {
      LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());
    }
  }
}
