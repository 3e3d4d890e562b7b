/*
 * Shows a non-cancelable loading dialog while DAB.instance is missing or not ready, hides it when
 * the activity pauses, and restarts the activity once the database reports ready. The database
 * callbacks reuse the same show and dismiss checks, and _doTabNavigation is an empty hook that
 * runs on each resume.
 */
package com.syvito.clients;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

public abstract class AbstractActivityFKDrawerBasic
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
			// The finally block makes sure finishOnResume runs even if super.onResume, the loading
			// check or the tab hook throws.
			DAB.finishOnResume(this);
		}
	}

	protected void onPause()
	{
		super.onPause();
		// If DAB is still not ready, the next onResume calls checkShowLoading again and the dialog
		// comes back.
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
		if ( progressDialog != null ) return;		// dialog already showing
		
		// Because cancelable is false, the user cannot close the dialog; only checkDismissLoading
		// removes it.
		progressDialog = ProgressDialog.show( this, "Loading", "We'll just be a second", true, false );
	}
	
	public void checkDismissLoading()
	{
		if ( progressDialog == null ) return;
		
		progressDialog.dismiss();
		// Clearing the field lets checkShowLoading create a fresh dialog later.
		progressDialog = null;
	}
	
	/*
	 * Does nothing by default; subclasses can override this and/or override isOK()
	 */
	protected void _doTabNavigation()
	{
	}
	
	//
	// override businesslogic
	//
	
	public void onPostDatabaseUpdated( Intent _intent )
	{
		LogHelper.debug(true, this, "onPostDatabaseUpdated", "AUG14" );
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
		recreateThisActivity();
	}
	
	public void recreateThisActivity()
	{
		// restart
		
		finish();
		// Finishing and then starting the same intent relaunches this screen, so it is rebuilt
		// with the now-ready data.
		startActivity( getIntent() );
	}
	
}
