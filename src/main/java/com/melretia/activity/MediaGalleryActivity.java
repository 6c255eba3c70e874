/*
 * Displays a swipeable full-screen gallery of location images passed in through the launching
 * Intent, with an "n/total" counter, and lets the user share the image currently shown. onCreate
 * reads a serialized MediaGalleryModel, attaches the pager adapter and jumps to the starting page,
 * after which page changes update the counter. Sharing runs from onClick through ShareMedia and
 * StartShareTask into a background task that downloads the image with Glide, writes it as a JPEG
 * into the app's external files directory, and on the UI thread opens a share chooser. The
 * asyncTask_ShareTask field allows only one share at a time, and SystemDismiss tells a dismissal
 * made by code apart from the user cancelling the progress dialog, which stops the task.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.adapter.MediaGalleryAdapter;
import com.melretia.model.LocationImageModel;
import com.melretia.model.MediaGalleryModel;
import com.melretia.utility.CommonUtils;
import com.prinerex.FontUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class MediaGalleryActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = MediaGalleryActivity.class.getName();
    /**
     * Intent extra key holding a Serializable MediaGalleryModel that onCreate reads.
     */
    public static final String KEY_MODEL = "key_model";

    private Typeface medium = null, regular = null;
    private ViewPager viewPager = null;
    private ImageView img_Download = null;
    private ImageView img_Share = null;
    private TextView txt_count = null;

    private List<LocationImageModel> locationImages = null;
    /**
     * Starting page taken from the model; applied only when it is below the image count.
     */
    private int Position = 0;

    /**
     * The single in-flight share task; null means idle. It is cleared by onPostExecute or
     * StopShareTask so that a later tap can start a new one.
     */
    private AsyncTask_ShareTask asyncTask_ShareTask = null;
    /**
     * Set to true right before code dismisses the progress dialog so the dismiss listener does not
     * stop the task; reset to false for each new task.
     */
    private boolean SystemDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediagallery);

        medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        img_Download = (ImageView) findViewById(R.id.img_Download);
        img_Download.setOnClickListener(this);
        img_Share = (ImageView) findViewById(R.id.img_Share);
        img_Share.setOnClickListener(this);
        txt_count = (TextView) findViewById(R.id.txt_count);
        txt_count.setTypeface(medium);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Keeps one page on each side of the current page built and in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setClipChildren(false);


        if (getIntent() != null && getIntent().getExtras() != null) {
            MediaGalleryModel mediaGalleryModel = (MediaGalleryModel) getIntent().getExtras().getSerializable(KEY_MODEL);

            if (mediaGalleryModel != null) {
                locationImages = mediaGalleryModel.getLocationImages();
                Position = mediaGalleryModel.getPosition();

                // For example, 3 images with Position 3 fails the check, so no adapter is set and
                // the counter is never updated.
                if (locationImages != null && locationImages.size() > 0 && locationImages.size() > Position) {
                    MediaGalleryAdapter mediaGalleryAdapter = new MediaGalleryAdapter(this, locationImages);
                    viewPager.setAdapter(mediaGalleryAdapter);

                    // The page listener is added only afterwards, so the counter for the first
                    // page is set here directly.
                    selectedPosition(Position);
                    viewPager.setCurrentItem(Position, false);

                    viewPager.addOnPageChangeListener(this);
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.img_Download:
                break;
            case R.id.img_Share:
                ShareMedia();
                break;
        }
    }

    private void ShareMedia() {
        try {
            if (locationImages != null && locationImages.size() > 0) {
                // Shares the page now on screen, which may differ from the starting Position after
                // swiping.
                int currentPosition = viewPager.getCurrentItem();

                String Url = locationImages.get(currentPosition).getLocationImageUrl();

                if (!TextUtils.isEmpty(Url)) {
                    StartShareTask(this, Url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*-------------------------------START SHARE TASK---------------------------------------*/
    private synchronized void StartShareTask(Context context, String Url) {
        // A tap while a task is already running is ignored.
        if (asyncTask_ShareTask == null) {
            if (CommonUtils.CheckNetwork(this, null)) {
                asyncTask_ShareTask = new AsyncTask_ShareTask(context);

                // From Honeycomb on, the thread pool executor lets this task run alongside other
                // AsyncTasks instead of waiting in the default serial queue.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask_ShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url);
                } else {
                    asyncTask_ShareTask.execute(Url);
                }
            } else {
                CommonUtils.CheckNetworkNoMessage(this);
            }
        }
    }

    private synchronized void StopShareTask() {
        // After cancel(true), AsyncTask skips onPostExecute, so no chooser opens. Clearing the
        // field lets a new share start.
        if (asyncTask_ShareTask != null && !asyncTask_ShareTask.isCancelled()) {
            asyncTask_ShareTask.cancel(true);
            asyncTask_ShareTask = null;
        }
    }

    private class AsyncTask_ShareTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog = null;
        private final Context context;

        public AsyncTask_ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String FilePath = null;
            String url = params[0];
            try {
                // get() blocks this worker thread until Glide has loaded the bitmap scaled to fit
                // within 720x720, so it must stay off the UI thread.
                Bitmap imgSource = Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .into(720, 720)
                        .get();

                if (imgSource != null) {
                    File rootDir = context.getExternalFilesDir(null);

                    if (rootDir != null) {
                        // A fixed file name, so each share overwrites the file from the previous
                        // one.
                        FilePath = rootDir.getAbsolutePath() + File.separator + "attachment.jpg";
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // The image is encoded to JPEG at quality 90 in memory and then written in
                        // a single call.
                        imgSource.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                        byte[] byteArray = bytes.toByteArray();
                        CommonUtils.WriteFile(FilePath, byteArray);
                        return FilePath;
                    }
                }
            } catch (Exception ex) {
                // Load, encode and write failures all end up here and lead to a null result.
                MyBugfender.Log.e(TAG, "Sharing " + url + " failed", ex);
            }
            // Null is also returned when the bitmap or the external directory is unavailable;
            // shareImage then does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String FilePath) {
            if (progressDialog != null) {
                // Marks this as a code dismissal so the listener does not cancel a task that has
                // already finished.
                SystemDismiss = true;
                progressDialog.dismiss();
            }
            shareImage(FilePath);
            // Frees the slot so the next share tap can start a new task.
            asyncTask_ShareTask = null;
        }
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(MediaGalleryActivity.this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(MediaGalleryActivity.this, getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        // The back key can cancel the dialog, which fires the dismiss listener and stops the task;
        // a touch outside cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a dismissal made by the user, with the flag still false, cancels the
                // download.
                if (!SystemDismiss) {
                    MyBugfender.Log.d(TAG, "onDismiss StopShareTask");
                    StopShareTask();
                }
            }
        });
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * A null or empty path, from a failed download, skips sharing silently.
     */
    private void shareImage(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared Image");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                // Attaches the written file as a file URI; the read-grant flag is added for the
                // receiving app.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(result)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share image"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*-------------------------------END SHARE TASK---------------------------------------*/


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sets the counter for a zero-based page index; for example, page 0 of 5 shows "1/5". A
     * gallery with a single image hides the counter.
     */
    private void selectedPosition(int position) {
        if (locationImages != null && txt_count != null) {
            if (locationImages.size() > 1) {
                txt_count.setVisibility(View.VISIBLE);
                txt_count.setText((position + 1) + "/" + locationImages.size());
            } else {
                txt_count.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        viewPager.removeOnPageChangeListener(this);

        // Sets the flag first so this dismissal does not fire StopShareTask through the listener;
        // the task is then stopped explicitly below.
        if (asyncTask_ShareTask != null && asyncTask_ShareTask.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_ShareTask.progressDialog.dismiss();
        }

        StopShareTask();
    }
}
