/*
 * Plays one audio stream at a time and toggles it, with the work done on a background task. A call
 * while nothing plays resolves a playlist URL to its stream, uses a cached local file from
 * HIDownloadProvider when there is one, and prepares the player. A call while audio plays stops it
 * instead. The player and its state are static, so every task instance shares one player and one
 * NotRunning, Starting, Running cycle. onPrepared starts playback, while onCompletion and onError
 * release the player and reset the state; each step reports status through publishProgress to a
 * toast.
 */
package com.syvito.clients;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.android.DAB;
import com.syvito.helper.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HIMediaPlayerTask extends AsyncTask<String, String, Void> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
  
  private Toast toast;
  
  /**
   * Shared by all instances; Starting makes a tap that arrives during preparation show a message
   * instead of creating a second player.
   */
  private static PlayerState playerState = PlayerState.NotRunning;
  private static MediaPlayer mediaPlayer;
  
  enum PlayerState {
    NotRunning,
    Starting,
    Running
  }
  
  public HIMediaPlayerTask() {
    super();
    
    // Created once per task with empty text; onProgressUpdate only changes its text and shows it
    // again.
    toast = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
  }
  
  @Override
  synchronized protected Void doInBackground(String... _strings) {
    // With no URL argument nothing happens and the state is left unchanged.
    if (_strings.length == 0) {
      return null;
    }
    
    String url = _strings[0];
    
    switch(playerState) {
    case NotRunning:
      {
        publishProgress("Starting audio");
        
        playerState = PlayerState.Starting;
        
        String fileURL = null;
        if (url != null && (url.indexOf(".pls") > -1 || url.indexOf(".m3u") > -1)) {
          publishProgress("Finding stream");
          
          fileURL = parseWrapper(url);
          url = fileURL;
        }        
        
        if (url == null) {
          publishProgress("Sorry, cannot find audio");
          
          // Resetting here lets the next tap retry from the start.
          playerState = PlayerState.NotRunning;
          
          return null;
        }
        
        try { 
          mediaPlayer = new android.media.MediaPlayer();
          
          // Returns null when the audio has not been downloaded, which selects the remote branch.
          fileURL = HIDownloadProvider.instance().fileURLForAudioURL(url);
          
          if (fileURL != null) {
            LogHelper.debug(true, this, "doInBackground", "using local", "url=", url, "file=", fileURL);
            
            mediaPlayer.setDataSource(DAB.context, Uri.parse(fileURL));
            publishProgress("Using cached media");
          }
          else {
            LogHelper.debug(true, this, "doInBackground", "using remote", "url=", url, "file=", fileURL);
            
            mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
          }
          // Listeners are registered before prepare so that errors and completion route back to
          // this task's handlers.
          mediaPlayer.setOnPreparedListener(this);
          mediaPlayer.setOnCompletionListener(this);
          mediaPlayer.setOnErrorListener(this);
          mediaPlayer.prepare();
        }
        catch (IOException e) {
          publishProgress("An unexpected error happened");
    
          // Failed setup is cleaned up through the normal stop path, which releases the player and
          // returns the state to NotRunning.
          onCompletion(mediaPlayer);
        }
      }  
      break;
      
    case Starting:
      publishProgress("Please wait a second");
      break;
      
    case Running:
      // A call while playing acts as a stop toggle.
      onCompletion(mediaPlayer);  
      break;
    }
    
    return null;
  }
  
  @Override
  protected void onProgressUpdate (String... _values) {
    // Only the first published value is shown.
    if (_values.length > 0) {
      String msg = _values[0];
      
      toast.setText(msg);
      toast.show();
    }
  }
  
  @Override
  protected void onPostExecute (Void _value) {
  }
  
  @Override
  public void onPrepared(MediaPlayer _mediaPlayer) {
    // Checks the static field rather than the argument, so if a stop cleared the player before
    // preparation finished, the state is reset instead of starting playback.
    if (mediaPlayer == null) {
      playerState = PlayerState.NotRunning;
      
      return;
    }
    
    publishProgress("Starting stream");
    
    mediaPlayer.start();
    
    playerState = PlayerState.Running;
  }

  @Override
  public void onCompletion(MediaPlayer _mediaPlayer) {
    if (mediaPlayer != null) {
      publishProgress("Stopping stream");
      
      // stop and release each have their own guard, so a failing stop still lets release run.
      try {
        mediaPlayer.stop();
      }
      catch (Exception e) {
      }
      
      try {
        mediaPlayer.release();
      }
      catch (Exception e) {
      }
    }
    
    publishProgress("Stopped audio");
    
    mediaPlayer = null;
    playerState = PlayerState.NotRunning;
  }

  @Override
  public boolean onError(MediaPlayer _mediaPlayer, int _what, int _extra) {
    if (_what == android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      publishProgress("The media player died - try again");
    }
    else {
      publishProgress("The media player died with an unknown error");
    }
    
    if (mediaPlayer != null) {
      try {
        mediaPlayer.stop();
      }
      catch (Exception e) {
      }
      
      try {
        mediaPlayer.release();
      }
      catch (Exception e) {
      }
    }
    
    mediaPlayer = null;
    playerState = PlayerState.NotRunning;
    
    // Returning false makes MediaPlayer also call onCompletion; by then mediaPlayer is null, so
    // that call only publishes "Stopped audio" and resets the state again.
    return false;
  }
  
  /**
   * Fetches the playlist over HTTP and returns the first stream URL in it, or null on any failure
   * or when no line contains "http".
   */
  private String parseWrapper(String _urlM3U) {
    URL url = null;
    HttpURLConnection urlConnection = null;
    InputStream is = null;
    BufferedReader reader = null;
    
    try {
      url = new URL(_urlM3U);
      
      urlConnection = (HttpURLConnection)url.openConnection();
      
      is = urlConnection.getInputStream();
      
      reader = new BufferedReader(new InputStreamReader(is));
      
      // The first line containing a URL is the stream
      String line;
      while ((line = reader.readLine()) != null) {
        int i = line.indexOf("http");
        if (i == -1) {
          continue;
        }
        
        line = line.substring(i);
        
        // Returning here still runs the finally block, which disconnects and closes the streams.
        return line.replaceAll("\\s*$", "");
      }
      
      urlConnection.disconnect();
      reader.close();
      is.close();
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally { // Cleanup whatever happened
      // Runs on every exit, and each close has its own guard so one failure does not skip the
      // rest.
      if (urlConnection != null) {
        try {
          urlConnection.disconnect();
        }
        catch (Exception e) {
        }
      }
      
      if (reader != null) {
        try {
          reader.close();
        }
        catch (Exception e) {
        }
      }
      
      if (is != null) {
        try {
          is.close();
        }
        catch (Exception e) {
        }
      }
    }
    
    return null;
  }
}
