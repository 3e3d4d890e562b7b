/*
 * Robolectric tests of the Facebook login screen reached through Settings, and of the Share tab
 * posting a comment or a photo. AsyncFacebookRunner.posted is a static list of the request bundles
 * the app sends; startHome clears it, so each test counts only its own requests. Login state can
 * outlive a test in the same process, so each test either calls facebookLoggedIn or reads the
 * button label before acting. Each step follows one pattern: tap or click, StartApp.settle to run
 * queued work, follow the activity that was started, then assert.
 */
package com.syvito.android;

import static com.syvito.StartApp.follow;
import static com.syvito.android.GenericHost.rows;
import static com.syvito.android.GenericHost.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;

import com.syvito.StartApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The social tabs of a generic destination: Facebook login in the settings, and sharing a comment or photo. */
@RunWith(RobolectricTestRunner.class)
public class SocialTabsTest
{
	/**
	 * Two home rows: the settings list and the share screen.
	 */
	static final String TABS = "[{\"id\":\"SettingsTab\",\"title\":\"Settings\"},{\"id\":\"SMCommentTab\",\"title\":\"Share\"}]";
	/**
	 * A fragment of settings members with no enclosing braces, passed as GenericHost.start's
	 * second argument; it switches on Facebook and comments and sets an app id.
	 */
	static final String FACEBOOK = "\"smFacebookEnabled\":true,\"smFacebookID\":\"1234567890\",\"smCommentEnabled\":true";

	ActivityTopList top;

	@Before
	public void startHome() throws Exception
	{
		top = GenericHost.start(TABS, FACEBOOK);
		// posted is static, so without clearing it bundles from an earlier test would throw off
		// the size checks.
		AsyncFacebookRunner.posted.clear();
	}

	/** Logs in or out of Facebook on its screen in the settings, as needed. */
	void facebookLoggedIn(boolean in) throws Exception
	{
		tapRow(top, "Settings");
		ActivitySettingsList settings = follow(top, ActivitySettingsList.class);
		tapRow(settings, "Facebook");
		ActivitySMFacebook facebook = follow(settings, ActivitySMFacebook.class);
		// The button label gives the current state. To end logged in, it clicks only when the
		// label starts with "Login"; to end logged out, only when it starts with "Logout".
		// Otherwise no click is made.
		if (facebook.loginout.getText().toString().startsWith(in ? "Login" : "Logout"))
			facebook.loginout.performClick();
		StartApp.settle();
	}

	@Test
	public void facebookSettingLogsInAndOut() throws Exception
	{
		tapRow(top, "Settings");
		ActivitySettingsList settings = follow(top, ActivitySettingsList.class);
		tapRow(settings, "Facebook");
		ActivitySMFacebook facebook = follow(settings, ActivitySMFacebook.class);
		if (facebook.loginout.getText().toString().startsWith("Logout"))
		{
			facebook.loginout.performClick();		// a login left by an earlier test of this app process
			// follow is called on settings again to pick up the screen it started next, so the
			// checks below read that instance.
			facebook = follow(settings, ActivitySMFacebook.class);
		}
		assertEquals("Not logged in", facebook.identity.getText().toString());
		assertEquals("Login to Facebook", facebook.loginout.getText().toString());

		facebook.loginout.performClick();
		StartApp.settle();
		// The identity shown after login is expected to be the JVM's user.name property.
		String me = System.getProperty("user.name");
		assertEquals("Logged in as " + me, facebook.identity.getText().toString());
		assertEquals("Logout from Facebook", facebook.loginout.getText().toString());
		// Once logged in, the Facebook row in settings gains " | " and the user's name; after
		// logout it goes back to the bare title.
		assertEquals("the settings row names the user", asList("Facebook | " + me), rows(settings));

		facebook.loginout.performClick();
		StartApp.settle();
		assertEquals("Not logged in", facebook.identity.getText().toString());
		assertEquals(asList("Facebook"), rows(settings));
	}

	@Test
	public void shareWithoutAFacebookLoginLeadsToTheSettings() throws Exception
	{
		facebookLoggedIn(false);
		tapRow(top, "Share");
		ActivityShare share = follow(top, ActivityShare.class);
		((EditText) share.findViewById(R.id.share_comment)).setText("Lovely sunset");
		// The counter counts down from 140: "Lovely sunset" is 13 characters, and 140 - 13 = 127.
		assertEquals("127", ((TextView) share.findViewById(R.id.share_charcount)).getText().toString());
		share.findViewById(R.id.share_post).performClick();
		StartApp.settle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Posting Error", shadowOf(alert).getTitle().toString());
		assertEquals("Press 'Settings' first to configure Social Media", shadowOf(alert).getMessage().toString());

		// The dialog's positive button must start the settings list from the share screen, which
		// the follow call asserts, and nothing is sent.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.settle();
		follow(share, ActivitySettingsList.class);
		assertTrue("nothing posted", AsyncFacebookRunner.posted.isEmpty());
	}

	@Test
	public void shareTextPostsOnTheFacebookWall() throws Exception
	{
		facebookLoggedIn(true);
		tapRow(top, "Share");
		ActivityShare share = follow(top, ActivityShare.class);
		((EditText) share.findViewById(R.id.share_comment)).setText("Lovely sunset");
		share.findViewById(R.id.share_post).performClick();
		StartApp.settle();
		// A successful post finishes the share screen.
		assertTrue(share.isFinishing());

		// A text-only share is one request to the user's feed, carrying the comment as its
		// message.
		assertEquals(1, AsyncFacebookRunner.posted.size());
		assertEquals("me/feed", AsyncFacebookRunner.posted.get(0).getString("graphPath"));
		assertEquals("Lovely sunset", AsyncFacebookRunner.posted.get(0).getString("message"));
	}

	/** The gallery's content provider: one photo. */
	public static class Gallery extends ContentProvider
	{
		/**
		 * The file the query reports; it is set by the test before the picker result is delivered.
		 */
		static File photo;
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection and returns one row whose DATA column holds
		 * the photo's path, so the picked content URI resolves to that file.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {photo.getPath()});
			return cursor;
		}
		/**
		 * Every URI reports the PNG type.
		 */
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Insert, delete and update are no-ops that return null or 0.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void sharePhotoPostsItToTheDestinationsFacebookAlbum() throws Exception
	{
		facebookLoggedIn(true);
		// Writes a real 200 by 150 PNG into the app cache dir, so the attachment path checked at
		// the end points at an existing file.
		Gallery.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.png");
		try (FileOutputStream out = new FileOutputStream(Gallery.photo))
		{
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "media");

		tapRow(top, "Share");
		// Built through a controller from the intent the tap started, so the test can recreate the
		// screen later; follow alone gives no controller.
		ActivityController<ActivityShare> controller = Robolectric.buildActivity(ActivityShare.class, StartApp.started(top, ActivityShare.class)).setup();
		ActivityShare share = controller.get();
		share.findViewById(R.id.share_photos).performClick();
		// The photo button starts a chooser. The test answers it with RESULT_OK and a content URI
		// under the "media" authority, which Gallery turns into the file path.
		Intent pick = shadowOf((Activity) share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		shadowOf((Activity) share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// the photo stays attached when the screen turns
		share = controller.recreate().get();
		// One attached photo survives the recreate.
		assertEquals(1, ((GridView) share.findViewById(R.id.attached_photos)).getAdapter().getCount());
		((EditText) share.findViewById(R.id.share_comment)).setText("Sunset from the lookout");
		share.findViewById(R.id.share_post).performClick();
		StartApp.settle();
		assertTrue(share.isFinishing());

		assertEquals("an album named for the destination, then the photo in it, not on the wall", 2, AsyncFacebookRunner.posted.size());
		// Requests are checked in the order sent: the album first, then the photo.
		Bundle album = AsyncFacebookRunner.posted.get(0), photo = AsyncFacebookRunner.posted.get(1);
		assertEquals("me/albums", album.getString("graphPath"));
		assertEquals("Demo Guide", album.getString("name"));
		// The photo is posted to a path of digits followed by /photos, a numeric id rather than
		// "me".
		assertTrue(photo.getString("graphPath"), photo.getString("graphPath").matches("\\d+/photos"));
		assertEquals("Sunset from the lookout", photo.getString("message"));
		// The attachment bundle carries a path to an existing file.
		assertTrue(new File(photo.getBundle("fileAttachment").getString("filePath")).isFile());
	}
}
