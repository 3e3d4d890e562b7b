/*
 * Keeps a Facebook SDK client whose access token and expiry are stored in a Session named
 * "FacebookHelper", and sends Graph requests with that token. A login starts with authorize, the
 * result reaches the SDK through authorizeCallback, and doLogin then copies the token and expiry
 * into the session so that later instances restore them in their constructor. logout and
 * clearSession remove those stored values. processBitmap re-encodes an image file as JPEG in the
 * cache directory, giving a file that postPhoto can attach.
 */
package com.syvito.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.PostItem;
import com.syvito.android.Session;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class FacebookHelper {
    public static final String FACEBOOK_ACCESS_TOKEN = "facebook.accessToken";
    public static final String FACEBOOK_ACCESS_TOKEN_EXPIRES = "facebook.accessToken.expires";
    public static final String FACEBOOK_USER_NAME = "facebook.userName";
    public static final String NOT_LOGGED_IN = "Not logged in";
    public static final String[] permissionsDefault = new String[] { "publish_stream", "create_event", "rsvp_event", "publish_checkins", "offline_access" };
    /**
     * Read once, when the class is initialized, from App.instanceApp, so that instance must
     * already exist before this class is first used.
     */
    public static final String APP_ID = App.instanceApp.getString("smFacebookID", null);

    private final Facebook facebook;
    private final Session session;
    /**
     * Shared by all instances and set only by setUserName; getUserName reads the session value
     * instead of this field.
     */
    public static String userName;

    public FacebookHelper() {
    	session = new Session(DAB.context, "FacebookHelper");
        facebook = new Facebook(APP_ID);
        // Each new instance restores the token saved by doLogin; with nothing stored the token is
        // null and the expiry 0.
        facebook.setAccessToken(session.getString(FACEBOOK_ACCESS_TOKEN, null));
        facebook.setAccessExpires(session.getLong(FACEBOOK_ACCESS_TOKEN_EXPIRES, 0L));
    }    

    public void authorizeCallback(int requestCode, int resultCode, Intent intent) {
        facebook.authorizeCallback(requestCode, resultCode, intent);
    }
    
    public void authorize(Activity activity, final Facebook.DialogListener facebookListener) {
    	authorize(activity, permissionsDefault, facebookListener);
    }
    public void authorize(Activity activity, final String permissions[], final Facebook.DialogListener facebookListener) {
        facebook.authorize(activity, permissions, facebookListener);
        LogHelper.marker(true);
        LogHelper.debug(true, this, "authorize", "isSessionValid=", isSessionValid());
    }

    public boolean isSessionValid() {
    	// Needs both the SDK session check and App.instanceApp.hasSMFacebook() to be true.
    	return facebook.isSessionValid()&&(App.instanceApp.hasSMFacebook());
    }


    public void doLogin() {
        session.set(FACEBOOK_ACCESS_TOKEN, facebook.getAccessToken());
        session.set(FACEBOOK_ACCESS_TOKEN_EXPIRES, facebook.getAccessExpires());
    }

    public void logout(Context context) {
        try {
            facebook.logout(context);
        } catch (MalformedURLException e) {
            LogHelper.error(this, e.getMessage(), e);
        } catch (IOException e) {
        	LogHelper.error(this, e.getMessage(), e);
        } finally {
        	// Runs even when the SDK logout throws, so the stored token and expiry are removed in
        	// every case.
        	clearSession();
        }
    }

	public void clearSession() {
		session.remove(FACEBOOK_ACCESS_TOKEN);
        session.remove(FACEBOOK_ACCESS_TOKEN_EXPIRES);
	}

    public void getMe(AsyncFacebookRunner.RequestListener listener) {
    	new AsyncFacebookRunner(facebook).request("me", listener);
    }

    /**
     * Store the userName.
     * @param userName
     */
    public void setUserName(String userName) {
    	FacebookHelper.userName = userName;
    	session.set(FACEBOOK_USER_NAME, userName);
    }
    /**
     * @return Return the name for display.
     */
    public String getUserName() {
        // Returns null while the session is invalid, even if a name is stored.
        if(!isSessionValid()) return null;
        return session.getString(FACEBOOK_USER_NAME, null);
    }
    public static String getSummary() {
    	// Builds a fresh instance, so the result reflects whatever the session holds at call time.
    	FacebookHelper fb = new FacebookHelper();
        return fb.getUserName();
    }

    public void postMessage(AsyncFacebookRunner.RequestListener requestListener, String message) {
    	Bundle bundle=new Bundle();
        bundle.putString("message", message);
        // The token is also sent explicitly among the request parameters.
        bundle.putString("access_token", facebook.getAccessToken());
        post("me/feed", requestListener, bundle);
    }
    
    public void createAlbum(AsyncFacebookRunner.RequestListener requestListener, String albumName) {
    	Bundle bundle=new Bundle();
        bundle.putString("name", albumName);
        bundle.putString("access_token", facebook.getAccessToken());
        post("me/albums", requestListener, bundle);
    }
    
    public void postPhoto(AsyncFacebookRunner.RequestListener requestListener, Long albumId, File filePath, String msg) {
    	Bundle bundle=new Bundle();
    	bundle.putString("access_token", facebook.getAccessToken());
    	// The message is added only when it is not empty; otherwise the photo is posted without
    	// one.
    	if(!StringHelper.isEmpty(msg))
            bundle.putString("message", msg);
        Bundle fa=new Bundle();
        // The image goes as a nested "fileAttachment" Bundle holding only the file path.
        fa.putString("filePath", filePath.getPath());
        bundle.putBundle("fileAttachment", fa);
    	// The Graph path is built from the album id, for example album 123 gives "123/photos".
    	post(albumId + "/photos", requestListener, bundle);
    }
    
    public void post(String page, AsyncFacebookRunner.RequestListener requestListener, Bundle bundle) {
    	AsyncFacebookRunner asyncFacebookRunner = new AsyncFacebookRunner(facebook);
		// postMessage, createAlbum and postPhoto all send their requests through this method with
		// the POST method.
		asyncFacebookRunner.requestSynchronous(page, bundle, "POST", requestListener);
    }


    public static File processBitmap(final String path) throws IOException {
        //check the cache
        File imgfile = new File(DAB.context.getCacheDir(), StringHelper.MD5(path));
        if(imgfile.exists())
            return imgfile;
        
        //recompress the image as JPEG and save in cache
        LogHelper.debug(FacebookHelper.class, "==== = = = == Processing file and creating cached image ");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        
        final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // decodeFile returns null when the file cannot be decoded, which is turned into an
        // IOException here.
        if(bitmap == null)
            throw new IOException("Unable to decode image: " + path);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, PostItem.PHOTO_COMPRESSION_QUALITY, baos);
        // The bitmap is recycled as soon as its JPEG bytes are in memory, before the file is
        // written.
        bitmap.recycle();
        final OutputStream fos = new FileOutputStream(imgfile);
        try {
            fos.write(baos.toByteArray());
        } catch (IOException e) {
            // A partly written file is deleted so that a later call does not return it as a valid
            // cache hit.
            imgfile.delete();
            fos.close();
            throw e;
        }
        fos.close();
        return imgfile;
    }
}
