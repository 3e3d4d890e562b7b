/*
 * Base for drawer screens that shows the same loading dialog as long as DAB is not ready and
 * restarts the activity when the database is ready. Each resume and each drawer click runs
 * _doTabNavigation, which takes the tab held in AbstractTab's navigate-to slot. The three home
 * classes clear that tab and start it, and any other class finishes. _configureDrawerData must
 * fill drawerItems and the ui fields must be set before _configureDrawerUI, which builds the
 * drawer list adapter.
 */
package com.syvito.clients;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.List;

import org.jsonx.JSONObject;

public abstract class AbstractActivityHIDrawerBasic
	extends AbstractProviderActivity
{

	//
	// outer businesslogic
	//
	
	@Override
	public void onCreate( Bundle _bundle )
	{
		DAB.startOnCreate( this, _bundle );
		super.onCreate( _bundle );
	}
	
	protected void onResume()
	{
		try
		{
			super.onResume();
			
			checkShowLoading();
			_doTabNavigation();
		}
		finally
		{
			// The finally block makes sure finishOnResume runs even if the navigation below throws
			// or finishes the activity.
			DAB.finishOnResume(this);
		}
	}

	protected void onPause()
	{
		super.onPause();
		// The next onResume shows the dialog again if DAB is still not ready.
		checkDismissLoading();
	}

	//
	// inner businesslogic
	//
	
	private ProgressDialog progressDialog;
	
	protected boolean isOK()
	{
		return true;
	}
	
	public void checkShowLoading()
	{
		if ( DAB.instance != null  &&  DAB.instance.isReady() ) return;		// database already ready, nothing to show
		if ( progressDialog != null ) return;		// loading dialog already showing
		
		// Because cancelable is false, only checkDismissLoading removes this dialog.
		progressDialog = ProgressDialog.show( this, "Loading", "We'll just be a second", true, false );
	}
	
	public void checkDismissLoading()
	{
		if ( progressDialog == null ) return;
		
		progressDialog.dismiss();
		progressDialog = null;
	}
	
	/*
	 * Home activities start the pending tab; any other activity finishes.
	 * Subclasses can override this and/or override isOK()
	 */
	protected void _doTabNavigation()
	{
		// The base isOK always returns true, so unless a subclass overrides it, only a pending tab
		// enters this block.
		if ( AbstractTab.hasNavigateToTab()  ||  !isOK() )
		{
			if ( getClass() == ActivityHIHome2014.class )
			{
				AbstractTab ntt = AbstractTab.getNavigateToTab();
				// The slot is cleared before the tab starts, so the next resume does not start the
				// same tab again.
				AbstractTab.clearNavigateToTab();
	
				// The tab can be null when the block was entered only because isOK returned false.
				if ( ntt != null )
				{
					ntt.startActivity( this );
				}
			}
			else if ( getClass() == ActivityHIHome2019.class )
			{
				AbstractTab ntt = AbstractTab.getNavigateToTab();
				AbstractTab.clearNavigateToTab();
	
				if ( ntt != null )
				{
					ntt.startActivity( this );
				}
			}
			else if ( getClass() == ActivityHIEHome.class )
			{
				AbstractTab ntt = AbstractTab.getNavigateToTab();
				AbstractTab.clearNavigateToTab();
	
				if ( ntt != null )
				{
					ntt.startActivity( this );
				}
			}
			else
			{
				if ( !isOK() )
				{
					LogHelper.error(true, this, "_doTabNavigation", "ABORTING because !isOK" );
				}
				
				// Other activities finish without clearing the pending tab. It stays set for the
				// next activity that runs _doTabNavigation.
				finish();
			}
		}
	}
	
	//
	// uiDrawerLayout businesslogic
	//
	
	public DrawerLayout uiDrawerLayout;
	public ImageButton uiOpenCloseButton;
	public ListView uiDrawerListView;
	protected List<AbstractItem> drawerItems;
	protected ITTAdapter drawerListViewAdapter;
	
	protected void _configureDrawerData()
	{
		// The items come from a TabHIMainOptions built from an empty JSONObject.
		drawerItems = new TabHIMainOptions( new JSONObject() ).getItems();
	}
	
	protected void _configureDrawerUI()
	{
		// This runs before any null check, so the list background is set up even when the layout
		// is missing.
		App.instanceApp.setupBackgroundView( uiDrawerListView );
		
		if ( uiDrawerLayout == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiDrawerListView=null" );
			return;
		}
	
		// On HIE the button is hidden and the method returns before the shadow or adapter is set,
		// so the drawer list gets no adapter.
		if ( App.instanceApp.isHIE() )
		{
			UIHelper.makeVisible(uiOpenCloseButton, false);
			return;
		}
		
		uiDrawerLayout.setDrawerShadow( R.drawable.drawer_shadow, Gravity.START );
		
		if ( uiDrawerListView == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiDrawerListView=null" );
			return;
		}
		
		if ( drawerItems == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected drawerItems=null" );
			return;
		}
		
		uiDrawerListView.setBackgroundColor( HIHelper.colorBackground2019() );
		
		// The adapter inflates R.layout.hi_item for each entry in drawerItems.
		drawerListViewAdapter = new ITTAdapter( R.layout.hi_item, this, drawerItems, null );
		
		// Only the icon is shown. Summary, distance and arrow are hidden and styling is off.
		StandardGraphics drawerListViewGraphics = new StandardGraphics();
		drawerListViewGraphics.setIconHidden( false );
		drawerListViewGraphics.setSummaryHidden( true );
		drawerListViewGraphics.setDistanceHidden( true );
		drawerListViewGraphics.setStyled( false );
		drawerListViewGraphics.setArrowHidden( true );
		drawerListViewAdapter.setStandardGraphics( drawerListViewGraphics );
		
		HIHolder drawerListViewHolder = new HIHolder();
		drawerListViewAdapter.setStandardHolder( drawerListViewHolder );
		
		// The adapter is attached only after its graphics and holder are set.
		uiDrawerListView.setAdapter( drawerListViewAdapter );
	}
	
	public void uiDrawerListView_onItemClick( ListView _lv, Object _item )
	{
		// The drawer closes first, even when the item turns out to be invalid.
		uiDrawerLayout.closeDrawer( uiDrawerListView );
		
		if ( !( _item instanceof ItemJSON ) ) { LogHelper.error(true, this, "unexpected item type", "_item=", _item); return; }
		ItemJSON ij = (ItemJSON) _item;
		// The tab comes from the item's getD value. A null tab means that option has no screen, so
		// a toast appears instead.
		AbstractTab t = AbstractTab.createTab( ij.getD() );
		
		if ( t == null )
		{
			UIHelper.showMinorIssueToast( this, "Not implemented - yet!" );
			return;
		}
		
		AbstractTab.setNavigateToTab( t );
		// A home class starts the tab at once; any other class finishes and leaves the tab
		// pending.
		_doTabNavigation();
	}
	
	public void uiOpenCloseButton_onClick( ImageButton _but )
	{
		if ( uiDrawerLayout == null ) { LogHelper.error(true, this, "uiOpenCloseButton_onClick", "_button=", _but); return; }
		
		// Toggles the drawer: it closes if open and opens otherwise.
		if ( uiDrawerLayout.isDrawerOpen( uiDrawerListView ) )
		{
			uiDrawerLayout.closeDrawer( uiDrawerListView );
		}
		else
		{
			uiDrawerLayout.openDrawer( uiDrawerListView );
		}
	}
	
	//
	// override businesslogic
	//
	
	public void onPostDatabaseUpdated( Intent _intent )
	{
		LogHelper.debug(true, this, "onPostDatabaseUpdated", "AUG14" );
		// The null check skips the reload when no DAB instance exists yet.
		if ( DAB.instance != null ) DAB.instance.reloadDatabase();
	}
	
	public void onPostDatabaseLoading( Intent _intent )
	{
		LogHelper.debug(true, this, "onPostDatabaseLoading", "AUG14" );
		checkShowLoading();
	}
	
	public void onPostDatabaseReady( Intent _intent )
	{
		LogHelper.debug(true, this, "onPostDatabaseReady", "AUG14" );
		checkDismissLoading();
		// The dialog is dismissed before the restart so it does not stay attached to the finished
		// activity.
		recreateThisActivity();
	}
	
	public void recreateThisActivity()
	{
		// restart
		
		finish();
		// Finishing and then starting the same intent relaunches the screen with the ready data.
		startActivity( getIntent() );
	}
	
}
