package com.syvito.clients;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.common.AbstractDABUpdate;
import com.syvito.common.DABIO;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class
	HIDownloadProvider
{
	private static HIDownloadProvider instance;

	/**
	 * Holds the distinct audio URLs found. available() and downloaded() count over this set, so a
	 * URL shared by several locations counts once.
	 */
	private HashSet<String> audio_urls = new HashSet<>( 24 );

	private static final Executor download_executor = Executors.newSingleThreadExecutor();

	private
		HIDownloadProvider()
	{
	}

	public void
		start()
	{
		// Collected once; before the themes are loaded nothing is found, and a later call collects them.
		if( audio_urls.isEmpty()){
			_get_locations();
		}
	}

	public static HIDownloadProvider
		instance()
	{
		if( instance == null ){
			instance = new HIDownloadProvider();
		}

		return( instance );
	}

	public
		String
	fileURLForAudioURL(
		String _audio_url)
	{
		String ok;
		String filename;

		filename = _fileForURL( _audio_url );

		// The file name depends only on the URL, so a clip is found on disk whichever location
		// asked for it. The result is null while no file exists yet.
		if( DABIO.isFile( filename )){
			ok = "file://" + new File( filename ).getAbsolutePath();
		} else {
			ok = null;
		}

		return( ok );
	}

	public
		int
	available()
	{
		int ok = audio_urls.size();

		return( ok );
	}

	public
		int
	downloaded()
	{
		int ok = 0;

		// Checks the disk for every collected URL on each call, so the count reflects files added
		// or removed since the last call.
		for( String s : audio_urls ){
			if( fileURLForAudioURL( s ) != null ){
				ok += 1;
			}
		}

		return( ok );
	}

	public
		void
	_get_locations()
	{
		LogHelper.debug(
			true,
			this,
			"_get_locations",
			"starting" );

		// A missing theme or subtheme list ends the scan before any URL is added. That leaves the
		// set empty, so a later start() scans again.
		Theme theTheme = HIHelper.getThemeByTitle( "Self Guided Tours" );
		if( theTheme == null ){
			LogHelper.error(
				true,
				this,
				"_get_locations",
				"UNEXPECTED MISSING THEME=",
				"Self Guided Tours" );
			return;
		}

		List<Theme> sub_themes = HIHelper.getSubthemesOfTheme( theTheme );
		if( sub_themes == null ){
			LogHelper.error(
				true,
				this,
				"_get_locations",
				"UNEXPECTED MISSING SUBTHEMES=",
				"Self Guided Tours" );
			return;
		}

		for( Theme t : sub_themes ){
			LogHelper.debug(
				true,
				this,
				"_get_locations",
				"subtheme=",
				t.getTitle() );
			List<Location> locations = HIHelper.getLocationsForTheme( t );
			if( locations == null ){
				LogHelper.error(
					true,
					this,
					"_get_locations",
					"no locations for theme?",
					"subtheme=",
					t.getTitle() );
			} else {
				LogHelper.debug(
					true,
					this,
					"_get_locations",
					"subtheme=",
					t.getTitle(),
					"#locations=",
					locations.size() );
				for( Location l : locations ){
					String audio_url = l.getString( "audio", null );
					if( audio_url == null ){
						continue;
					}
					audio_urls.add( audio_url );
					LogHelper.debug(
						true,
						this,
							"_get_locations",
							"l=",
							l.getTitle(),
							"audio_url=",
							audio_url );
					// Each location with an audio value gets its own task, even when its URL is
					// already in the set. Tasks for the same URL write to the same file.
					_download( audio_url, l.getTitle() );
				}
			}
		}
	}

	public
		void
	_download(
		String _url,
		String _title)
	{
		DownloadTask dt;

		dt = new DownloadTask( _url, _title );
		// A task waiting in _can_run() holds its thread, so downloads queue on a thread of
		// their own instead of the shared AsyncTask threads.
		dt.executeOnExecutor( download_executor );
	}

	private
		void
	_postDownloadNotification()
	{
		PostHelper.post( null, "HIDownloadedNotification" );
	}

	protected
		String
	_fileForURL(
		String _audio_url)
	{
		// if the denver_versions value changes all of the audio files
		// are relocated.
		String denver_versions="2015-11-25T05:14:00.000Z";
		// Hashing the version string together with the URL gives one fixed name per URL. The
		// null-safe conversion keeps the hash input defined when the URL is null.
		String key = "audio-" + StringHelper.MD5( denver_versions + StringHelper.unnulled( _audio_url ));
		String filename = DABIO.buildRootPath( key + ".mp3" );
		return( filename );
	}

	protected
		boolean
	_can_run()
	{
		boolean ok = true;

		// Each check runs only if the ones before it passed, so the WiFi and disk lookups are
		// skipped while an update is running.
		if( ok ){
			if( AbstractDABUpdate.running ){
				LogHelper.debug(
					false,
					this,
					"_can_run",
					"NO because update is running" );
				ok = false;
			}
		}

		if( ok ){
			ConnectivityManager cm = (ConnectivityManager)(DAB.context.getSystemService(
				Context.CONNECTIVITY_SERVICE));
			NetworkInfo w = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			if( !w.isConnected() ){
				LogHelper.debug(
					false,
					this,
					"_can_run",
					"NO because no WiFi" );
				ok = false;
			}
		}

		if( ok ){
			StatFs sf = new StatFs( DABIO.buildRootPath());
			// Both factors are widened to long before multiplying, so large volumes don't overflow
			// int. For example, 65,536 free blocks of 4,096 bytes give 268,435,456 bytes, exactly
			// the 256 MiB floor. That passes, because only smaller values fail.
			long space = (long)((long)(sf.getFreeBlocks()) * sf.getBlockSize());
			if( space < 256 * 1024 * 1024 ){
				LogHelper.debug(
					false,
					this,
					"_can_run",
					"NO because low disk space" );
				ok = false;
			}
		}

		return( ok );
	}

	private static class
	DownloadTask
		extends AsyncTask<String, String, Void>
	{
		String url;
		String title;
		boolean toast;
		/**
		 * Static, so the all-downloaded toast appears at most once per process, across every task.
		 */
		static boolean shown;

		DownloadTask(
			String _url, String _title)
		{
			url = StringHelper.unnulled( _url );
			title = StringHelper.unnulled( _title );
		}

		protected synchronized
		Void doInBackground(
			String... uri )
		{
			String filename;
			filename = HIDownloadProvider.instance()._fileForURL(url);

			// Loops until all three checks pass at once. An interrupted sleep simply goes round
			// the loop again.
			while( !HIDownloadProvider.instance()._can_run()){
				try {
					LogHelper.debug(
						true,
						this,
						"doInBackground",
						"sleeping" );
					// 15 seconds
					Thread.sleep( 15 * 1000 );
				} catch( InterruptedException e ){
				}
			}
			
			// Runs only after the wait ends, so the fetch starts with WiFi up and the space floor
			// met at the moment of the last check.
			DABIO.DownloadResult dr = DABIO.loadFromURLIntoFile(url,filename,180/5);
			switch( dr ){
				// Only an UPDATED result sets the flag. Any other result leaves this task without
				// a toast.
				case UPDATED:
					// toast it once the task is done
					toast = true;
					break;
			}
			LogHelper.debug(
				false,
				this,
				"doInBackground",
					"downloaded",
					"url=",
					url,
					"filename=",
					filename);
			
			return( null );
		}

		// not in use
		protected void
		onProgressUpdate(
			String... values )
		{
		}

		protected void
		onPostExecute(
			Void result )
		{
			// Runs on the main thread after the download. The notification is posted after every
			// task, whatever the download result was.
			_toast_it();
			_check_finished();
			_notify();
		}

		private void
		_notify()
		{
			HIDownloadProvider.instance()._postDownloadNotification();
		}

		private
			void
		_toast_it()
		{
			if( !toast ){
				return;
			}

			AbstractTab tab = AbstractTab.getCurrentTab();
			if( tab == null ){
				return;
			}

			// Per-download toasts show only while the current tab has a nonzero audio_tours
			// setting.
			if( tab.getInt( "audio_tours", 0 ) == 0 ){
				return;
			}

			Toast toast = Toast.makeText( DAB.context, "", Toast.LENGTH_SHORT );
			toast.setText( "Downloaded audio for " + title );
			toast.show();
		}

		private
			void
		_check_finished()
		{
			HIDownloadProvider manager = HIDownloadProvider.instance();
			int available = manager.available();
			int downloaded = manager.downloaded();
			// The available > 0 test stops the toast from firing when no URLs were collected,
			// where both counts would be 0.
			if( available > 0 &&
				available == downloaded &&
				!shown ){
				Toast toast = Toast.makeText( DAB.context, "", Toast.LENGTH_SHORT );
				toast.setText( "All Self Guided Tours have been downloaded" );
				toast.show();
				shown = true;
			}

		}
	}
}
