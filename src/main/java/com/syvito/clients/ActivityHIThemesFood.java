/*
 * Reuses the subtheme screen and appends extra rows after the theme's own subthemes. These are a
 * grocery link, seasonal dining links shown only before fixed cut-off dates, and a pizza ordering
 * row under a section header of its own. Each extra row is an ItemJSON carrying title and
 * imagePath keys, plus an optional url. On click, a Theme opens as usual; an ItemJSON with a url
 * passes it to HIHelper.goExternalWeb, and one without a url starts pizza ordering.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.widget.ListView;

import com.syvito.common.ItemJSON;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

public class ActivityHIThemesFood extends ActivityHIThemes {

  //*********************************************************************************************
  //**Lifecycle Methods
  //*********************************************************************************************
  @Override
  public void onCreate(Bundle _bundle) {
    super.onCreate(_bundle);//ActivityHIThemes
    LogHelper.debug(true, this, "ActivityHIThemesFood CALLED");
  }

  //*********************************************************************************************
  //**Implementation of ui callbacks
  //*********************************************************************************************
  @Override
  public void uiListView_onItemClick(ListView _listView, Object _item) {
    LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);
    // Theme rows keep the parent's behaviour, while ItemJSON rows are routed by their url value.
    if (_item instanceof Theme) {
      Theme theme = (Theme)_item;
      HIHelper.goTheme(this, theme);
    } else if (_item instanceof ItemJSON) {
      ItemJSON json = (ItemJSON)_item;
      String url = json.getString("url", null);
      // An empty or absent url (getString defaults to null) sends the click to pizza ordering,
      // which is how the final row, with no url set, works.
      if (StringHelper.isEmpty(url)) {
        HIHelper.goPizza(this);
      } else {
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
    // The parent fills themes first; this still runs before _configureUI, so the rows added here
    // appear in the list after the subthemes.
    super._configureData();//ActivityHIThemes
    
    ItemJSON json = null;  
    String url = null;
    
    //*****************************************************************************************
    //** add special overrides...
    //*****************************************************************************************
    
    json = new ItemJSON();
    // The item is added to the list before its fields are set; the list holds this same object, so
    // the later setString calls still show up in the row.
    this.themes.add(json);
    json.setString("title", Translations.translate("IGA Supermarket", "lHIIGA"));
    json.setString("imagePath", "l/media/black_category_groceries.png");
    url = "https://www.island-resort.example/food-and-wine/supermarket-and-groceries";
    json.setString("url", url);
    
    // Christmas holidays - dining message - REVIEW REMOVE 
    {
      // Dates are compared as ISO strings, so each seasonal row appears only while today sorts
      // strictly before its cut-off and disappears from the cut-off day on.
      String today = DateHelper.isoFormatDate(null);
      
      if (today.compareTo("2020-12-26") < 0){
        json = new ItemJSON();
        this.themes.add(json);
        json.setString("title", "Christmas Day Dining");
        json.setString("imagePath", "l/media/black-christmas.png");
        url = "https://www.island-resort.example/festive-season/christmas-day";
        json.setString("url", url);
      }
      
      if (today.compareTo("2021-01-01") < 0){
        json = new ItemJSON();
        this.themes.add(json);
        json.setString("title", "New Years Eve Dining");
        json.setString("imagePath", "l/media/black-nye.png");
        url = "https://www.island-resort.example/festive-season/new-years-eve";
        json.setString("url", url);
      }   
      
    }
    
    // no url: a click on this item opens the pizza ordering
    json = new ItemJSON();
    this.themes.add(json);
    json.setString("title", Translations.translate("ORDER from Pizzeria", "lHIOrderFromPizza"));
    json.setString("imagePath", "l/media/black_pizza.png");
    // _sectionHeader gives this row a heading of its own; how that heading is drawn is left to the
    // adapter.
    json.setString("_sectionHeader", Translations.translate("Pick-up and Delivery", "lHIPickUpAndDelivery"));
    
  }  
  
}
