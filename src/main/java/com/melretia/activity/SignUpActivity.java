/*
 * Registers a new user by sending the first and last name, the email address, the password, an
 * optional cropped photo and, when known, the device location to the registration endpoint as one
 * multipart form. A photo picked from the gallery or taken with the camera is first cropped to a
 * square; its file path is kept in filePath and previewed in place of the add-photo caption.
 * checkValidation must run before StartUserRegistration, because it fills Prefix_Index and
 * UserNameText, which the background task reads for the endpoint and the form. Only one
 * registration task is started while the field holds one. Dismissing its progress dialog cancels
 * it, unless the task dismissed the dialog itself, which SystemDismiss records.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.config.UrlPrefixUtils;
import com.melretia.model.UserRegistrationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.EmailValidator;
import com.melretia.webservice.UserRegistration;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Serves as the click listener for the form, the dismiss listener for the progress dialog and the
 * callback for the permission helper created in onCreate.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener, CPCallback {

    private static final String TAG = SignUpActivity.class.getName();
    /**
     * Content type given to the uploaded photo part of the registration form.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    public static final String CAMERA_DIR = "MyCamera";
    /**
     * Prefix and extension of every generated image file name; see getUniqueImageName.
     */
    public static final String IMAGE_PREFIX = "IMG_";
    public static final String IMAGE_EXTENSION = ".jpg";

    /**
     * Crop settings used by beginCrop: a 10 by 10 aspect gives a square crop, the output is
     * limited to 720 by 720 pixels, and it is saved at quality 90.
     */
    public static final class CROP_DETAIL {
        //CROP DETAIL//
        public static final int ASPECT_X = 10;
        public static final int ASPECT_Y = 10;
        public static final int MAX_WIDTH = 720;
        public static final int MAX_HEIGHT = 720;
        public static final int QUALITY = 90;

    }

    /**
     * Destination file for the camera capture; onActivityResult crops from this field rather than
     * from the intent the camera returns.
     */
    private Uri fileUri;
    /**
     * Local path of the cropped photo; while it is null or empty the preview stays hidden and the
     * form carries no file part.
     */
    private String filePath = null;
    /**
     * Last name produced by getUniqueImageName, so after a crop it names the crop output; it is
     * sent as the file name of the photo part.
     */
    private String filename = null;

    private TextView txt_signup_title = null;
    private ImageView img_add_your_photo = null;
    private TextView txt_add_your_photo = null;

    private TextInputLayout til_firstname = null;
    private EditText edt_firstname = null;
    private TextInputLayout til_lastname = null;
    private EditText edt_lastname = null;

    private TextInputLayout til_emailid = null;
    private EditText edt_emailid = null;
    private TextInputLayout til_password = null;
    private EditText edt_password = null;

    private EmailValidator emailValidator = null;
    private BlankValidator blankValidator = null;

    private GetLocationUtils getLocationUtils = null;

    private Typeface medium = null;
    private Typeface regular = null;

    //Permissions
    private CheckPermission checkPermission = null;

    /**
     * Set by checkValidation from the email field and used by doInBackground to build the
     * registration endpoint.
     */
    private int Prefix_Index = 0;
    /**
     * Email text with any prefix removed by UrlPrefixUtils; it is validated as the email and sent
     * as both PrimaryEmail and UserName.
     */
    private String UserNameText = "";
    /**
     * Non-null while a registration is in flight; StartUserRegistration refuses to start another
     * until onPostExecute or StopUserRegistration clears it.
     */
    private AsyncTask_UserRegistration asyncTask_UserRegistration = null;

    /**
     * Set to true only by onPostExecute just before it dismisses the progress dialog, so onDismiss
     * can tell that case from a user cancel; onPreExecute resets it for each task.
     */
    private boolean SystemDismiss = false;

    /**
     * The most recent photo-source dialog, which its own option handlers dismiss before opening
     * the gallery or camera.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // The helper reports back through isGranted or onStopApp; location tracking starts only
        // after a grant, so until then getLocationUtils stays null and both the location check and
        // the coordinates are skipped.
        checkPermission = new CheckPermission(this, null, this);
        checkPermission.IsPermissionsGranted();

        emailValidator = new EmailValidator(this);
        blankValidator = new BlankValidator(this);

        medium = FontUtils.getFont(SignUpActivity.this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(SignUpActivity.this, "Roboto_Regular.ttf");

        ImageView img_login = (ImageView) findViewById(R.id.img_login);
        img_login.setOnClickListener(this);

        img_add_your_photo = (ImageView) findViewById(R.id.img_add_your_photo);
        img_add_your_photo.setOnClickListener(this);

        txt_signup_title = (TextView) findViewById(R.id.txt_signup_title);
        txt_signup_title.setTypeface(medium);

        txt_add_your_photo = (TextView) findViewById(R.id.txt_add_your_photo);
        txt_add_your_photo.setTypeface(regular);
        txt_add_your_photo.setOnClickListener(this);

        til_firstname = (TextInputLayout) findViewById(R.id.til_firstname);
        til_firstname.setTypeface(regular);
        edt_firstname = (EditText) findViewById(R.id.edt_firstname);
        edt_firstname.setTypeface(regular);

        til_lastname = (TextInputLayout) findViewById(R.id.til_lastname);
        til_lastname.setTypeface(regular);
        edt_lastname = (EditText) findViewById(R.id.edt_lastname);
        edt_lastname.setTypeface(regular);

        til_emailid = (TextInputLayout) findViewById(R.id.til_emailid);
        til_emailid.setTypeface(regular);
        edt_emailid = (EditText) findViewById(R.id.edt_emailid);
        edt_emailid.setTypeface(regular);

        til_password = (TextInputLayout) findViewById(R.id.til_password);
        til_password.setTypeface(regular);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_password.setTypeface(regular);
        edt_password.setTransformationMethod(new PasswordTransformationMethod());
        // The keyboard's Done or Search action on the password field does the same as the sign-up
        // button: hide the keyboard, validate, then register.
        edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                boolean handled = false;
                // Returning true marks these two actions as consumed; any other action returns
                // false and gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    CommonUtils.hideSoftKeyboard(v);
                    if (checkValidation()) {
                        StartUserRegistration();
                    }
                }
                return handled;
            }
        });


        TextView txt_signup = (TextView) findViewById(R.id.txt_signup);
        txt_signup.setTypeface(medium);
        txt_signup.setOnClickListener(this);
    }

    @Override
    public void isGranted() {
        // Created only after the grant; from then on checkValidation demands an available location
        // and the form carries the coordinates.
        getLocationUtils = new GetLocationUtils(SignUpActivity.this, null, true, false, true);
        getLocationUtils.onCreate();
    }

    @Override
    public void onStopApp() {
        // Permission-helper callback that leaves this screen for the login screen.
        OpenActivity.goToLogin(SignUpActivity.this, true);
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        // The photo image and its caption open the same picker; previewMedia shows only one of
        // them at a time, so either lets the user pick or replace a photo.
        if (v.getId() == R.id.img_add_your_photo) {

            Image_Picker_Dialog();

        } else if (v.getId() == R.id.txt_add_your_photo) {

            Image_Picker_Dialog();

        } else if (v.getId() == R.id.txt_signup) {

            if (checkValidation()) {
                StartUserRegistration();
            }

        } else if (v.getId() == R.id.img_login) {

            // The login icon only closes this screen.
            finish();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only that field
     * shakes; for example, a blank first name together with a bad email shakes only the first-name
     * layout, and the email is reported on the next attempt.
     */
    private boolean checkValidation() {
        boolean isvalid = true;

        // Both values are recomputed on every check, even one that fails, so they always match the
        // email text in the field when the task starts.
        Prefix_Index = UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString());

        UserNameText = UrlPrefixUtils.getUserNameWithoutPrefix(edt_emailid.getText().toString());

        if (!blankValidator.IsValid(edt_firstname, true)) {
            isvalid = false;
            til_firstname.startAnimation(AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.shake));
        } else if (!blankValidator.IsValid(edt_lastname, true)) {
            isvalid = false;
            edt_lastname.startAnimation(AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.shake));
        } else if (!emailValidator.IsValid(UserNameText, edt_emailid.getHint().toString(), true)) {
            isvalid = false;
            til_emailid.startAnimation(AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.shake));
        } else if (!blankValidator.IsValid(edt_password, true)) {
            isvalid = false;
            til_password.startAnimation(AnimationUtils.loadAnimation(SignUpActivity.this, R.anim.shake));
        } else if (getLocationUtils != null && !getLocationUtils.isLocationAvailable()) {
            isvalid = false;
            CommonUtils.ShowToast(SignUpActivity.this,
                    getString(R.string.location_services_hang),
                    Toast.LENGTH_LONG,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    getResources().getDimension(R.dimen.yOffset));
        }

        return isvalid;
    }

    /**
     * Synchronized and guarded by the null check, so repeated taps or editor actions while a task
     * runs start nothing new; the string argument is never read by doInBackground.
     */
    private synchronized void StartUserRegistration() {
        if (asyncTask_UserRegistration == null && CommonUtils.CheckNetwork(SignUpActivity.this, null)) {

            asyncTask_UserRegistration = new AsyncTask_UserRegistration();
            // From HONEYCOMB on, the task is put on the thread pool executor rather than the
            // default serial one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserRegistration.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserRegistration");
            } else {
                asyncTask_UserRegistration.execute("UserRegistration");
            }

        } else if (asyncTask_UserRegistration == null && !CommonUtils.CheckNetworkNoMessage(SignUpActivity.this)) {
        }
    }

    /**
     * Cancels the running task, interrupting it, and clears the field so a new registration can be
     * started.
     */
    private synchronized void StopUserRegistration() {
        if (asyncTask_UserRegistration != null) {
            if (!asyncTask_UserRegistration.isCancelled()) {
                asyncTask_UserRegistration.cancel(true);
                asyncTask_UserRegistration = null;
            }
        }
    }

    /**
     * Builds and shows the indeterminate loading dialog for the task; the back key can cancel it
     * but a touch outside cannot, and any cancel ends in onDismiss, which stops the registration.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(SignUpActivity.this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(
                SignUpActivity.this,
                getString(R.string.webservice_loading),
                "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();

        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismiss not flagged by onPostExecute means the user cancelled or the activity is being
        // destroyed, so the request is abandoned.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG,"onDismiss StopUserRegistration");
            StopUserRegistration();
        }
    }


    /**
     * Inflates a custom dialog with gallery, camera and cancel options; each call builds a new
     * dialog and replaces alertDialog.
     */
    private void Image_Picker_Dialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SignUpActivity.this);
        View view = LayoutInflater.from(SignUpActivity.this).inflate(R.layout.dialog_gallery_camera_layout, null);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setTypeface(medium);

        TextView txt_gallery = (TextView) view.findViewById(R.id.txt_gallery);
        txt_gallery.setTypeface(regular);
        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    // The dialog is dismissed before the picker activity is started, so it is not
                    // left showing behind it.
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });

        TextView txt_camera = (TextView) view.findViewById(R.id.txt_camera);
        txt_camera.setTypeface(regular);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });

        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setTypeface(regular);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(view);

        alertDialog = builder.create();
        // Requested before show, because window features have to be set before the dialog content
        // is created.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    private void OpenGallery() {
        try {
            // The same value is repeated in onActivityResult; both copies must stay equal or
            // gallery picks never reach the crop step.
            int GALLERY_IMAGE_CODE = 9163;
            // If no app handles ACTION_PICK, startActivityForResult throws
            // ActivityNotFoundException, which the catch below turns into a toast.
            Intent Gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Gallery_Intent.setType("image/*");
            startActivityForResult(Gallery_Intent, GALLERY_IMAGE_CODE);//Gallery
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(SignUpActivity.this,
                    getString(R.string.gallery_not_available_message),
                    Toast.LENGTH_LONG,
                    Gravity.TOP,
                    getResources().getDimension(R.dimen.yOffset));
        }
    }

    private void OpenCamera() {
        try {
            // The same value is repeated in onActivityResult; both copies must stay equal or
            // camera captures never reach the crop step.
            int CAMERA_IMAGE_CODE = 9164;

            // The capture target is a new timestamped file in the external cache directory, kept
            // in fileUri so onActivityResult can find the photo.
            fileUri = getCropedFileDestination(SignUpActivity.this, IMAGE_PREFIX, IMAGE_EXTENSION);

            Intent Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(Camera_Intent, CAMERA_IMAGE_CODE);//Camera
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(SignUpActivity.this,
                    getString(R.string.camera_not_available_message),
                    Toast.LENGTH_LONG,
                    Gravity.TOP,
                    getResources().getDimension(R.dimen.yOffset));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        // Results go to the location and permission helpers first, so requests they started are
        // handled whatever the image branches below decide.
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }
        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }

        int GALLERY_IMAGE_CODE = 9163;
        int CAMERA_IMAGE_CODE = 9164;
        // handleCrop is reached only when the crop screen's result arrives under this code, so it
        // has to match the request code that Crop.start(activity) uses.
        int CROP_IMAGE_CODE = 6709;

        // Gallery and camera results other than RESULT_OK are dropped; a crop result is passed on
        // whatever its result code, and handleCrop sorts it out.
        if (requestCode == GALLERY_IMAGE_CODE && resultCode == RESULT_OK) {
            //Gallery

            if (data != null) {
                beginCrop(data.getData());
            }

        } else if (requestCode == CAMERA_IMAGE_CODE && resultCode == RESULT_OK) {
            //Camera

            beginCrop(fileUri);

        } else if (requestCode == CROP_IMAGE_CODE) {
            //Crop

            handleCrop(resultCode, data);

        }
    }

    /**
     * Builds prefix, then the time down to the second, then the extension: "IMG_", eight date
     * digits, an underscore, six time digits and ".jpg". Locale.ENGLISH keeps the digits ASCII
     * whatever the device locale. The name is also stored in filename.
     */
    private String getUniqueImageName(String prefix, String extension) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        filename = prefix + timeStamp + extension;
        return filename;
    }

    /**
     * Each call builds a fresh name from the current time, under the app's external cache
     * directory.
     */
    private Uri getCropedFileDestination(Context context, String prefix, String extension) {
        return Uri.fromFile(new File(context.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
    }

    /**
     * Opens the crop screen on source, writing to a newly named cache file; the result comes back
     * through onActivityResult to handleCrop.
     */
    private void beginCrop(Uri source) {
        Crop.of(source, getCropedFileDestination(SignUpActivity.this, IMAGE_PREFIX, IMAGE_EXTENSION))
                .withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y)
                .withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT)
                .withImageQuality(CROP_DETAIL.QUALITY)
                .start(SignUpActivity.this);
    }

    /**
     * RESULT_OK with data previews the crop output, Crop.RESULT_ERROR shows the crop library's
     * error message in a toast, and any other code, such as a user cancel, leaves the current
     * photo unchanged.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(SignUpActivity.this,
                    Crop.getError(result).getMessage(),
                    Toast.LENGTH_LONG, Gravity.TOP,
                    getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * UriFileUtils turns the crop output Uri into a file path; the preview and the upload both use
     * that path, not the Uri.
     */
    private void setPreviewMedia(final Uri contentUri) {
        UriFileUtils objUriFileUtils = new UriFileUtils(SignUpActivity.this, contentUri);
        filePath = objUriFileUtils.getFilePath();
        previewMedia();
    }

    private void previewMedia() {
        // Runs on the UI thread whichever thread calls previewMedia, since it changes views.
        runOnUiThread(new Runnable() {
            public void run() {

                if (!TextUtils.isEmpty(filePath)) {

                    txt_add_your_photo.setVisibility(View.GONE);
                    img_add_your_photo.setVisibility(View.VISIBLE);

                    try {
                        // A 7 dp corner radius and a 1 dp margin are converted to pixels for the
                        // screen density before Glide rounds the preview's corners.
                        int cornerRadius = CommonUtils.dip2px(SignUpActivity.this, 7);
                        int margin = CommonUtils.dip2px(SignUpActivity.this, 1);
                        Glide
                                .with(SignUpActivity.this)
                                .load(filePath)
                                .bitmapTransform(new RoundedCornersTransformation(SignUpActivity.this, cornerRadius, margin))
                                .into(img_add_your_photo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // No path: clear the image and show the add-photo caption again.
                    img_add_your_photo.setImageBitmap(null);
                    txt_add_your_photo.setVisibility(View.VISIBLE);
                    img_add_your_photo.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);

        // Permission results go to both helpers, since either may have made the request.
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }

        // Dismissing the dialog here goes through onDismiss, which cancels a running task because
        // SystemDismiss is still false; StopUserRegistration then cancels any task still recorded
        // in the field.
        if (asyncTask_UserRegistration != null && asyncTask_UserRegistration.progressDialog != null) {
            asyncTask_UserRegistration.progressDialog.dismiss();
        }
        StopUserRegistration();
    }


    /**
     * Runs one registration: onPreExecute builds the form on the UI thread, doInBackground posts
     * it and turns the reply into a UserRegistrationModel or null, and onPostExecute reports the
     * outcome. It also listens to the success alert so that alert can close the activity.
     */
    private class AsyncTask_UserRegistration extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {

        private ProgressDialog progressDialog = null;
        /**
         * Filled in onPreExecute and only built in doInBackground, so every EditText is read on
         * the UI thread.
         */
        private MultipartBody.Builder multipartBodyBuilder = null;

        /**
         * The parsed server reply, turned back into JSON text for Gson.
         */
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each task, so a user cancel of this task's dialog is honoured even after
            // an earlier task set the flag.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            //Multipart form
            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            // The photo part is added only when a crop has produced a path; it is uploaded under
            // the name in filename with the JPEG content type.
            if (!TextUtils.isEmpty(filePath)) {
                multipartBodyBuilder.addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
            }
            // Prepending "" turns the Editable into a String; the email parts come from
            // UserNameText rather than the field, so the stripped prefix is not sent.
            multipartBodyBuilder.addFormDataPart("FirstName", "" + edt_firstname.getText());
            multipartBodyBuilder.addFormDataPart("LastName", "" + edt_lastname.getText());
            multipartBodyBuilder.addFormDataPart("PrimaryEmail", "" + UserNameText);
            multipartBodyBuilder.addFormDataPart("Password", "" + edt_password.getText());
            multipartBodyBuilder.addFormDataPart("IsActive", "true");
            multipartBodyBuilder.addFormDataPart("UserName", "" + UserNameText);
            // Coordinates are sent only when a location is known; language is the ISO 639 code of
            // the default locale, such as "en".
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                multipartBodyBuilder.addFormDataPart("latitude", "" + getLocationUtils.getLatitudeText());
                multipartBodyBuilder.addFormDataPart("longitude", "" + getLocationUtils.getLongitudeText());
            }
            multipartBodyBuilder.addFormDataPart("language", "" + Locale.getDefault().getLanguage());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Shows the percentage before the loading text, so a value of 40 gives "40% " followed
            // by the loading string.
            progressDialog.setMessage("" + values[0] + "% " + getString(R.string.webservice_loading));
        }

        @Override
        protected Object doInBackground(String... params) {

            // UserRegistration.getURIV1 builds the endpoint from Prefix_Index and the
            // "user/registration" path.
            String ws = UserRegistration.getURIV1(Prefix_Index, "user/registration");

            String response = new CommonUtils().OKHTTP_PostConnection(ws, multipartBodyBuilder.build());

            // An empty reply, or an activity that is finishing, yields null, which onPostExecute
            // reports as a server-down alert if the activity is still open.
            if (!TextUtils.isEmpty(response)) {

                if (!isFinishing()) {
                    try {
                        // When WebConfig.NoPermission recognises the reply, the raw text becomes
                        // the failure message instead of being parsed.
                        if (WebConfig.NoPermission(response)) {
                            UserRegistrationModel userRegistrationModel = new UserRegistrationModel();
                            userRegistrationModel.setSuccess(false);
                            userRegistrationModel.setMessage(response);
                            return userRegistrationModel;
                        } else {
                            // Parsing with JSONObject first makes text that is not JSON throw; the
                            // catch below then lets the method return null. Otherwise Gson maps
                            // the text onto the model.
                            JSONObject jResponse = new JSONObject(response);
                            if (jResponse != null) {
                                jsonResponse = jResponse.toString();
                                Gson gson = new Gson();
                                UserRegistrationModel objUserRegistrationModel = gson.fromJson(jsonResponse, UserRegistrationModel.class);
                                return objUserRegistrationModel;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            try {

                if (progressDialog != null) {
                    // The flag is set before dismiss, so the onDismiss that this dismiss triggers
                    // does not cancel the task that is finishing.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                // No alert is shown once the activity is finishing.
                if (!isFinishing()) {
                    if (obj != null) {

                        if (obj instanceof UserRegistrationModel) {
                            UserRegistrationModel jsonModel = (UserRegistrationModel) obj;
                            // On success this task is passed as the alert's listener, so its
                            // onPositiveClick or onBackPressedAlert can close the sign-up screen.
                            if (jsonModel.getSuccess()) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(SignUpActivity.this);
                                myAlertDialog.setMyAlertDialog(0, null, "" + jsonModel.getMessage(), true, getString(R.string.alert_OK), false, null, true, null, AsyncTask_UserRegistration.this);
                                myAlertDialog.show();
                                MyBugfender.Log.d(TAG, "UserRegistration Parsing Successfully.");
                            } else {
                                // A failure message goes to LogoutUtils.isTokenInvaild first; the
                                // alert is shown only when that returns false.
                                if (!LogoutUtils.isTokenInvaild(SignUpActivity.this, jsonModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(SignUpActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, "" + jsonModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }

                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                        // A null result, from an empty, unreadable or missing reply, is shown as
                        // the server-down alert with the network icon.
                        MyAlertDialog myAlertDialog = new MyAlertDialog(SignUpActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared outside the try, so a new registration can start even if showing an alert
            // threw.
            asyncTask_UserRegistration = null;
        }

        @Override
        public void onPositiveClick(boolean isfinish, Object tag) {
            // Closes the screen only when the alert reports isfinish as true.
            if (isfinish) {
                finish();
            }
        }

        @Override
        public void onNegativeClick(Object tag) {

        }

        @Override
        public void onBackPressedAlert(boolean isfinish, Object tag) {
            // The same rule applies when the alert is closed with the back key.
            if (isfinish) {
                finish();
            }
        }
    }


}
