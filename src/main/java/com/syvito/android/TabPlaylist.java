/*
 * Plays an audio stream from the tab's "url" setting, without opening an activity. Each start runs
 * a new background task, but the player and its state are static, so taps act as a toggle: start
 * when idle, ask to wait while starting, stop when running. For a .pls or .m3u URL the playlist is
 * fetched first and its first http address is played. Progress and errors are shown as short
 * toasts.
 */
package com.syvito.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvito.helper.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsonx.JSONObject;

public class TabPlaylist extends AbstractTab {
    
    // IDs
    public static final String TAB_ID = "PlaylistTab";
    
    // this tab's playlist URL
    private String url;

    public TabPlaylist(JSONObject tabd) {
        super(tabd, R.drawable.top_youtube);
        this.url = this.getString("url", null);
    }
    

    /**
     * The tab is usable only with a non-empty URL.
     */
    public boolean isOK() {
        return !StringHelper.isEmpty(this.url);
    }
    
    /**
     * Shared by every task, so a later tap can stop a stream an earlier tap started; null whenever
     * nothing is playing.
     */
    private static MediaPlayer mediaPlayer;
    
    enum PlayerState {
        NotRunning,
        Starting,
        Running
    }

    /**
     * Goes from NotRunning to Starting when a task begins, to Running in onPrepared, and back to
     * NotRunning on stop, on error or when no stream is found.
     */
    private static PlayerState playerState = PlayerState.NotRunning;
    
    private static class PlayerTask extends AsyncTask<String, String, Void>
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        
        /**
         * Made once per task and reused, so each new message replaces the text of the same toast.
         */
        private Toast t = Toast.makeText(DAB.context, "", Toast.LENGTH_SHORT);
        
        /**
         * The lock is per task instance, while the shared playerState is what separates one tap
         * from the next.
         */
        @Override
        protected synchronized Void doInBackground(String... params) {
            // Called with no URL argument, the task does nothing.
            if (params.length == 0) {
                return null;
            }
            String url = params[0];
            
            switch (playerState) {
            case NotRunning:
                publishProgress("Starting audio");
                playerState = PlayerState.Starting;
                
                // The extension test matches anywhere in the URL, so ".pls" or ".m3u" in a path or
                // query also triggers the lookup.
                if (url != null && (url.indexOf(".pls") > -1 || url.indexOf(".m3u") > -1)) {
                    publishProgress("Finding stream");
                    url = this.parseWrapper(url);
                }
                
                // Covers both a null URL and a playlist with no http line; resetting to NotRunning
                // lets the next tap retry.
                if (url == null) {
                    publishProgress("Sorry, cannot find audio");
                    playerState = PlayerState.NotRunning;
                    return null;
                }
                
                try
                {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(DAB.context, Uri.parse(url));
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    // prepare() blocks on this background thread until the stream is ready or
                    // fails.
                    mediaPlayer.prepare();
                }
                catch (IOException ex)
                {
                    publishProgress("An unexpected error happened");
                    // Reuses the stop path to release the half-built player and reset the state.
                    onCompletion(mediaPlayer);
                }
                break;
                
            case Starting:
                publishProgress("Please wait a second");
                break;
                
            case Running:
                // A tap while playing stops the stream.
                onCompletion(mediaPlayer);
                break;
                
            default:
                break;
            }

            return null;
        }
        
        @Override
        protected void onProgressUpdate(String... values) {
            if (values.length > 0) {
                String message = values[0];
                t.setText(message);
                t.show();
            }
        }
        
        protected void onPostExecute(Void result) {

        }
        
        @Override
        public void onPrepared(MediaPlayer mp) {
            // If the player was already cleared before preparation finished, playback is not
            // started.
            if (mediaPlayer == null) {
                playerState = PlayerState.NotRunning;
                return;
            }
            
            publishProgress("Starting stream");
            mediaPlayer.start();
            playerState = PlayerState.Running;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stop and release failures are ignored, so the shared fields are reset in every case.
            if (mediaPlayer != null) {
                publishProgress("Stopping stream");
                try {
                    mediaPlayer.stop();
                } catch (Exception ignore) {}
                try {
                    mediaPlayer.release();                    
                } catch (Exception ignore) {}
            }
            publishProgress("Stopped audio");
            mediaPlayer = null;
            playerState = PlayerState.NotRunning;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                publishProgress("The media player died - try again");
            } else {
                publishProgress("The media player died with an unknown error");
            }
            
            // Cleans up like onCompletion, but shows the error message instead of the stop
            // messages.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (Exception ignore) {}
                try {
                    mediaPlayer.release();                    
                } catch (Exception ignore) {}
            }
            mediaPlayer = null;
            playerState = PlayerState.NotRunning;
            
            return false;
        }
        
        /**
         * Reads the playlist line by line and returns the text from the first "http" onward with
         * trailing whitespace removed. For a line "File1=http...", the part after "File1=" is
         * returned. Returns null on a malformed URL, a read failure or no http line.
         */
        private String parseWrapper(String url) {
            URL wrapper;
            HttpURLConnection wrapperConnection = null;
            InputStream wrapperStream = null;
            BufferedReader wrapperReader = null;
            try {
                wrapper = new URL(url);
                wrapperConnection = (HttpURLConnection) wrapper.openConnection();
                wrapperStream = wrapperConnection.getInputStream();
                wrapperReader = new BufferedReader(new InputStreamReader(wrapperStream));
                String line;
                int streamLinePosition;
                while ((line = wrapperReader.readLine()) != null) {
                    streamLinePosition = line.indexOf("http");
                    if (streamLinePosition != -1) {
                        String streamLine = line.substring(streamLinePosition);
                        streamLine = streamLine.replaceAll("\\s*$", "");
                        return streamLine;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each close is attempted on its own, so one failure does not skip the rest.
                if (wrapperConnection != null) {
                    try {
                        wrapperConnection.disconnect();
                    } catch (Exception ignore) {}
                }
                if (wrapperReader != null) {
                    try {
                        wrapperReader.close();
                    } catch (Exception ignore) {}
                }
                if (wrapperStream != null) {
                    try {
                        wrapperStream.close();
                    } catch (Exception ignore) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Each call creates a new task because an AsyncTask instance can be executed only once.
     */
    public void startActivity(final Activity currentActivity) {
        PlayerTask pt = new PlayerTask();
        pt.execute(this.url);
    }
    
    /**
     * Streaming needs only the URL, not the database.
     */
    public boolean needsDB() {
        return false;
    }
    
}
