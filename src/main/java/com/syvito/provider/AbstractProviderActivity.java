/*
 * Base FragmentActivity that owns a ProviderHelper, enabling its providers on create and resume
 * and disabling them on pause. Shared static state records which instances are between creation or
 * start and resume, read through isBusy, and which instance is currently in the foreground, read
 * through getVisibleActivity.
 */
package com.syvito.provider;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;

public abstract class AbstractProviderActivity extends FragmentActivity {
	/**
	 * IDs of instances that have been created or started but not yet resumed; isBusy is true while
	 * any remain.
	 */
	private static HashSet<Integer> busy = new HashSet<Integer>();
	private int activityID;
	private static int counterID;
	
	public AbstractProviderActivity() {
		// IDs come from a process-wide counter, so each instance gets a distinct key in the busy
		// set.
		activityID = counterID++;
	}
	
	protected static Activity visibleActivity;
	protected ProviderHelper providerHelper;
	private boolean running = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_markBusy();
		super.onCreate(savedInstanceState);
		
		if (providerHelper==null)
		{
			providerHelper = new ProviderHelper();
			providerHelper.onCreate();
		}
	}
	
	@Override
	protected void onStart() {
		_markBusy();
		super.onStart();
	}
		
	@Override
	protected void onPause() {
		// An instance leaving the foreground is idle too, so a pause that comes without a
		// preceding resume still clears its entry.
		_markIdle();
		super.onPause();
		if (providerHelper!=null)
			providerHelper.onPause();
		running = false;
		// Cleared unconditionally, so between this pause and the next activity's resume
		// getVisibleActivity returns null.
		visibleActivity = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		if (providerHelper!=null)
			providerHelper.onResume();
		running = true;
		visibleActivity = this;
		_markIdle();
	}
	
	@Override
	protected void onDestroy() {
		if (providerHelper!=null)
			providerHelper = null;
		super.onDestroy();
		_markIdle();
	}
	
	public boolean isRunning() { return running; }
	public static boolean isBusy() { return !busy.isEmpty(); }
	public static Activity getVisibleActivity() { return visibleActivity; }
	
	private void _markIdle()
	{
		busy.remove(activityID);
	}
	private void _markBusy()
	{
		busy.add(activityID);
	}
}
