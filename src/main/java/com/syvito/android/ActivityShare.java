/*
 * Lets the user write a short comment, attach up to MAX_PHOTOS images from the gallery or the
 * camera, and send the post to every configured poster. Each attached image is kept twice: as a
 * Photo in the photos list and as its thumbnail button in AttachedPhotosAdapter, which backs the
 * grid, so every add and remove must change both. Posting gathers PostWork objects from the
 * settings tabs and hands them to an Uploader task that runs them one after another behind a
 * shared progress dialog, then clears the form and closes the screen. The photos list survives
 * configuration changes and is rebuilt into fresh buttons in onCreate.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.common.AbstractApp;
import com.syvito.common.ImageManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityShare extends AbstractProviderActivity {

    /**
     * Serves already-built ImageButtons as the grid cells, so getView ignores convertView and
     * returns the stored button; a position's id is just its index.
     */
    public static class AttachedPhotosAdapter extends BaseAdapter {


        private ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();

        @Override
        public int getCount() {
            return buttons.size();
        }

        @Override
        public Object getItem(int position) {
            return buttons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buttons.get(position);
        }

        public void add(ImageButton imageButton) {
            buttons.add(imageButton);
        }

        public void remove(ImageButton imageButton) {
            buttons.remove(imageButton);
        }

    }

    public static final int MAX_PHOTOS = 5;
    public static final int CHARACTER_COUNT_MAX = 140;

    /**
     * Ties a thumbnail button to the file path that is posted and to the content URI used to
     * rebuild the thumbnail after a configuration change.
     */
    public class Photo {

        public ImageButton ib;
        public Uri photoUri;
        public String photoPath;

        public Photo(ImageButton imageButton, String photoPath, Uri photoUri) {
            this.ib = imageButton;
            this.photoPath = photoPath;
            this.photoUri = photoUri;
        }
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.share);
        
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        App.instanceApp.setupBackgroundView(findViewById(R.id.page));

        TextView title = (TextView) findViewById(R.id.share_title);
        title.setTextColor(App.instanceApp.getTitleColor());

        commentEditText = (EditText) findViewById(R.id.share_comment);

        charCountTextView = (TextView) findViewById(R.id.share_charcount);

        attachedPhotos = (GridView) findViewById(R.id.attached_photos);

        attachedPhotosAdapter = new AttachedPhotosAdapter();
        attachedPhotos.setAdapter(attachedPhotosAdapter);

        // Holds the previous instance's photos list from onRetainCustomNonConfigurationInstance,
        // or null on a first launch; each entry is re-added by URI so that new buttons are built
        // for this activity instead of reusing the old instance's views.
        List<Photo> l = (List<Photo>) getLastCustomNonConfigurationInstance();

        if (l != null) {
            for (Photo photo : l) {
                addPhoto(photo.photoUri);
            }
        }

        cameraButton = (ImageButton) findViewById(R.id.share_camera);

        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_RESULT);
            }
        });

        clearButton = (Button) findViewById(R.id.share_cancel);

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                clearPost();
            }
        });

        ImageButton imageButton = (ImageButton) findViewById(R.id.share_photos);

        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });

        postButton = (Button) findViewById(R.id.share_post);

        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {

                // Posting is refused only when both the comment is empty and no photo is attached;
                // either one alone is enough to post.
                if (StringHelper.isEmpty(commentEditText.getText().toString())
                        && photos.size() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShare.this);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setMessage("Nothing to post");
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing to do..
                        }
                    });
                    alertDialog.show();
                } else {

                    PostItem item = new PostItem(commentEditText.getText().toString(), getPhotos());

                    List<PostWork> workers = new ArrayList<PostWork>();

                    // Only settings tabs that report isSM and isConfigured add posters, and such a
                    // tab is cast to SettingsSM, so isSM must only be true for that type; with
                    // none added, the user is offered the settings screen instead.
                    List<Settings> items = TabSettings.items;

                    if (items != null) {

                        for (Settings tab : items) {

                            if (tab.isSM() && tab.isConfigured()) {
                                SettingsSM settingsSM = (SettingsSM) tab;
                                settingsSM.addPosters(workers);
                            }
                        }
                    }

                    if (workers.isEmpty()) {

                        AlertDialog alertDialog = new AlertDialog.Builder(ActivityShare.this).create();
                        alertDialog.setTitle(com.syvito.android.T.instance.lSMError);
                        alertDialog.setMessage(com.syvito.android.T.instance.lSMMustConfigureSomething);
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (AbstractTab.tabSettings != null) {
                                    AbstractTab.tabSettings.startActivity(ActivityShare.this);
                                }
                            }
                        });
                        alertDialog.show();

                    } else {

                        // The dialog is static and is reused if one already exists, so a second
                        // post while one is on screen does not open another dialog.
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(ActivityShare.this, "Working...",
                                    "Uploading", true, false);
                        }

                        // The arguments travel as plain Objects, so their order must match
                        // doInBackground, which reads the workers list at index 0 and the PostItem
                        // at index 1.
                        new Uploader().execute(workers, item);

                    }
                }
            }
        });

        commentEditText.addTextChangedListener(new CharCounter());
    }

    /**
     * Runs the posters off the UI thread; progress and completion come back on the UI thread,
     * where the shared progressDialog is updated and finally dismissed.
     */
    private class Uploader extends AsyncTask<Object, PostWork, Void> {

        @Override
        protected Void doInBackground(Object... _av) {

            LogHelper.debug(true, ActivityShare.class, "ActivityShare.Uploader.run", "start");

            @SuppressWarnings("unchecked")
            List<PostWork> workers = (List<PostWork>) _av[0];
            PostItem item = (PostItem) _av[1];

            for (PostWork worker : workers) {
                // Each worker decides whether it can take this item; skipped workers show no
                // progress, and the rest post strictly one at a time in list order.
                if (!worker.canPost(item)) continue;
                // Published before post so the dialog names the worker that is currently
                // uploading, using its toString.
                publishProgress(worker);
                worker.post(item);
            }

            LogHelper.debug(true, ImageManager.class, "ActivityShare.Uploader.run", "finished");

            return null;
        }

        @Override
        protected void onProgressUpdate(PostWork... _values) {

            PostWork w = _values[0];
            String s = String.valueOf(w);
            LogHelper.debug(true, ActivityShare.class, "ActivityShare.Uploader.DOING: " + s);

            if (progressDialog != null) {
                progressDialog.setMessage(_values[0].toString());
            }
        }

        @Override
        protected void onPostExecute(Void x) {

            if (progressDialog != null) {
                progressDialog.setMessage("All Done!");
                progressDialog.dismiss();
                progressDialog = null;
            }

            // onDestroy sets commentEditText to null, so this skips clearing and finishing when
            // the activity was destroyed while the upload ran.
            if (commentEditText != null) {
                clearPostAndFinish();
            }
        }

    }

    public class CharCounter implements TextWatcher {

        @Override
        public void afterTextChanged(final Editable _editable) {
            // Shows the characters left out of CHARACTER_COUNT_MAX; nothing caps the input, so 150
            // typed characters show -10.
            charCountTextView.setText(""
                    + (CHARACTER_COUNT_MAX - (_editable).length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }

    private EditText commentEditText;
    private TextView charCountTextView;
    private Button postButton;
    private Button clearButton;

    /**
     * Returns the attached file paths in the order the photos were added; this is what goes into
     * the PostItem.
     */
    protected List<String> getPhotos() {
        List<String> l = new ArrayList<String>();

        for (Photo p : photos) {
            l.add(p.photoPath);
        }

        return l;
    }

    private ImageButton cameraButton;

    private static final int SELECT_PICTURE = 1;

    private static final int CAMERA_RESULT = 2;

    /**
     * Static, so it is shared by every instance; onPostExecute and onDestroy both dismiss it and
     * set it back to null.
     */
    private static ProgressDialog progressDialog;

    private GridView attachedPhotos;

    private List<Photo> photos = new ArrayList<ActivityShare.Photo>();

    private AttachedPhotosAdapter attachedPhotosAdapter;

    @Override
    protected void onActivityResult(final int _requestCode, final int _resultCode, final Intent _data) {
        LogHelper.debug(this, "........ On activity result requestCode = " + _requestCode);
        LogHelper.debug(this, "........ On activity result resultCode = " + _resultCode);

        // Any result other than RESULT_OK, such as the user backing out of the picker or camera,
        // adds nothing.
        if (_resultCode != Activity.RESULT_OK) {
            return;
        }

        if (_requestCode == SELECT_PICTURE) {
            addPhoto(_data.getData());
        } else if (_requestCode == CAMERA_RESULT) {
            // The capture intent sets no output file, so the camera result is read as a Bitmap
            // from the "data" extra and has to be saved to MediaStore to get a URI and path like a
            // gallery pick.
            if (_data.getExtras() == null) {
                return;
            }
            Bitmap photo = (Bitmap) _data.getExtras().get("data");
            // The MediaStore title and description are the destination title followed by the
            // current time in milliseconds, so successive shots get different titles.
            String extra = AbstractApp.instance.getDestinationTitle()
                    + Long.toString(System.currentTimeMillis());
            String insertImage = MediaStore.Images.Media.insertImage(
                    getContentResolver(), photo, extra, extra);
            // insertImage gives back the new image's URI as a string, or null when it could not be
            // saved, in which case nothing is attached.
            if (insertImage == null) {
                return;
            }
            Uri uri = Uri.parse(insertImage);
            addPhoto(uri);
        }
    }

    /**
     * Adds a photo by URI: it checks the limit, resolves the file path, loads a small thumbnail,
     * and only when all three succeed appends a Photo and its button. A URI without a path or a
     * file that cannot be decoded is dropped silently; only the limit shows a dialog.
     */
    public void addPhoto(Uri _uri) {

        /*
         * Let's make sure we don't have too many pictures!
         */
        if (photos.size() >= MAX_PHOTOS) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(com.syvito.android.T.instance.lSMError);
            // The message is formatted with the current count, which at this point always equals
            // MAX_PHOTOS.
            alertDialog.setMessage(String.format(com.syvito.android.T.instance.lsSMTooManyPhotos,
                    photos.size()));
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing to do..
                }
            });
            alertDialog.show();
            return;
        }

        String selectedImagePath = getPath(_uri);
        if (selectedImagePath == null) {
            return;
        }

        final Bitmap b = loadBitmapScaled(new File(selectedImagePath));
        if (b == null) {
            return;
        }
        final ImageButton imageButton = new ImageButton(this);
        imageButton.setImageBitmap(b);

        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finds the Photo whose button was tapped and removes it from both the adapter and
                // the list; returning right after the removal ends the for-each loop before the
                // changed list could throw ConcurrentModificationException.
                for (Photo p : photos) {
                    if (p.ib.equals(v)) {
                        attachedPhotosAdapter.remove(p.ib);
                        photos.remove(p);
                        attachedPhotosAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        });

        photos.add(new Photo(imageButton, selectedImagePath, _uri));

        attachedPhotosAdapter.add(imageButton);
        attachedPhotosAdapter.notifyDataSetChanged();
    }

    /**
     * Decodes the file in two passes: the first reads only the dimensions, the second decodes with
     * a power-of-two sample size. The loop halves both sides while each half would still be at
     * least MAX_SIZE; for 1000x800 it goes 500x400, 250x200, 125x100 and stops because 62x50 is
     * too small, giving scale 8. An image under 120 pixels on either side gets scale 1. A missing
     * file returns null.
     */
    private Bitmap loadBitmapScaled(File _file) {

        final int MAX_SIZE = 60;

        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(_file);
            try {
                BitmapFactory.decodeStream(in, null, o);
            } finally {
                closeQuietly(in);
            }

            int tmpWidth = o.outWidth;
            int tmpHeight = o.outHeight;
            int scale = 1;

            while (true) {
                if (tmpWidth / 2 < MAX_SIZE || tmpHeight / 2 < MAX_SIZE) {
                    break;
                }
                tmpWidth /= 2;
                tmpHeight /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream in2 = new FileInputStream(_file);
            try {
                return BitmapFactory.decodeStream(in2, null, o2);
            } finally {
                closeQuietly(in2);
            }

        } catch (FileNotFoundException e) {

        }

        return null;
    }

    /**
     * Errors on close are ignored so a failed close cannot hide the decode result or the exception
     * from the try block.
     */
    private static void closeQuietly(FileInputStream _in) {
        try {
            _in.close();
        } catch (IOException e) {
        }
    }

    /**
     * Looks up the file path of a media URI through the MediaStore DATA column, returning null
     * when the query gives no cursor or no rows. A provider without that column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst()) {
            return null;
        }

        return cursor.getString(column_index);
    }

    public void clearPostAndFinish() {

        clearPost();
        finish();
    }

    public void clearPost() {
        commentEditText.setText("");

        // Each photo's button is taken out of the adapter before the list is cleared, and the grid
        // is refreshed once at the end.
        for (Photo p : photos) {
            attachedPhotosAdapter.remove(p.ib);
        }
        attachedPhotosAdapter.notifyDataSetChanged();
        photos.clear();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the current photos list to the next instance, which re-adds each one by URI in
        // onCreate.
        return photos;
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");

        // Clearing commentEditText here is what the Uploader checks in onPostExecute to tell that
        // this screen is gone.
        commentEditText = null;
        charCountTextView = null;
        postButton = null;
        clearButton = null;
        cameraButton = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        attachedPhotos = null;
        photos = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AbstractTab.hasNavigateToTab()) {
            finish();
        }
    }

}
