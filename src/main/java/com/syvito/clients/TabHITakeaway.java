/*
 * A tab that opens ActivityHITakeaway when selected. It reports itself ready, needs no database
 * and has no theme.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;

import org.jsonx.JSONObject;

//----------------------------------------------------------------------------------------------------------------------

public
class
TabHITakeaway
extends AbstractTab
{
  public static final   String  TAB_ID     = "HITakeawayTab";

  public
  TabHITakeaway(
   JSONObject config
  )
  {
    // The public constructor always uses R.drawable.top_youtube as its default icon, while the
    // protected one lets a subclass pass a different icon.
    super(config,R.drawable.top_youtube);
  }

  protected
  TabHITakeaway(
   JSONObject config,
   int        defaultIcon
  )
  {
    super(config,defaultIcon);
  }

//---------------
// Public
//---------------

  @Override
  public
  boolean
  isOK()
  { return true; }

  @Override
  public
  boolean
  needsDB()
  { return false; }

  @Override
  public
  void
  startActivity(
   Activity activity
  )
  {
    Intent intent = new Intent();
    intent.setClass(activity, ActivityHITakeaway.class);
    activity.startActivity(intent);
    // The tab is marked current right after its activity is launched.
    makeCurrentTab();
  }


  @Override
  public
  Theme
  getTheme()
  { return null; }
}

//----------------------------------------------------------------------------------------------------------------------
