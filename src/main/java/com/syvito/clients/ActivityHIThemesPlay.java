/*
 * Reuses the subtheme screen and, before a fixed cut-off date, inserts a festive-season link row
 * at the top of the list. Clicks on Theme rows open the theme, and clicks on ItemJSON rows open
 * their url through HIHelper.goExternalWeb; when the url is empty, the click does nothing.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.widget.ListView;

import com.syvito.common.ItemJSON;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

public class ActivityHIThemesPlay extends ActivityHIThemes {

  //*********************************************************************************************
  //**Lifecycle Methods
  //*********************************************************************************************
  @Override
  public void onCreate(Bundle _bundle) {
    super.onCreate(_bundle);//ActivityHIThemes
    LogHelper.debug(true, this, "ActivityHIThemesPlay CALLED");
  }

  //*********************************************************************************************
  //**Implementation of ui callbacks
  //*********************************************************************************************
  @Override
  public void uiListView_onItemClick(ListView _listView, Object _item) {
    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
    if (_item instanceof Theme) {
      Theme theme = (Theme)_item;
      HIHelper.goTheme(this, theme);
    } else if (_item instanceof ItemJSON) {
      ItemJSON json = (ItemJSON)_item;
      String url = json.getString("url", null);
      // An ItemJSON with no url has no fallback action here, so the click is ignored.
      if (StringHelper.isEmpty(url) == false) {
        HIHelper.goExternalWeb(this, url);
      }
    } else {   
      LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
    }
  }//callback

  //*********************************************************************************************
  //**Instance (AKA "private") methods
  //*********************************************************************************************
  @Override
  protected void _configureData() {    
    // The parent fills themes first, so the extra row goes into an already built list before
    // _configureUI reads it.
    super._configureData();//ActivityHIThemes
    //*****************************************************************************************
    //** add special overrides...
    //*****************************************************************************************
    
    String today = DateHelper.isoFormatDate(null);
    // The ISO dates are compared as text, so the row shows only while today is strictly earlier
    // than the cut-off.
    if (today.compareTo("2021-01-01") < 0){
      ItemJSON json = new ItemJSON();
      // Index 0 places the row above every subtheme rather than at the end.
      this.themes.add(0, json);
      json.setString("title", "Festive Season");
      json.setString("imagePath", "l/media/black-christmas.png");
      String url = "https://www.island-resort.example/things-to-do/festive-season";
      json.setString("url", url);
    }
    
  }  

}
