/*
 * Runs a data update no more often than MIN_UPDATE_INTERVAL_TMS and skips any call made while the
 * static running flag is set; the subclass's _run does the actual work. If the calendar day has
 * changed and _run did not post a database update, run posts one itself, then records the
 * completion time and date. recheckForUpdates starts runUpdater on a new thread once the interval
 * since the last completed run has passed.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

public  abstract class AbstractDABUpdate {

	public static boolean running = false;
	public abstract void _run();
	
	/**
	 * Zero means that no run has completed yet.
	 */
	public static long lastCompletedUpdateTMS;
	
	boolean ENABLED = true;
	public static String lastDateChecked;
	
	private boolean has_reset = false;
	
	public void run() {
		if (running)
			return;
		
     	running = true;
		
		try {
			if (! ENABLED) {
				LogHelper.error(true, this, "run","updates are NOT enabled -- skipping");
				return;
			}
			
			if (AbstractDAB.instance.isIgnoreUpdates()) {
				LogHelper.debug(true, this, "run","not running becase AbstractDAB.ignoreUpdates");
				return;
			}
			
			if (! AbstractDAB.instance.isCheckForUpdates()) {
				LogHelper.debug(true, this, "run","not running becase !AbstractDAB.checkForUpdates");
				return;
			}
			
			long now = System.currentTimeMillis();
			long delta = now - lastCompletedUpdateTMS;
			
			// With the 120000 ms interval, a call made 90000 ms after the last completion is
			// skipped; the zero check lets the very first run through.
			if (lastCompletedUpdateTMS != 0 && (delta < MIN_UPDATE_INTERVAL_TMS)) {
				LogHelper.debug(true, this, "run","not running because last check was recent","delta=",delta);
				return;
			}
			
			has_reset = false;
			
			_run();
				
			// lastDateChecked is null until a run completes, so the first run never forces a
			// day-change update.
			if (! has_reset) {
				if (lastDateChecked != null && (! StringHelper.isSame(lastDateChecked,AbstractDAB.nowAsDate()))) {
					LogHelper.debug(true, AbstractDABUpdate.class,"resetApplicationForDayChange", "FORCE UPDATE - day has changed");
					databaseHasBeenUpdated();
				}
			}
			
		
			lastCompletedUpdateTMS = System.currentTimeMillis();
			lastDateChecked = AbstractDAB.nowAsDate();

		} finally {
			// The finally block runs on every exit, including the early returns, so the guard is
			// released and the status cleared; the early returns leave both timestamps untouched.
			running = false;
			
			AbstractDAB.instance.clearUpdateStatus();
		}
	}
	
	public static long MIN_UPDATE_INTERVAL_TMS = 1000*60*2; // 2 minutes
	public void databaseHasBeenUpdated() {
		LogHelper.debug(true, this, "calling PostHelper.postDatabaseUpdated");
		PostHelper.postDatabaseUpdated(null);
		// Tells run that _run has already posted, so the day-change check does not post a second
		// time.
		has_reset = true;
	}
	/** check for updates - data may actually have been reset **/
	public static void recheckForUpdates() {
		
		if (lastCompletedUpdateTMS == 0) {
			LogHelper.debug(true, AbstractDABUpdate.class,"recheckForUpdates", "NO - because never run yet");
			return; // just started up
		}
		long now = System.currentTimeMillis();
		long delta = now - lastCompletedUpdateTMS;
		
		LogHelper.debug(true, AbstractDABUpdate.class,"recheckForUpdates", 
									"lastCompletedUpdateTMS=",lastCompletedUpdateTMS,
									"delta-from-last-cleanup=",delta,
									"MIN_UPDATE_INTERVAL_TMS=",MIN_UPDATE_INTERVAL_TMS);
		
		if (delta < MIN_UPDATE_INTERVAL_TMS)
			return;
		
		Thread t = new Thread() {
			public void run() {
				AbstractDAB.instance.runUpdater();
			}
		};
		t.start();
	}
	
}
