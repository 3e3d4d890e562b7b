/*
 * Supplies UI strings: English defaults in static fields, plus translate, which looks strings up
 * in the per-language object that load reads from the tr raw resource. load has to run before
 * translate does any lookup; until then, or when the resource or the device language's entry is
 * missing, translate returns the value it was given.
 */
package com.syvito.common;

import android.content.Context;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class Translations
{
  public static String ACTIONS       = "Actions";
  public static String BACK          = "Back";
  public static String DISCOVER_ANYWHERE = "City Guide App";
  public static String EVENTS        = "Events";
  public static String FAVORITES     = "Favorites";
  public static String HOME          = "Home";
  public static String LOCATION      = "Location";
  public static String MORE          = "More";
  public static String TODAY         = "Today";
  public static String WELCOME       = "Welcome";
  public static String WHATS_NEARBY  = "What's Nearby";
  public static String WHATS_NEAR_ME  = "What's Near Me";
  

  public static String[] months3     = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec", "XXX", "XXX" };

  private static JSONObject trd = null; // translation data for the current locale
  private static String locale = null;
  
  /**
   * Once translations are loaded, the key looked up is groupName, not value; value is returned
   * only when that key is absent.
   */
  static public String translate( String value, String groupName )
  {
    if ( null == locale )
    {
      locale = DAB.localeLanguage();
    }
    if ( null != Translations.trd )
    {
      String ret = value;
      try
      {
        ret = trd.getString( groupName );
      }
      catch ( JSONException e )
      {
      }
      return ret;
    }

    if ( ! StringHelper.isSame( locale, "en" ) )
    {

    }
    return value;
  }



  static public void load( Context _ctx )
  {
    // This local trd shadows the static field, which is set only when the device language's entry
    // exists.
    JSONObject trd = DABIO.loadJSONObjectFromInputStream( _ctx.getResources().openRawResource(R.raw.tr) );
    if ( null == trd )
    {
      System.err.println( "HERE:JAN23.1: no translations" );
      return;
    }
    
    try
    {
      Translations.trd = trd.getJSONObject( DAB.localeLanguage() );

    }
    catch ( JSONException e )
    {
      System.err.println( "HERE:JAN23.3: translations error" + e );
    }
    
  }
  
}
