/*
 * Supplies bitmaps for image URLs from three sources in turn: a precache of images packed into one
 * data file, an in-memory map of earlier downloads, and a background download.
 * getImageBitmapForURL returns null for a URL it has not fetched yet, queues it and starts a
 * single Downloader task; that task drains the queue, stores each bitmap, and posts an update
 * through PostHelper per URL and a final one with a null URL. All state is static and the methods
 * touching it are synchronized on the class, so the main thread and the download thread take
 * turns. setPrecacheDirectory must run before lookups for the precache to be consulted.
 */
package com.syvito.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ImageManager {
    /**
     * One entry per requested URL; bitmap stays null until a download stores one.
     */
    static class ImageInfo {
        String url;
        Bitmap bitmap;
    }

    /**
     * offset and length locate one image's bytes inside precache_data.
     */
    static class PrecacheImage {
        String etag;
        String last_modified;
        int offset;
        int length;
    }

    /**
     * imaged maps each URL to its entry, precached maps the MD5 of a URL to its slice of
     * precache_data, urls holds URLs still to download as a set so each is queued at most once,
     * and downloader is non-null while a task runs.
     */
    static private HashMap<String,ImageInfo> imaged;
    static private HashMap<String,PrecacheImage> precached;
    static private byte[] precache_data;
    static private Downloader downloader; 
    static private HashSet<String> urls;

    static public synchronized Bitmap getImageBitmapForURL(String _url) {
        if(imaged == null) {
            imaged = new HashMap<String,ImageManager.ImageInfo>();
        }
        if(urls == null) {
            urls = new HashSet<String>();
        }

        // The precache is checked first and decoded again on every call rather than kept; if the
        // bytes do not decode, the lookup falls through to memory and download.
        if(precached != null) {
            String hash = StringHelper.MD5(_url);
            PrecacheImage pi = precached.get(hash);
            if(pi != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(
                    precache_data, 
                    pi.offset, 
                    pi.length);
                if(bitmap != null) {
                    return bitmap;
                }
            }
        }

        // An existing entry is returned even while its bitmap is null, so a URL that is queued,
        // downloading or failed is not queued again.
        ImageInfo info = imaged.get(_url);
        if(info != null) {
            return info.bitmap;
        }

        LogHelper.debug(true, ImageManager.class, "ImageManager.getImage",
                "must download url=", _url);

        info = new ImageInfo();
        info.url = _url;
        imaged.put(_url, info);
        urls.add(info.url);

        // Only one Downloader runs at a time; a running one picks this URL up from urls.
        if(downloader == null) {
            downloader = new Downloader();
            downloader.execute();
        }
        return null;
    }
    
    /**
     * doInBackground runs on a worker thread, onProgressUpdate and onPostExecute on the main
     * thread.
     */
    static private class Downloader extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... _params) {

            LogHelper.debug(true, ImageManager.class, "ImageManager.Downloader.run",
                "start");
            
            // Loops until getNextImageToDownload finds the queue empty. An IOException is logged
            // and the URL is still published, but its entry keeps a null bitmap; since urls is a
            // HashSet, downloads run in no fixed order.
            while(true) {
                String url = getNextImageToDownload();
                LogHelper.debug(true, ImageManager.class, "ImageManager.Downloader.run",
                        "dequeued=", url);
                if(url == null)
                    break;
                try {
                    final URL _url = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)_url.openConnection();
                    try {
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        try {
                            Bitmap map = BitmapFactory.decodeStream(is);
                            putBitmapForURL(url, map);
                        } finally {
                            is.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch(IOException x) {
                    LogHelper.debug(true, ImageManager.class, "ImageManager.Downloader.run",
                            "caught exception=", x);
                }
                this.publishProgress(url);
            }
            
            LogHelper.debug(true, ImageManager.class, "ImageManager.Downloader.run",
                    "finished");
            
            return null;
        }
        
        @Override
        protected void onProgressUpdate(String... _values) {
            for(String url : _values) {
                PostHelper.postImageUpdated(null, url);
            }
        }
        
        /**
         * The null URL tells listeners the whole batch ended; clearDownloader then runs on the
         * main thread.
         */
        @Override
        protected void onPostExecute(Void _result) {
            PostHelper.postImageUpdated(null, null);
            clearDownloader();
        }
    }
    

    static private synchronized void clearDownloader() {
        downloader = null;
        // URLs queued after the loop found the queue empty get a Downloader of their own.
        if(!urls.isEmpty()) {
            downloader = new Downloader();
            downloader.execute();
        }
    }
    
    /**
     * Removes and returns any one queued URL, or null when nothing is queued or the set was never
     * created.
     */
    static private synchronized String getNextImageToDownload() {
        if(urls == null)
            return null;
        Iterator<String> i = urls.iterator();
        if(i.hasNext()) {
            String url = i.next();
            urls.remove(url);
            return url;
        }
        return null;
    }
    
    /**
     * Called from the download thread; a null bitmap from a failed decode is stored as it is.
     */
    static private synchronized void putBitmapForURL(String _url, Bitmap _bitmap) {
        LogHelper.debug(true, ImageManager.class, "ImageManager.putBitmapForURL",
                "url=", _url, "bitmap=", _bitmap);
        ImageInfo info = imaged.get(_url);
        if(info != null) {
            info.bitmap = _bitmap;
        } else {
            LogHelper.error(true, ImageManager.class, "ImageManager.putBitmapForURL",
                    "url=", _url, "II does not exist???");
        }
    }
    
    /**
     * Loads precache.json and precache.data from _directory. Each index key is the MD5 hash that
     * getImageBitmapForURL looks up, and each value gives offset and length into the data file;
     * entries with length 0 or less, including a missing length, are dropped. If a file is missing
     * the previous precache stays as it was, but if reading the index or data fails both fields
     * are cleared so no index points into absent data.
     */
    static public synchronized void setPrecacheDirectory(String _directory) {
        LogHelper.debug(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
            "set up",
            "_directory=", _directory);
        
        if(StringHelper.isEmpty(_directory)) {
            LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
                    "directory does not exist=", _directory);
            return;
        }

        String index_path = _directory + "/precache.json";

        if(!DABIO.isFile(index_path)) {
            LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
                    "does not exist=", index_path);
            return;
        }
        
        String data_path = _directory + "/precache.data";

        if(!DABIO.isFile(data_path)) {
            LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
                    "does not exist=", data_path);
            return;
        }
        
        JSONObject index = DABIO.loadJSONObjectFromFile(index_path);
        
        if(index == null) {
            LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
                    "is empty or is not readabke=", index_path);
            return;
        }

        precached = new HashMap<String,PrecacheImage>();
        JSONObject jo;
        try {
            Iterator<?> i = index.keys();
            while(i.hasNext()) {
                String hash = (String)i.next();
                jo = index.getJSONObject(hash);
                PrecacheImage precache_image = new PrecacheImage();
                precache_image.etag = ItemJSON.getString(jo, "etag", null);
                precache_image.last_modified = ItemJSON.getString(jo, "last_modified", null);
                precache_image.offset = ItemJSON.getInt(jo, "offset", 0);
                precache_image.length = ItemJSON.getInt(jo, "length", 0);
                if(precache_image.length > 0) {
                    precached.put(hash, precache_image);
                }
            }
        }  catch(JSONException x) {
            LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
                    "issue reading", index_path, x);
            precached = null;
            precache_data = null;
            return;
        }
        
        precache_data = DABIO.loadBytesFromFile(data_path);
        
        if(precache_data == null) {
            LogHelper.error(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
                    "is empty or is not readable=", data_path);
            precached = null;
            precache_data = null;
            return;
        }
        
        LogHelper.debug(true, ImageManager.class, "ImageManager.setPrecacheDirectory",
                "set up",
                "count=", precached.size());
    }
    
}
