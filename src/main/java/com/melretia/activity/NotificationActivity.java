/*
 * Shows a reminder screen over the lock screen that lets a logged-in retailer photograph a cooler
 * and upload it. On launch it checks the login and calls setAlarmDateTime. That call reschedules
 * the daily reminder alarm and closes the screen unless today's upload is still pending. The
 * upload button opens the camera, which writes to a cache file whose URI is kept in fileUri.
 * onActivityResult passes that URI through beginCrop to a background task. The task rotates,
 * resizes and stamps the image, overwrites the file, posts it as multipart form data and parses
 * the reply. A success stores the upload time in shared preferences, and setAlarmDateTime reads
 * that time back to decide whether today's upload is done.
 */
package com.melretia.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.CoolerImageSaveModel;
import com.melretia.receiver.AlarmReceiver;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.UriFileUtils;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.CoolerImageSave;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.soundcloud.android.crop.CropUtil;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Log tag passed to every MyBugfender call in this class.
     */
    private static final String TAG = NotificationActivity.class.getName();

    /**
     * Content type of the "file" part added to the multipart upload.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /**
     * Request codes matched in onActivityResult; only REQUEST_CAMERA is passed to
     * startActivityForResult in this class.
     */
    private static final int CROP_FROM_CAMERA = 9163;
    private static final int REQUEST_CAMERA = 9164;

    /**
     * Holds the login state, the auth token, the server prefix index and the last upload timestamp
     * read and written below.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private Typeface medium = null;
    private Typeface regular = null;
    /**
     * Camera output destination, set in OpenCamera and saved in onSaveInstanceState, so it
     * survives the activity being recreated while the camera app is in front.
     */
    private Uri fileUri;
    /**
     * Set as a side effect of getUniqueImageName and later used as the file name of the uploaded
     * part.
     */
    private String filename = null;
    private static final String IMAGE_EXTENSION = ".jpg";
    private static final String IMAGE_PREFIX = "IMG_";

    /**
     * Marker view that is never attached to the layout; only its id matters, and beginCrop uploads
     * only when that id is rlay_coolerimage.
     */
    private View anchorview_selected = null;

    /**
     * True while code dismisses the progress dialog itself, so the dismiss listener can tell that
     * apart from a user cancel, which stops the upload.
     */
    private boolean SystemDismiss = false;
    /**
     * The running upload, or null when idle; StartCoolerImageSave starts a new one only while this
     * is null.
     */
    private AsyncTask_CoolerImageSave asyncTask_CoolerImageSave = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The marker view cannot be stored in a Bundle, so only a flag is saved and an equivalent
        // view is rebuilt here.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            filename = savedInstanceState.getString("filename");
            if (savedInstanceState.getBoolean("coolerImageSelected", false)) {
                View view = new View(this);
                view.setId(R.id.rlay_coolerimage);
                anchorview_selected = view;
            }
        }

        // Must use the same preferences file name as setAlarmDateTime, which reads the upload
        // timestamp from it.
        mSharedPreferences_Private =  getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        // Leaves before setContentView, so a logged-out user never sees the screen.
        if (!LogoutUtils.isLogin(mSharedPreferences_Private)) {
            finish();
            return;
        }

        // Returns true only when today's upload is pending; it also reschedules the alarm and
        // plays the sound, even on the path that then finishes.
        if (!setAlarmDateTime(getApplicationContext(), true)){
            finish();
            return;
        }

        setContentView(R.layout.activity_notification);

        // Keeps the activity open when the user touches outside its window.
        setFinishOnTouchOutside(false);

        setTitle("");

        final Window win = getWindow();

        // Important
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Turn on the screen
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Keep the screen on
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When user click on notification bar
        // Open this activity above lock screen
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        final ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        final TextView txtnotification_title = (TextView) findViewById(R.id.txtnotification_title);
        txtnotification_title.setTypeface(medium);

        final TextView txtnotification_detail = (TextView) findViewById(R.id.txtnotification_detail);
        txtnotification_detail.setTypeface(regular);

        final Button btnDialogUpload = (Button) findViewById(R.id.btnDialogUpload);
        btnDialogUpload.setTypeface(medium);
        btnDialogUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked again at click time, because the session can end while the
                // screen stays open.
                if (LogoutUtils.isLogin(mSharedPreferences_Private)) {
                    Upload_Cooler_Image();
                }else{
                    // Relogin to save image
                    OpenActivity.goToLogin(NotificationActivity.this, false);
                }
            }
        });
    }


    /**
     * Static so it can be used with any Context, without an instance of this activity.
     */
    public static final AlarmManager getAlarmManager(Context context){
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The same explicit intent and request code 0 give a matching PendingIntent on every call, so
     * the cancel in setMyAlarmManagerDateTime removes the alarm set earlier.
     */
    public static final PendingIntent getAlarmManagerPendingIntent(Context context){

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


    /**
     * Returns true only for a retailer with push enabled and a non-empty reminder time whose last
     * upload day is not today; every other case, including any exception, returns false.
     */
    public static final boolean setAlarmDateTime(Context context, boolean IsPlaySound) {

        MyBugfender.Log.d(TAG,"setAlarmDateTime IsPlaySound => "+IsPlaySound);


        try
        {
            UserLoginModel userLoginModel = GsonParserUtils.getUserLoginModel(context);

            SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

            if (userLoginModel != null && userLoginModel.getIsRetailer() != null && userLoginModel.getIsRetailer() ) {

                if (userLoginModel.getEnablePushNotification() != null && userLoginModel.getEnablePushNotification() && !TextUtils.isEmpty(userLoginModel.getPushNotificationTime())){

                    // Parses the "HH:mm" reminder time and rebuilds it as a Date through
                    // DateUtils.getTime, so, for "18:30", hours 18 and minutes 30.
                    final Date date = DateUtils.getDateParse("HH:mm", userLoginModel.getPushNotificationTime());
                    int hours = DateUtils.getHours(date);
                    int minutes = DateUtils.getMinutes(date);
                    Date pushNotificationDateTime = DateUtils.getTime(hours, minutes);

                    // A missing timestamp defaults to 0, the epoch, which never matches today, so
                    // a user who has never uploaded counts as pending.
                    Date imageUploadedDate = new Date(mSharedPreferences_Private.getLong("sp_imageuploadedtimestamp", 0));

                    Date imageUploadedDateWithoutHoursMinutesSeconds = DateUtils.removeHoursMinutesSeconds(imageUploadedDate);

                    Date TodayDate = DateUtils.getTodayDate();


                    // Compares days only, since the upload time is stripped of hours, minutes and
                    // seconds before it is compared with today's date.
                    if (!DateUtils.EqualDateTime(imageUploadedDateWithoutHoursMinutesSeconds, TodayDate)){/* Pending*/

                        // onCreate passes true, so the default notification sound plays when the
                        // reminder screen opens with an upload pending; sound failures are
                        // swallowed.
                        if (IsPlaySound){
                            // Play Audio
                            try{
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(context, notification);
                                r.play();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // While pending, the next alarm is always pushed one day ahead, since
                        // today's reminder is the one showing now.
                        setMyAlarmManagerDateTime(context, pushNotificationDateTime, true);

                        return true;
                    }


                    // Upload already done today: if DateUtils.LessDateTime puts the current time
                    // before the reminder, today's reminder time is kept, otherwise it moves a day
                    // ahead; for example 14:00 against 18:30 keeps 18:30 today.
                    if (DateUtils.LessDateTime(DateUtils.getTodayDateOfMonth(), pushNotificationDateTime)){
                        setMyAlarmManagerDateTime(context, pushNotificationDateTime, false);
                    }
                    else {
                        setMyAlarmManagerDateTime(context, pushNotificationDateTime, true);
                    }


                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Also reached after an upload made today, once the alarm above has been rescheduled.
        return false;

    }

    /**
     * IsForNextDay shifts the given time by DateUtils.getNextDay before scheduling; all exceptions
     * are swallowed.
     */
    private static void setMyAlarmManagerDateTime(Context context, Date alarmDateTime, boolean IsForNextDay) {

        try{

            AlarmManager alarmManager = getAlarmManager(context);

            if (alarmManager != null){

                if (IsForNextDay){
                    alarmDateTime = DateUtils.getNextDay(alarmDateTime);
                }

                // Cancel alarms
                alarmManager.cancel(getAlarmManagerPendingIntent(context));

                // API 23+ uses setExactAndAllowWhileIdle so the alarm can fire in Doze, and API 19
                // to 22 uses setExact; older versions use an inexact repeat every 24 * 60 * 60 *
                // 1000 = 86,400,000 ms.
                if (Build.VERSION.SDK_INT >= 23){
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmDateTime.getTime(), getAlarmManagerPendingIntent(context));
                }
                else if (Build.VERSION.SDK_INT >= 19){
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmDateTime.getTime(), getAlarmManagerPendingIntent(context));
                }
                else{
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmDateTime.getTime(), 24 * 60 * 60 * 1000, getAlarmManagerPendingIntent(context));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Saves the camera destination, the file name and whether the cooler marker was set, which
     * onCreate restores.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putString("filename", filename);
        outState.putBoolean("coolerImageSelected", anchorview_selected != null && anchorview_selected.getId() == R.id.rlay_coolerimage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SystemDismiss is set first so the dismiss listener does not treat this dismissal as a
        // user cancel; the dialog window is closed together with the activity.
        if (asyncTask_CoolerImageSave != null && asyncTask_CoolerImageSave.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_CoolerImageSave.progressDialog.dismiss();
        }
        // Cancels any upload still running, so it cannot show dialogs on a destroyed activity.
        StopCoolerImageSave();
    }


    /**
     * Entry point of the upload button; when CommonUtils.CheckNetwork returns false, neither the
     * marker nor the camera is touched.
     */
    private void Upload_Cooler_Image(){

        if (CommonUtils.CheckNetwork(NotificationActivity.this, null)){

            View view = new View(NotificationActivity.this);
            view.setId(R.id.rlay_coolerimage);
            anchorview_selected = view;

            OpenCamera();
        }

    }

    /**
     * Read by beginCrop to decide which image flow the returned photo belongs to.
     */
    public View getAnchorview_Selected() {
        return anchorview_selected;
    }


    /**
     * QUALITY, MAX_WIDTH and MAX_HEIGHT are read by the upload task for JPEG compression and the
     * bound on the resized image.
     */
    private static final class CROP_DETAIL {
        public static final int QUALITY = 90;
        public static final int ASPECT_X = 9;
        public static final int ASPECT_Y = 16;
        public static final int MAX_WIDTH = 720;
        public static final int MAX_HEIGHT = 1280;
    }



    /***************** Camera Intent Start *****************/
    private void OpenCamera() {

        // Each attempt creates a fresh unique file in the app's external cache directory, and the
        // camera writes the full-size photo there through EXTRA_OUTPUT. If no camera app can
        // handle the intent, the exception is caught and a toast is shown.
        try
        {
            //call android default camera
            fileUri = getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // start the image capture Intent
            startActivityForResult(intent, REQUEST_CAMERA);

            MyBugfender.Log.d(TAG,"Camera_Intent");
        }
        catch ( Exception e)
        {
            e.printStackTrace();
            CommonUtils.ShowToast(this, getString(R.string.camera_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }

    }


    /**
     * Cancelled or failed results fall through and do nothing.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);

        MyBugfender.Log.d(TAG,this.getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        MyBugfender.Log.d(TAG,"onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        if (requestCode == CROP_FROM_CAMERA && resultCode == RESULT_OK) {

            if (result != null) {
                beginCrop(result.getData());
            }

        }else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

            // The camera result carries its image in the file named by EXTRA_OUTPUT, so the stored
            // fileUri is used instead of the returned intent.
            beginCrop(fileUri);
        }

    }

    /**
     * Produces names made of the prefix, an 8-digit date, an underscore, a 6-digit time and the
     * extension; Locale.ENGLISH keeps the digits ASCII. Two calls within the same second give the
     * same name.
     */
    private String getUniqueImageName(String prefix, String extension) {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());

        filename = prefix+timeStamp+extension;

        return filename;
    }

    private Uri getCropedFileDestination(Context context, String prefix, String extension) {

        return Uri.fromFile(new File(context.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
    }

    /***************** Camera Intent End *****************/


    private void beginCrop(Uri sourceUri) {

        // No crop happens here: it starts the upload with the user's outlet code when the URI, the
        // marker and a stored login model are all present.
        if (sourceUri != null && getAnchorview_Selected() != null){
            //////////// Coolers Images
            if (getAnchorview_Selected().getId() == R.id.rlay_coolerimage){

                UserLoginModel userLoginModel = GsonParserUtils.getUserLoginModel(NotificationActivity.this);
                if (userLoginModel != null){

                    StartCoolerImageSave(sourceUri, userLoginModel.getOutletCode());

                }
            }
        }
    }

    /**
     * Builds and immediately shows the dialog; it can be cancelled with Back but not by touching
     * outside it.
     */
    private ProgressDialog getProgressDialog() {

        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(this, getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);


        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Only a user cancel reaches StopCoolerImageSave here; dismissals from
                // onPostExecute and onDestroy set SystemDismiss first.
                if (!SystemDismiss){
                    //  User dismiss or cancel dialog
                    MyBugfender.Log.d(TAG,"onDismiss StopUserLogout");
                    StopCoolerImageSave();
                }
            }
        });

        mProgressDialog.show();

        return mProgressDialog;
    }

    private synchronized void StartCoolerImageSave(Uri sourceUri, String outletCode)
    {

        // Synchronized together with StopCoolerImageSave, so the null check and the assignment of
        // the task field happen as one step; a second tap while an upload runs is ignored.
        if (asyncTask_CoolerImageSave == null && CommonUtils.CheckNetwork(NotificationActivity.this, null))
        {

            asyncTask_CoolerImageSave = new AsyncTask_CoolerImageSave(sourceUri, outletCode);

            // From API 11 on, executeOnExecutor uses the shared thread pool instead of the serial
            // default.
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_CoolerImageSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "CoolerImageSave");
            }
            else{
                asyncTask_CoolerImageSave.execute("CoolerImageSave");
            }

        }
        else if (asyncTask_CoolerImageSave == null && !CommonUtils.CheckNetworkNoMessage(this))
        {

        }
    }

    private synchronized void StopCoolerImageSave()
    {
        // cancel(true) may interrupt the background thread; clearing the field lets a later upload
        // start.
        if (asyncTask_CoolerImageSave != null && !asyncTask_CoolerImageSave.isCancelled()) {
            asyncTask_CoolerImageSave.cancel(true);
            asyncTask_CoolerImageSave = null;
        }

    }

    // Stamps the captured cooler image and uploads it to the server
    private class AsyncTask_CoolerImageSave extends AsyncTask<String, Integer, Object> {

        /**
         * Also read by onDestroy in the outer activity, to dismiss the dialog if the screen closes
         * during the upload.
         */
        private ProgressDialog progressDialog = null;
        /**
         * Created on the main thread in onPreExecute with the text fields; the file part is added
         * later in doInBackground.
         */
        private MultipartBody.Builder multipartBodyBuilder = null;
        private String jsonResponse = null;
        private String outletCode = null;
        private Uri sourceUri = null;

        /**
         * Set when the image could not be prepared or saved; onPostExecute shows it only when the
         * result is null.
         */
        private String imageNotSavedMessage = null;

        public AsyncTask_CoolerImageSave(Uri sourceUri, String outletCode) {

            this.sourceUri = sourceUri;
            this.outletCode = outletCode;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Reset so that a dismissal during this upload counts as a user cancel unless code
            // sets it again.
            SystemDismiss = false;

            progressDialog = getProgressDialog();

            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            multipartBodyBuilder.addFormDataPart("outletCode",""+outletCode);
            // The auth token is an empty string when none is stored.
            multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

        }

        /**
         * Returns a CoolerImageSaveModel on any parsed reply, including a synthetic token failure,
         * and null on every failure or early exit.
         */
        @Override
        protected Object doInBackground(String... params){

            OutputStream outputStream = null;

            if (sourceUri != null){

                try
                {
                    int quality = CROP_DETAIL.QUALITY;

                    int max_width = CROP_DETAIL.MAX_WIDTH;
                    int max_height = CROP_DETAIL.MAX_HEIGHT;

                    // The stamp is "Coolers Image", then the current time in "MMM dd yyyy hh:mm a"
                    // form, then the outlet code on a third line when one is set.
                    String OverlayText = String.format("Coolers Image \n%s", DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a", new Date()));

                    if (!TextUtils.isEmpty(outletCode)){
                        OverlayText = OverlayText + " \n" + outletCode;
                    }

                    String sourceFilePath = CropUtil.getFromMediaUri(NotificationActivity.this, NotificationActivity.this.getContentResolver(),sourceUri);

                    // The orientation is read from the EXIF data of the source file, so it can be
                    // applied to the decoded bitmap by hand.
                    int exifRotation = CropUtil.getExifRotation(sourceFilePath);

                    Bitmap CompressedImage = CropUtil.getBitmapFromUri(NotificationActivity.this, sourceUri);

                    if (CompressedImage != null)
                    {
                        //rotate image
                        Matrix matrix = new Matrix();
                        // Rotates around the bitmap centre; with filter true, createBitmap smooths
                        // the rotated pixels.
                        matrix.setRotate(exifRotation, CompressedImage.getWidth() / 2.0f, CompressedImage.getHeight() / 2.0f); // rotation angle
                        Bitmap rotatedBitmap = Bitmap.createBitmap(CompressedImage, 0, 0, CompressedImage.getWidth(), CompressedImage.getHeight(), matrix, true); // creates rotated bitmap

                        if (rotatedBitmap != null)
                        {
                            if (exifRotation == 90 || exifRotation == 270)
                            {
                                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), true);
                            }

                            if (rotatedBitmap != null)
                            {
                                int result_width = max_width;

                                int result_height = max_height;

                                // The target size comes from CropUtil.calculateAspectRatioFit for
                                // a bound of 720 by 1280.
                                int[] width_height = CropUtil.calculateAspectRatioFit(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), result_width, result_height);

                                //resize bitmap
                                rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, width_height[0], width_height[1], true); // will resize bitmap image

                                if (rotatedBitmap != null)
                                {
                                    //draw text on bitmap
                                    rotatedBitmap = CropUtil.drawTextOnBitmap(NotificationActivity.this, rotatedBitmap, OverlayText);

                                    if (rotatedBitmap != null && sourceUri != null)
                                    {

                                        // Opening the source URI for writing makes the stamped
                                        // JPEG replace the camera's original file, and that file
                                        // is what gets uploaded.
                                        outputStream = getContentResolver().openOutputStream(sourceUri);

                                        //overwrite to source file path
                                        if (outputStream != null) {
                                            // Accepts 1 to 100 and otherwise falls back to
                                            // CROP_DETAIL.QUALITY, which is 90.
                                            if (quality > 0 && quality <= 100) {
                                                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                                            } else {
                                                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, CROP_DETAIL.QUALITY, outputStream);
                                            }


                                            //Release bitmap memory
                                            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                                                // The bitmap is no longer needed once it is
                                                // compressed, so its pixel memory is released before
                                                // the network call.
                                                rotatedBitmap.recycle();
                                                rotatedBitmap = null;
                                            }
                                            // The URI is turned back into a file path so the
                                            // written file can be checked and attached.
                                            String newfilePath = new UriFileUtils(NotificationActivity.this, sourceUri).getFilePath();

                                            // An empty path, a missing file or a zero-length file
                                            // skips the upload and leaves a null result with the
                                            // not-saved message.
                                            if (TextUtils.isEmpty(newfilePath)){
                                                imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                                            }
                                            else if (!(new File(newfilePath).exists() && new File(newfilePath).length() > 0)){
                                                imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                                            }
                                            else{

                                            // filename is the name made by getUniqueImageName when
                                            // the camera was opened, restored from the Bundle if
                                            // the activity was recreated.
                                            multipartBodyBuilder.addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE_JPG, new File(newfilePath)));


                                            CommonUtils commonUtils = new CommonUtils();
                                            // The endpoint is built from the stored server prefix
                                            // index, defaulting to 0, and the "coolerImage/save"
                                            // path.
                                            String response = commonUtils.OKHTTP_PostConnection(CoolerImageSave.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "coolerImage/save"), multipartBodyBuilder.build());

                                            //check response is not null and activity not finished
                                            if (!TextUtils.isEmpty(response) && !isFinishing()) {

                                                // A no-permission reply becomes a failure model with
                                                // "Token not valid", so onPostExecute sends it
                                                // through LogoutUtils.isTokenInvaild.
                                                if (WebConfig.NoPermission(response)){
                                                    CoolerImageSaveModel coolerImageSaveModel = new CoolerImageSaveModel();
                                                    coolerImageSaveModel.setSuccess(false);
                                                    coolerImageSaveModel.setMessage("Token not valid");

                                                    return coolerImageSaveModel;
                                                }

                                                //parse the result as json object
                                                JSONObject jData = new JSONObject(response);

                                                if (jData != null)
                                                {
                                                    jsonResponse = jData.toString();
                                                    // Create Gson object
                                                    Gson gson = new Gson();
                                                    // Gson maps the reply onto CoolerImageSaveModel
                                                    // fields; parse errors land in the catch below.
                                                    return gson.fromJson(jsonResponse, CoolerImageSaveModel.class);
                                                }
                                            }
                                            }
                                        }

                                    }


                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception in decoding, writing, uploading or parsing shows the not-saved
                    // message.
                    imageNotSavedMessage = getString(R.string.retailer_image_not_saved);

                } finally {
                    // Runs on every path, including early returns, so the output stream is closed.
                    CropUtil.closeSilently(outputStream);
                }

            }
            return null;
        }


        @Override
        protected void onPostExecute(Object result)
        {

            // Runs on the main thread and is skipped after cancel, in which case
            // StopCoolerImageSave has already cleared the task field.
            super.onPostExecute(result);

            try
            {
                if (progressDialog != null)
                {
                    // Marks the dismissal as programmatic, so the dismiss listener does not call
                    // StopCoolerImageSave.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                // No dialogs are shown once the activity is finishing.
                if (!isFinishing())
                {
                    if (result != null)
                    {
                        if (result instanceof CoolerImageSaveModel)
                        {

                            CoolerImageSaveModel coolerImageSaveModel = (CoolerImageSaveModel)result;

                            if (coolerImageSaveModel.getSuccess())
                            {

                                SharedPreferences.Editor editor = mSharedPreferences_Private.edit();

                                // setAlarmDateTime compares this timestamp's day with today, so a
                                // later reminder on the same day is not treated as pending.
                                editor.putLong("sp_imageuploadedtimestamp", System.currentTimeMillis());
                                // commit writes synchronously, so the value is stored before the
                                // activity can finish.
                                editor.commit();

                                MyAlertDialog myAlertDialog = new MyAlertDialog(NotificationActivity.this);

                                // The OK button and Back both close the activity after a
                                // successful upload.
                                myAlertDialog.setMyAlertDialog(0, null, ""+coolerImageSaveModel.getMessage(), true, getString(R.string.alert_OK), false, null, true,null,
                                        new MyAlertDialog.OnAlertActivityListener() {
                                            @Override
                                            public void onPositiveClick(boolean isfinish, Object tag) {

                                                if (!isFinishing()){
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onNegativeClick(Object tag) {

                                            }

                                            @Override
                                            public void onBackPressedAlert(boolean isfinish, Object tag) {
                                                if (!isFinishing()){
                                                    finish();
                                                }
                                            }
                                        });

                                myAlertDialog.show();
                            }
                            else if (!LogoutUtils.isTokenInvaild(NotificationActivity.this, coolerImageSaveModel.getMessage()))
                            {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(NotificationActivity.this);

                                myAlertDialog.setMyAlertDialog(0, null, ""+coolerImageSaveModel.getMessage(), true, getString(R.string.alert_OK), false, null, false,null,null);

                                myAlertDialog.show();
                            }
                        }

                    } else
                    {

                        MyBugfender.Log.d(TAG,getString(R.string.server_down_message));

                        // With a specific not-saved message the dialog has no title; otherwise the
                        // server-down title and message are used.
                        String Title = null;
                        if (TextUtils.isEmpty(imageNotSavedMessage)){
                            Title = getString(R.string.server_down_title);
                            imageNotSavedMessage = getString(R.string.server_down_message);
                        }
                        MyAlertDialog myAlertDialog = new MyAlertDialog(NotificationActivity.this);

                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, Title, imageNotSavedMessage, true, getString(R.string.alert_OK), false, null, false,null,null);

                        myAlertDialog.show();

                    }

                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // Cleared even after an exception above, so the upload button can start a new task.
            asyncTask_CoolerImageSave = null;

        }

    }


}
