/*
 * Drives a form for recording a new prospect outlet: the user fills in outlet and contact details,
 * attaches photos, answers survey questions from the server and submits everything in one
 * multipart POST. Photos go from the camera or gallery through onActivityResult into a crop step
 * that stamps overlay text, then into listMediaModel and a horizontal preview strip. Survey
 * questions are fetched once the activity is created and rendered as switch or radio rows whose
 * view ids are SWITCH_ID or RADIO_GROUP_ID plus the question index. The submit task later finds
 * the answers through those same ids. Both network tasks share one progress dialog style and the
 * SystemDismiss flag, which tells a user cancel apart from a task's own dismissal.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.activity.ContactAddressMapActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.async.GetAddress;
import com.melretia.model.LocationImageModel;
import com.melretia.model.ProspectSurveyQuestionModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.view.ToggleButtonGroupTableLayout;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.SurveyQuestion;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Implements every listener its helpers need, so the permission checker, location helper, address
 * lookup, progress dialogs and clickable views all call back into this one instance.
 */
public class FragmentNewProspect extends Fragment implements
        DialogInterface.OnDismissListener, View.OnClickListener,
        GetAddress.LocationAddressListener,
        GetLocationUtils.LocationListenerUtils, CPCallback {
    public static final String CAMERA_DIR = "MyCamera";
    /**
     * Prefix and extension that getUniqueImageName puts around a yyyyMMdd_HHmmss timestamp, giving
     * names of the form IMG_ plus 15 timestamp characters plus .jpg.
     */
    public static final String IMAGE_PREFIX = "IMG_";
    public static final String IMAGE_EXTENSION = ".jpg";
    /**
     * Base id for the yes/no switches created in AsyncTask_SurveyQuestion: the switch for question
     * index i gets id 100 + i, so question 2 becomes 102, and the submit task looks it up again by
     * that id.
     */
    public static final int SWITCH_ID = 100;
    /**
     * Base id for the multiple-choice groups, assigned as 500 + i in the same way, so question 3
     * gets group id 503.
     */
    public static final int RADIO_GROUP_ID = 500;
    /**
     * Content type attached to each photo part of the submit request.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType
            .parse("image/jpg");
    /**
     * Request codes given to startActivityForResult so onActivityResult can tell the address
     * picker, gallery and camera results apart; the permission and location helpers see the same
     * results, so these codes must not clash with theirs or with Crop.REQUEST_CROP.
     */
    private static final int PICK_ADDRESS_REQUEST = 108;
    private static final int GALLERY_REQUEST = 9163;
    private static final int CAMERA_REQUEST = 9164;
    private static final String TAG = FragmentNewProspect.class.getName();
    private TextView txt_outlet_details_title, txt_take_some_photos_of_the_outlet_title, txt_additional_info_title,
            txt_note_title, txt_add_some_notes_title;
    private Typeface medium = null, regular = null;
    private HorizontalScrollView hsPhotosOfOutlet = null;
    private LinearLayout llay_PhotosOfOutlet_parentcontainer = null;
    private TextInputLayout tilOutLetName, tilContactName,
            tilContactNumber, tilAddress;
    private EditText edtOutLetName, edtContactName,
           edtContactNumber, edtAddress, edtNotes;
    private ImageView ivAddImage, ivSearchAddress;
    private LinearLayout llay_addmoreimage, llPhotosOfOutlet,
            llAdditionalInfo;
    /**
     * Destination the camera app is told to write to. It is set in OpenCamera and read again in
     * onActivityResult, which handles the camera result from this field rather than from the
     * returned intent.
     */
    private Uri fileUri;
    /**
     * filename is overwritten by every getUniqueImageName call, so when previewMedia runs it holds
     * the name generated for the crop destination in beginCrop; filePath is the resolved path of
     * the cropped image.
     */
    private String filePath = null, filename = null;
    private ScrollView svNewProspectRoot;
    private CardView cvAdditionalInfo;
    private Button btnSubmit;
    /**
     * Top inset taken from CommonUtils; it is reset to zero below API 19 before being added to the
     * action bar height.
     */
    private int StatusBarHeight = 0;
    /**
     * Created only in isGranted, so it stays null until the permission check succeeds; every use
     * is null-checked for that reason.
     */
    private GetLocationUtils getLocationUtils = null;
    private GetAddress getAddress = null;
    private BlankValidator blankValidator = null;
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Non-null while a survey fetch is in flight. StartSurveyQuestion uses it to block a second
     * concurrent fetch, and onPostExecute or StopSurveyQuestion clears it.
     */
    private AsyncTask_SurveyQuestion asyncTask_SurveyQuestion = null;
    /**
     * Set to true just before a task dismisses its own progress dialog and reset to false in each
     * task's onPreExecute, so onDismiss can tell a user's back press from a normal finish.
     */
    private boolean SystemDismiss = false;
    private CheckPermission checkPermission = null;
    /**
     * The image source picker, kept in a field so each option's listener can dismiss it before
     * acting.
     */
    private AlertDialog alertDialog = null;
    /**
     * Cached host activity, filled by onAttach or on first use by getFragmentActivity.
     */
    private Activity activity = null;
    /**
     * Questions from the last successful fetch. List index i is the id offset used for that
     * question's views and the SurveyQuestionId sent on submit.
     */
    private List<SurveyQuestionModel> listSurveyQuestionModel = null;
    /**
     * Non-null while a submit is running, which blocks StartSubmitProspect from starting a second
     * upload.
     */
    private AsyncTask_SubmitNewProspect asyncTask_SubmitNewProspect = null;
    /**
     * Photos attached so far, in the order they were added. A photo's position in this list
     * becomes its multipart part name (file0, file1 and so on), and checkValidation needs at least
     * one entry.
     */
    List<LocationImageModel> listMediaModel;

    /**
     * Sets the bundle as arguments only when one is given, so newInstance(null) yields a fragment
     * without arguments.
     */
    public static FragmentNewProspect newInstance(Bundle bundle) {
        FragmentNewProspect newProspect = new FragmentNewProspect();
        if (bundle != null) {
            newProspect.setArguments(bundle);
        }
        return newProspect;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Five views are wired to this listener in onCreateView; any other id falls through to the
        // default and is ignored.
        switch (v.getId()) {
            // Both add-photo controls and the photo strip itself open the picker, each only after
            // the outlet name passes imageCaptureCheckValidation.
            case R.id.llay_addmoreimage:
            case R.id.ivAddImage:
                if (imageCaptureCheckValidation()) {
                    Image_Picker_Dialog();
                }
                break;
            // Opens the map address picker; its result arrives in onActivityResult under
            // PICK_ADDRESS_REQUEST and replaces the address text.
            case R.id.ivSearchAddress:
                Intent contactAddressIntent = new Intent(getFragmentActivity(), ContactAddressMapActivity.class);
                startActivityForResult(contactAddressIntent, PICK_ADDRESS_REQUEST);
                break;
            case R.id.llay_PhotosOfOutlet_parentcontainer:
                if (imageCaptureCheckValidation()) {
                    Image_Picker_Dialog();
                }
                break;
            // Submission starts only when every required field and at least one photo are present.
            case R.id.btnSubmit:
                if (checkValidation()) {
                    StartSubmitProspect();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Check Fields are filled or not validation
     *
     * @return true if fields are filled
     */
    private boolean checkValidation() {
        // Fields are checked top to bottom and only the first blank one is reported. With the
        // outlet name filled and the contact name blank, only the contact name layout shakes, and
        // the contact number and address are not examined. The photo count is checked only after
        // all four text fields pass. Each hint is joined to an empty string, so a null hint
        // reaches BlankValidator as the text null.
        boolean isValidated = true;
        if (!blankValidator.IsValid(edtOutLetName, "" + edtOutLetName.getHint(), true)) {
            tilOutLetName.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            isValidated = false;
        } else if (!blankValidator.IsValid(edtContactName, "" + edtContactName.getHint(), true)) {
            tilContactName.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            isValidated = false;
        } else if (!blankValidator.IsValid(edtContactNumber, "" + edtContactNumber.getHint(), true)) {
            tilContactNumber.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            isValidated = false;
        } else if (!blankValidator.IsValid(edtAddress, "" + edtAddress.getHint(), true)) {
            tilAddress.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            isValidated = false;
        } else {
            // A null list and an empty list both count as zero photos and block submission with a
            // toast.
            int countMedia = 0;
            if (listMediaModel != null) {
                countMedia = listMediaModel.size();
            }
            if (countMedia <= 0) {
                CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.outlet_photo_required), Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
                isValidated = false;
            }
        }
        return isValidated;
    }

    /**
     * Check the outlet name is filled before opening the image picker; shows an error if it is blank
     *
     * @return true if the outlet name is filled
     */
    private boolean imageCaptureCheckValidation() {
        // Only the outlet name is required at this point, so the contact fields may still be empty
        // when a photo is taken. beginCrop adds the outlet name to the overlay only when it is not
        // empty.
        boolean isValidated = true;
        if (!blankValidator.IsValid(edtOutLetName, getString(R.string.outletname_required), true)) {
            tilOutLetName.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            isValidated = false;
        }
        return isValidated;
    }

    /*Called when the fragment is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These private preferences hold the auth token under sp_authtoken and the server prefix
        // index under sp_prefix_index; both network tasks read them later.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences(
                "CocoColaSharedpreferences",
                Context.MODE_PRIVATE);
        blankValidator = new BlankValidator(getFragmentActivity());
        // Created here, before any view exists, so previewMedia can add to it and checkValidation
        // can count it.
        listMediaModel = new ArrayList<>();

        // Starts the permission check with this fragment as the callback. isGranted then creates
        // the location helper, and onStopApp sends the user to login.
        checkPermission = new CheckPermission(getFragmentActivity(), null, this);
        checkPermission.IsPermissionsGranted();
        // The address lookup is always created here, so onDestroyView can stop it without a null
        // check.
        getAddress = new GetAddress(getFragmentActivity(), this);
        // The fonts must be loaded here, before onCreateView applies them to the title, label and
        // button views.
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
    }

    @Override
    public void isGranted() {
        getLocationUtils = new GetLocationUtils(getFragmentActivity(), this, true, false, false);
        getLocationUtils.setLocationListenerUtils(this);
        getLocationUtils.onCreate();
    }

    @Override
    public void onStopApp() {
        // Sends the user to the login screen through OpenActivity.goToLogin when the permission
        // helper calls onStopApp.
        OpenActivity.goToLogin(getFragmentActivity(), true);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());

        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_new_prospect,
                container, false);

        // Section titles and the submit button use the medium face; the input layouts and fields
        // use the regular one.
        txt_outlet_details_title = rootView.findViewById(R.id.txt_outlet_details_title);
        txt_outlet_details_title.setTypeface(medium);

        txt_take_some_photos_of_the_outlet_title = rootView.findViewById(R.id.txt_take_some_photos_of_the_outlet_title);
        txt_take_some_photos_of_the_outlet_title.setTypeface(medium);

        txt_additional_info_title = rootView.findViewById(R.id.txt_additional_info_title);
        txt_additional_info_title.setTypeface(medium);

        txt_note_title = rootView.findViewById(R.id.txt_note_title);
        txt_note_title.setTypeface(medium);

        txt_add_some_notes_title = rootView.findViewById(R.id.txt_add_some_notes_title);
        txt_add_some_notes_title.setTypeface(medium);

        tilOutLetName = rootView.findViewById(R.id.tilOutLetName);
        tilOutLetName.setTypeface(regular);

        tilContactName = rootView.findViewById(R.id.tilContactName);
        tilContactName.setTypeface(regular);

        tilAddress = rootView.findViewById(R.id.tilAddress);
        tilAddress.setTypeface(regular);

        tilContactNumber = rootView.findViewById(R.id.tilContactNumber);
        tilContactNumber.setTypeface(regular);

        edtOutLetName = rootView.findViewById(R.id.edtOutLetName);
        edtOutLetName.setTypeface(regular);

        edtContactName = rootView.findViewById(R.id.edtContactName);
        edtContactName.setTypeface(regular);

        edtAddress = rootView.findViewById(R.id.edtAddress);
        edtAddress.setTypeface(regular);

        edtContactNumber = rootView.findViewById(R.id.edtContactNumber);
        edtContactNumber.setTypeface(regular);

        edtNotes = rootView.findViewById(R.id.edtAddSomeNotes);
        edtNotes.setTypeface(regular);

        svNewProspectRoot = rootView.findViewById(R.id.svNewProspectRoot);
        ivAddImage = rootView.findViewById(R.id.ivAddImage);
        llay_addmoreimage = rootView.findViewById(R.id.llay_addmoreimage);
        hsPhotosOfOutlet = rootView.findViewById(R.id.hsPhotosOfOutlet);
        llay_PhotosOfOutlet_parentcontainer = rootView
                .findViewById(R.id.llay_PhotosOfOutlet_parentcontainer);
        llPhotosOfOutlet = rootView.findViewById(R.id.llPhotosOfOutlet);
        cvAdditionalInfo = rootView.findViewById(R.id.cvAdditionalInfo);
        llAdditionalInfo = rootView.findViewById(R.id.llAdditionalInfo);
        ivSearchAddress = rootView.findViewById(R.id.ivSearchAddress);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(medium);

        // All five clickable views share onClick, which dispatches on the view id.
        ivAddImage.setOnClickListener(this);
        llay_addmoreimage.setOnClickListener(this);
        llay_PhotosOfOutlet_parentcontainer.setOnClickListener(this);
        ivSearchAddress.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        return rootView;
    }

    /**
     * Called when the fragment's activity has been created and this fragment's view hierarchy instantiated.
     *
     * @param savedInstanceState Bundle
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
        // Skipped entirely when the fragment has no host; in that case neither the layout
        // adjustment nor the survey fetch happens.
        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils
                    .getStatusBarHeight(getFragmentActivity());

            // Waits for the first layout pass so the scroll view's layout params exist, then moves
            // the view down by the status bar plus action bar height. The listener removes itself
            // first, so the margin is applied only once. For example, heights of 24 and 56 give a
            // top margin of 80.
            svNewProspectRoot
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    svNewProspectRoot.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) svNewProspectRoot
                                            .getLayoutParams();
                                    // Below API 19 the status bar height is treated as zero, so
                                    // only the action bar height is used.
                                    if (Build.VERSION.SDK_INT < 19) {
                                        StatusBarHeight = 0;
                                    }
                                    int Top = StatusBarHeight
                                            + CommonUtils
                                            .getActionBarHeight(getFragmentActivity());
                                    mlp.setMargins(0, Top, 0, 0);
                                    svNewProspectRoot.setLayoutParams(mlp);
                                    svNewProspectRoot.requestLayout();
                                }
                            });

            reloadData();
        }
    }

    /**
     * Empties the five text fields and starts a survey fetch, which StartSurveyQuestion skips when
     * one is already running. Each field is null-checked because this public method may run before
     * onCreateView has bound the views. Photos in listMediaModel and any existing survey rows are
     * not touched.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            if (edtOutLetName != null) {
                edtOutLetName.setText("");
            }
            if (edtContactName != null) {
                edtContactName.setText("");
            }
            if (edtAddress != null) {
                edtAddress.setText("");
            }
            if (edtContactNumber != null) {
                edtContactNumber.setText("");
            }
            if (edtNotes != null) {
                edtNotes.setText("");
            }
            StartSurveyQuestion();
        }
    }

    /**
     * Disply Dialog to pick image from Camera or Gallery
     */
    private void Image_Picker_Dialog() {
        // Builds the camera-or-gallery chooser from a custom layout. Each option dismisses the
        // dialog before acting, and touching outside does not close it, so the user must pick an
        // option or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentActivity());

        View view = LayoutInflater.from(getFragmentActivity()).inflate(
                R.layout.dialog_gallery_camera_layout, null);

        TextView txt_title = view
                .findViewById(R.id.txt_title);
        txt_title.setTypeface(medium);

        TextView txt_gallery = view
                .findViewById(R.id.txt_gallery);
        txt_gallery.setTypeface(regular);
        txt_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the chooser, then launches the gallery; the result comes back in
                // onActivityResult under GALLERY_REQUEST.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });

        TextView txt_camera = view
                .findViewById(R.id.txt_camera);
        txt_camera.setTypeface(regular);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    // Closes the chooser, then launches the camera; the result comes back under
                    // CAMERA_REQUEST.
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }

        });

        TextView txt_cancel = view
                .findViewById(R.id.txt_cancel);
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
        // Removes the dialog's title bar so only the inflated layout is shown.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Start Gallery Intent to Pick Image
     */
    private void OpenGallery() {
        // Any exception while launching, such as no app handling ACTION_PICK, is caught and
        // reported with a toast.
        try {
            Intent Gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Gallery_Intent.setType("image/*");
            startActivityForResult(Gallery_Intent, GALLERY_REQUEST);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.gallery_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Start Camera intent to capture image from camera
     */
    private void OpenCamera() {
        try {
            // Creates the output file Uri before launching, so the same Uri can be handed to
            // beginCrop when the camera reports RESULT_OK. A launch failure is caught and shown as
            // a toast.
            fileUri = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);
            Intent Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(Camera_Intent, CAMERA_REQUEST);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.camera_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
    }

    /**
     * Gets the current Fragment parent Activity.
     * <p>
     * <em>This method will only return {@code null} in the following cases:</em>
     * <ul>
     * <li>The Fragment is not associated with a Activity.
     * </ul>
     * <em>If the Activity is finishing, the Activity will be returned.</em>
     *
     * @return The parent Activity, or {@code null} when not associated with a parent Activity.
     */

    public Activity getFragmentActivity() {
        // Returns the cached activity when one is set. Otherwise it asks getActivity and stores
        // the answer, so a null result before attach is retried on the next call.
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }
    }

    /**
     * Called when the fragment attaches to the context.
     *
     * @param activity Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Caches the host so getFragmentActivity can return it without consulting getActivity.
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + getClass().getSimpleName());
    }

    /**
     * Called when the fragment detaches to the context.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + getClass().getSimpleName());
    }

    /**
     * Called when the saved state of the Fragment's view hierarchy has been restored.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops location updates and any pending address lookup when the view goes away.
        // getLocationUtils is null-checked because it exists only after isGranted.
        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }
        getAddress.StopGetAddress();
        MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reverse-geocodes only while the address field is empty, so an address typed by the user
        // or picked on the map is not replaced by a location fix.
        if (!getFragmentActivity().isFinishing()) {
            if (edtAddress != null
                    && TextUtils.isEmpty(edtAddress.getText())) {
                if (getAddress != null) {
                    getAddress.StartGetAddress(location);
                }
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onGetAddress(String Address) {
        if (!getFragmentActivity().isFinishing()) {
            // Checks for an empty field again, because the user may have typed an address while
            // the lookup was running.
            if (TextUtils.isEmpty(edtAddress.getText())) {
                TextViewUtils.setText(edtAddress, Address);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards permission results to both the location helper and the permission checker, so
        // each can act on its own request codes.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        MyBugfender.Log.d(TAG, getClass().getSimpleName()
                + " onRequestPermissionsResult requestCode = " + requestCode
                + " permissions[] = " + permissions + " grantResults[] = "
                + grantResults);
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers see every result first; the photo and address cases are handled after that.
        // A photo goes from the gallery or camera to beginCrop, then to Crop.REQUEST_CROP,
        // handleCrop and setPreviewMedia; a cancelled gallery or camera result simply ends the
        // chain.
        super.onActivityResult(requestCode, resultCode, data);
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, data);
        }

        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, data);
        }

        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode
                + " resultCode = " + resultCode);
        if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {
            // The gallery returns the chosen image Uri in the intent data; a null intent is
            // ignored.
            if (data != null) {
                beginCrop(data.getData());
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            // The camera result is read from fileUri, set in OpenCamera, because the image was
            // written to that location.
            beginCrop(fileUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Every crop result (success, error or cancel) goes to handleCrop, which checks the
            // result code itself.
            handleCrop(resultCode, data);
        } else if (requestCode == PICK_ADDRESS_REQUEST && resultCode == Activity.RESULT_OK) {
            // The map picker returns its address under the extra key location, and it overwrites
            // whatever is in the address field.
            String address = data.getStringExtra("location");
            TextViewUtils.setText(edtAddress, address);
        }
    }

    /**
     * @param File_Prefix    = Prefix name
     * @param File_Extension = Extension
     * @return image name Use of current date n time
     */
    private String getUniqueImageName(String File_Prefix,
                                      String File_Extension) {
        // Formats the current time with an English locale so the digits and layout do not change
        // with the device locale. As a side effect, it stores the resulting name in the filename
        // field.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.ENGLISH);
        String timeStamp = simpleDateFormat.format(new Date());
        filename = File_Prefix + timeStamp + File_Extension;
        return filename;

    }

    /**
     * Gets the image Uri in the external cache dir using File prefix name and extension
     *
     * @param context        Context
     * @param File_prefix    File prefix
     * @param File_extension File extension
     * @return image Uri
     */
    private Uri getCropedFileDestination(
            Context context,
            String File_prefix,
            String File_extension) {
        // Places the file in the app's external cache directory and returns a file Uri for it; the
        // file itself is not created here.
        File croped_File_dir = new File(context.getExternalCacheDir(),
                getUniqueImageName(File_prefix, File_extension));
        return Uri.fromFile(croped_File_dir);
    }

    private void beginCrop(Uri source) {
        // The crop request uses a 10:10, that is square, aspect, caps the output at 720 by 720 and
        // saves at quality 90. The overlay text has the prospect title, then the current time as
        // MMM dd yyyy hh:mm a, then the outlet name on a third line when it is not empty.
        int x = 10, y = 10;
        int maxX = 720, maxY = 720;

        String OverlayText = String.format(getString(R.string.new_prospect_title) + " \n%s", DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a", new Date()));
        if (!TextUtils.isEmpty(edtOutLetName.getText())) {
            OverlayText += " \n" + edtOutLetName.getText();
        }

        // Generates a fresh destination for the cropped image, which also sets filename to the
        // name stored with this photo.
        Uri destination = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);
        // Started with this fragment, so the result is delivered to onActivityResult with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination)
                .withAspect(x, y)
                .withMaxSize(maxX, maxY)
                .withImageQuality(90)
                .withOverlayText(OverlayText)
                .withIsCropEnable(false)
                .start(getFragmentActivity(), this);
    }

    /**
     * On success the output Uri is previewed, and on Crop.RESULT_ERROR the error message is
     * toasted. Any other code, such as a cancel, adds nothing to the photo list.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(getFragmentActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    private void setPreviewMedia(Uri originalUri) {
        // Resolves the cropped image Uri to a file path, which the submit task reads when it
        // builds the file part.
        filePath = new UriFileUtils(getFragmentActivity(), originalUri)
                .getFilePath();
        previewMedia();
    }

    /**
     * Adds one model for the new photo, then rebuilds the whole preview strip from listMediaModel.
     * With two photos already shown, adding a third removes both rows and adds rows for indexes 0,
     * 1 and 2. One LocationImageRowView produces the row for each index.
     */
    private void previewMedia() {
        MyBugfender.Log.d(TAG, "fILE pATH IS -----  : " + filePath);
        LocationImageModel model = new LocationImageModel();
        model.setLocationImageUrl(filePath);
        model.setFileExt(IMAGE_EXTENSION);
        model.setFilename(filename);
        listMediaModel.add(model);

        if (llPhotosOfOutlet != null) {
            llPhotosOfOutlet.removeAllViews();
            if (listMediaModel != null) {
                if (listMediaModel.size() > 0) {
                    LocationImageRowView view = new LocationImageRowView(getFragmentActivity(), false, true);
                    LayoutInflater inflater = LayoutInflater.from(getFragmentActivity());
                    View viewRow = null;
                    for (int i = 0; i < listMediaModel.size(); i++) {
                        viewRow = view.getView(inflater, null, llPhotosOfOutlet, listMediaModel, i);

                        if (viewRow != null)
                            llPhotosOfOutlet.addView(viewRow);
                    }
                }

                // Ensure you call it only once :
                llay_PhotosOfOutlet_parentcontainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Runs once, after the rebuilt strip is laid out. scrollBy with the
                        // negative container width moves the strip left, and a horizontal scroll
                        // view does not scroll past its start, so the strip stops at its first
                        // photo.
                        llay_PhotosOfOutlet_parentcontainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Scroll back towards the start :
                        hsPhotosOfOutlet.scrollBy(-llay_PhotosOfOutlet_parentcontainer.getWidth(), 0);

                    }
                });
            }
        }
    }

    /**
     * Start SurveyQuestionAsyncTask
     */
    private synchronized void StartSurveyQuestion() {
        // Starts a survey fetch only when none is running and CommonUtils.CheckNetwork reports a
        // connection. On API 11 and above the task runs on the thread pool executor, so it is not
        // queued behind other AsyncTasks on the serial executor.
        if (asyncTask_SurveyQuestion == null
                && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_SurveyQuestion = new AsyncTask_SurveyQuestion();
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                asyncTask_SurveyQuestion.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, "SurveyQuestion");
            } else {
                asyncTask_SurveyQuestion.execute("SurveyQuestion");
            }
        } else if (asyncTask_SurveyQuestion == null
                && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    /**
     * Stop SurveyQuestionAsyncTask
     */
    private synchronized void StopSurveyQuestion() {
        // Cancels the task with interruption and clears the field, so a later StartSurveyQuestion
        // can begin a new fetch; a task already cancelled is left as it is.
        if (asyncTask_SurveyQuestion != null
                && !asyncTask_SurveyQuestion.isCancelled()) {
            asyncTask_SurveyQuestion.cancel(true);
            asyncTask_SurveyQuestion = null;
        }
    }

    /**
     * Create and show ProgressDialog
     *
     * @return the shown ProgressDialog
     */
    private ProgressDialog getProgressDialog() {
        // Shared by both tasks. The dialog closes with the back key but not by a touch outside,
        // and its dismissal reaches onDismiss through this fragment.
        ProgressDialog mProgressDialog = new ProgressDialog(
                getFragmentActivity());
        mProgressDialog.setMessage(FontUtils.getSpannableFont(
                getFragmentActivity(),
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

    /**
     * Called when progressDialog onBackPressed call AsyncTask Cancel method.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal with SystemDismiss false came from the user, so both tasks are cancelled.
        // The flag is shared: a finishing task sets it to true before dismissing its own dialog,
        // and each onPreExecute resets it to false.
        if (!SystemDismiss) {
            // user interact progressDialog cancel(true);
            MyBugfender.Log.d(TAG, "onDismiss StopSurveyQuestion");
            StopSurveyQuestion();
            StopSubmitNewProspect();
        }
    }

    /*Start AsyncTask to submit New Prospect*/
    private synchronized void StartSubmitProspect() {
        // Uses the same single-task guard and executor choice as StartSurveyQuestion. When no
        // submit is running and CheckNetworkNoMessage also reports no network, the host activity
        // is finished.
        if (asyncTask_SubmitNewProspect == null
                && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_SubmitNewProspect = new AsyncTask_SubmitNewProspect();
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                asyncTask_SubmitNewProspect.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, "SubmitNewProspect");
            } else {
                asyncTask_SubmitNewProspect.execute("SubmitNewProspect");
            }
        } else if (asyncTask_SubmitNewProspect == null
                && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
            getFragmentActivity().finish();
        }
    }

    /**
     * Stop AsyncTask for SubmitNewProspect
     */
    private synchronized void StopSubmitNewProspect() {
        if (asyncTask_SubmitNewProspect != null
                && !asyncTask_SubmitNewProspect.isCancelled()) {
            // Cancels the upload with interruption and clears the field, so another submit can be
            // started later.
            asyncTask_SubmitNewProspect.cancel(true);
            asyncTask_SubmitNewProspect = null;
        }
    }

    /**
     * Sends the new prospect. onPreExecute reads all views on the UI thread and builds the
     * multipart body, doInBackground posts it to prospect/save and parses the reply, and
     * onPostExecute shows the outcome. The task also listens to its own success alert, so closing
     * that alert can return to the home fragment.
     */
    private class AsyncTask_SubmitNewProspect extends
            AsyncTask<String, Integer, Object> implements
            MyAlertDialog.OnAlertActivityListener {
        /**
         * The dialog shown for this run; it is dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog = null;
        /**
         * Built on the UI thread in onPreExecute because it needs the views, then used by build()
         * in doInBackground.
         */
        private MultipartBody.Builder multipartBodyBuilder = null;
        private String jsonResponse = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the shared flag before the dialog appears, so a back press during the upload
            // is treated as a user cancel.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            if (listMediaModel != null) {
                // Photos with an empty path are skipped, but the index still advances, so paths at
                // positions 0 and 2 give parts file0 and file2 with no file1. Each part uses the
                // stored filename and the jpg media type.
                for (int index = 0; index < listMediaModel.size(); index++) {
                    LocationImageModel model = listMediaModel.get(index);

                    if (!TextUtils.isEmpty(model.getLocationImageUrl())) {
                        multipartBodyBuilder.addFormDataPart("file" + index, model.getFilename(),
                                RequestBody.create(MEDIA_TYPE_JPG, new File(model.getLocationImageUrl())));
                    }
                }
            }

            // When no survey was loaded, prospectDetail is sent as an empty string; when questions
            // exist but none is answered, it is sent as [].
            StringBuilder Response = new StringBuilder();
            if (listSurveyQuestionModel != null) {
                Response.append("[");
                for (int i = 0; i < listSurveyQuestionModel.size(); ++i) {
                    // Builds the prospectDetail array. SurveyQuestionId is the question's position
                    // in listSurveyQuestionModel, not a value read from the model. With a checked
                    // switch at index 0 and choice "B" at index 1 the result is
                    // [{"SurveyQuestionId": 0, "Response": true},{"SurveyQuestionId": 1,
                    // "Response": "B"}]. An entry is written only once its answer is known.
                    String answer = null;

                    SurveyQuestionModel SqModel = listSurveyQuestionModel.get(i);
                    String options = SqModel.getOptions();

                    // Questions with null or empty options are skipped here, which matches
                    // AsyncTask_SurveyQuestion, where no view is created for them.
                    if (options != null && !options.equals("")) {
                        if (options.equalsIgnoreCase("Yes,No")) {
                            // Looked up through the activity by SWITCH_ID + i, the id given at
                            // render time. The answer is written without quotes, so it becomes a
                            // JSON true or false.
                            SwitchCompat switchYesNo = (SwitchCompat) getFragmentActivity().findViewById(SWITCH_ID + i);
                            if (switchYesNo != null) {
                                answer = "" + switchYesNo.isChecked();
                            }
                        } else {
                            ToggleButtonGroupTableLayout radGroup = (ToggleButtonGroupTableLayout) getFragmentActivity().findViewById(RADIO_GROUP_ID + i);
                            if (radGroup != null) {
                                // When the group's checked id matches no button, findViewById
                                // returns null and the question is left out. A selected label is
                                // wrapped in quotes to become a JSON string.
                                int selectedId = radGroup.getCheckedRadioButtonId();
                                RadioButton radioButton = (RadioButton) radGroup.findViewById(selectedId);
                                if (radioButton != null) {
                                    String selectedtext = radioButton.getText().toString();
                                    answer = "\"" + selectedtext + "\"";
                                }
                            }
                        }
                    }

                    if (answer != null) {
                        // A comma is needed only when something follows the opening bracket, so
                        // the first entry written gets none even if earlier questions were
                        // skipped.
                        if (Response.length() > 1)
                            Response.append(",");
                        Response.append("{\"SurveyQuestionId\": " + i + ", \"Response\": " + answer + "}");
                    }
                }
                Response.append("]");
            }

            // The auth token falls back to an empty string when none is stored.
            multipartBodyBuilder.addFormDataPart("authToken", ""
                    + mSharedPreferences_Private
                    .getString(
                            "sp_authtoken",
                            ""));
            multipartBodyBuilder.addFormDataPart("outletName", ""
                    + edtOutLetName.getText());
            multipartBodyBuilder.addFormDataPart("contactName", ""
                    + edtContactName.getText());
            multipartBodyBuilder.addFormDataPart("contactNumber", ""
                    + edtContactNumber.getText());
            multipartBodyBuilder.addFormDataPart("contactAddress", ""
                    + edtAddress.getText());
            multipartBodyBuilder.addFormDataPart("prospectDetail", ""
                    + Response.toString());
            multipartBodyBuilder.addFormDataPart("note", ""
                    + edtNotes.getText());
            // The send time is taken here, just before the upload starts, to millisecond
            // precision.
            multipartBodyBuilder.addFormDataPart("prospectDateTime", DateUtils
                    .getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                            new Date()));
            // Coordinates are added only when the location helper exists and reports a fix;
            // otherwise both fields are absent from the request.
            if (getLocationUtils != null
                    && getLocationUtils.isLocationAvailable()) {
                multipartBodyBuilder.addFormDataPart("Latitude", ""
                        + getLocationUtils.getLatitudeText());
                multipartBodyBuilder.addFormDataPart("Longitude", ""
                        + getLocationUtils.getLongitudeText());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setMessage(values[0]
                    + "% "
                    + getString(R.string.webservice_loading));
        }

        @Override
        protected Object doInBackground(String... params) {
            // The stored prefix index, 0 by default, is passed to WebConfig.getURIV1 with the
            // prospect/save path to form the endpoint.
            int previfIndex = mSharedPreferences_Private.getInt(
                    "sp_prefix_index", 0);

            String response = new CommonUtils().OKHTTP_PostConnection(
                    WebConfig.getURIV1(previfIndex, "prospect/save"),
                    multipartBodyBuilder.build());


            // Returns null for an empty reply, a finishing activity or a parse failure, and
            // onPostExecute reports all of these as the server being down. A reply flagged by
            // WebConfig.NoPermission becomes a failed model with the message Token not valid,
            // which then goes through LogoutUtils.isTokenInvaild.
            if (!TextUtils.isEmpty(response)) {
                if (!getFragmentActivity().isFinishing()) {
                    try {
                        if (WebConfig.NoPermission(response)) {
                            SurveyQuestionModel model = new SurveyQuestionModel();
                            model.setSuccess(false);
                            model.setMessage("Token not valid");
                            return model;

                        }

                        // Parsing through JSONObject first rejects any reply that is not a JSON
                        // object; the exception is caught and the method falls through to null.
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            jsonResponse = jsonObject.toString();
                            Gson gson = new Gson();
                            return gson.fromJson(jsonResponse,
                                    SurveyQuestionModel.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    // Set before dismissing, so onDismiss does not cancel the tasks on a normal
                    // finish.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                // Nothing is shown once the host is finishing.
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof SurveyQuestionModel) {
                            SurveyQuestionModel surveyQuestionModel = (SurveyQuestionModel) result;
                            // A success shows the saved alert with this task as its listener. A
                            // failure shows the server message unless LogoutUtils.isTokenInvaild
                            // returns true for it, in which case no alert is shown here.
                            if (surveyQuestionModel.getSuccess()) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null, getString(R.string.saved_successfully), true,
                                        getString(R.string.alert_OK), false, null, true, null, this);
                                myAlertDialog.show();
                            } else {
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), surveyQuestionModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + surveyQuestionModel.getMessage(), true,
                                            getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result covers every failure path in doInBackground and is shown
                        // as a server-down alert with the network icon.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after the catch, so a new submit can start even when showing the result
            // threw.
            asyncTask_SubmitNewProspect = null;
        }

        @Override
        public void onPositiveClick(boolean isfinish, Object tag) {
            // When the alert reports isfinish, the host is cast to HomeActivity and asked to show
            // its home fragment, so this path requires a HomeActivity host.
            if (isfinish) {
                HomeActivity home = (HomeActivity) getFragmentActivity();
                home.setHomeFragment(null);
            }
        }

        @Override
        public void onNegativeClick(Object tag) {

        }

        @Override
        public void onBackPressedAlert(boolean isfinish, Object tag) {
            // A back press on the alert follows the same rule as the positive button.
            if (isfinish) {
                HomeActivity home = (HomeActivity) getFragmentActivity();
                home.setHomeFragment(null);
            }

        }

    }

    /**
     * Fetches the survey questions. onPreExecute builds a form body, doInBackground posts it to
     * survey/question and parses the reply into ProspectSurveyQuestionModel, and onPostExecute
     * renders one row per question into llAdditionalInfo.
     */
    private class AsyncTask_SurveyQuestion extends
            AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            // The category id depends on whether LogoutUtils.isEmployee reports the stored user as
            // an employee; the two category ids and the typeId are fixed values sent as they are.
            String categoryId = "4220";
            if (LogoutUtils.isEmployee(mSharedPreferences_Private)) {
                categoryId = "4219";
            }

            formBody = new FormBody.Builder()
                    .add("authToken",
                            ""
                                    + mSharedPreferences_Private
                                    .getString(
                                            "sp_authtoken",
                                            ""))
                    .add("CategoryId", "" + categoryId)
                    .add("typeId", "4196")
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {
            int previfIndex = mSharedPreferences_Private.getInt(
                    "sp_prefix_index", 0);
            // Uses the same prefix index as the submit task, but the endpoint comes from
            // SurveyQuestion.getURIV1.
            String response = new CommonUtils().OKHTTP_PostConnection(
                    SurveyQuestion.getURIV1(previfIndex, "survey/question"),
                    formBody);
            if (!TextUtils.isEmpty(response)) {
                if (!getFragmentActivity().isFinishing()) {
                    try {
                        // A reply flagged by WebConfig.NoPermission yields a failed model with the
                        // message Token not valid instead of being parsed.
                        if (WebConfig.NoPermission(response)) {
                            ProspectSurveyQuestionModel model = new ProspectSurveyQuestionModel();
                            model.setSuccess(false);
                            model.setMessage("Token not valid");
                            return model;

                        }
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            jsonResponse = jsonObject.toString();
                            Gson gson = new Gson();
                            return gson.fromJson(jsonResponse,
                                    ProspectSurveyQuestionModel.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty reply, a finishing activity or a parse failure ends here as null.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    // Set before dismissal for the same reason as in the submit task.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof ProspectSurveyQuestionModel) {
                            ProspectSurveyQuestionModel prospectSurveyQuestionModel = (ProspectSurveyQuestionModel) result;
                            if (prospectSurveyQuestionModel.getSuccess()) {
                                MyBugfender.Log.d(TAG, "SurveyQuestion Parsing Successfully.");
                                // Kept in a field because the submit task reads it, index by
                                // index, to find the answer views.
                                listSurveyQuestionModel = prospectSurveyQuestionModel.getSurveyQuestion();

                                if (listSurveyQuestionModel != null && listSurveyQuestionModel.size() > 0) {
                                    // The additional-info card becomes visible only when at least
                                    // one question arrives; otherwise it keeps the visibility set
                                    // in the layout.
                                    cvAdditionalInfo.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < listSurveyQuestionModel.size(); ++i) {
                                        SurveyQuestionModel SqModel = listSurveyQuestionModel.get(i);
                                        String options = SqModel.getOptions();

                                        if (options != null && !options.equals("")) {
                                            // Options matching Yes,No in any letter case get a
                                            // switch row; any other non-empty options get a
                                            // four-button radio row.
                                            if (options.equalsIgnoreCase("Yes,No")) {
                                                LayoutInflater inflater = (LayoutInflater) getFragmentActivity().getBaseContext()
                                                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                                // Inflated without a parent and then added to
                                                // llAdditionalInfo, so rows appear in question
                                                // order.
                                                View view = inflater.inflate(R.layout.fragment_new_prospect_yes_no_question, null);

                                                TextView tvQuestion = view.findViewById(R.id.tvQuestion);
                                                tvQuestion.setTypeface(medium);

                                                SwitchCompat switchYesNo = view.findViewById(R.id.switchYesNo);
                                                // Renumbering the switch to SWITCH_ID + i lets the
                                                // submit task find it; the question text is set only
                                                // when it is not empty.
                                                switchYesNo.setId(SWITCH_ID + i);

                                                String question = SqModel.getSurveyQuestion();
                                                if (question != null && !question.equalsIgnoreCase("")) {
                                                    tvQuestion.setText(question);
                                                }

                                                llAdditionalInfo.addView(view);
                                            } else {
                                                LayoutInflater inflater = (LayoutInflater) getFragmentActivity().getBaseContext()
                                                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                                View view = inflater.inflate(R.layout.fragment_new_prospect_mcq_question, null);

                                                TextView tvQuestion = view.findViewById(R.id.tvQuestion);
                                                tvQuestion.setTypeface(medium);

                                                ToggleButtonGroupTableLayout radioGroup = view.findViewById(R.id.radGroup1);
                                                // The group gets RADIO_GROUP_ID + i for the same
                                                // lookup on submit.
                                                radioGroup.setId(RADIO_GROUP_ID + i);

                                                RadioButton rbAns1 = view.findViewById(R.id.rbAns1);
                                                rbAns1.setTypeface(regular);

                                                RadioButton rbAns2 = view.findViewById(R.id.rbAns2);
                                                rbAns2.setTypeface(regular);

                                                RadioButton rbAns3 = view.findViewById(R.id.rbAns3);
                                                rbAns3.setTypeface(regular);

                                                RadioButton rbAns4 = view.findViewById(R.id.rbAns4);
                                                rbAns4.setTypeface(regular);

                                                String question = SqModel.getSurveyQuestion();
                                                if (question != null && !question.equalsIgnoreCase("")) {
                                                    tvQuestion.setText(question);
                                                }

                                                // StringTokenizer splits on commas and drops empty
                                                // tokens, so Daily,Weekly,Monthly,Never gives four
                                                // options while A,,B gives two.
                                                ArrayList<String> listOptions = new ArrayList<String>();
                                                String optionsStr = SqModel.getOptions();
                                                if (optionsStr != null && !optionsStr.equalsIgnoreCase("")) {
                                                    StringTokenizer st = new StringTokenizer(optionsStr, ",");
                                                    while (st.hasMoreElements()) {
                                                        listOptions.add(st.nextElement().toString());
                                                    }
                                                }

                                                // Labels are set only when exactly four options
                                                // arrive. With three, such as Red,Green,Blue, all
                                                // four buttons keep their layout text.
                                                if (listOptions.size() == 4) {
                                                    rbAns1.setText(listOptions.get(0));
                                                    rbAns2.setText(listOptions.get(1));
                                                    rbAns3.setText(listOptions.get(2));
                                                    rbAns4.setText(listOptions.get(3));
                                                }

                                                llAdditionalInfo.addView(view);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failed reply shows its message unless
                                // LogoutUtils.isTokenInvaild returns true for it.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), prospectSurveyQuestionModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + prospectSurveyQuestionModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result is shown as a server-down alert, as in the submit task.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after the catch, so reloadData can start another fetch.
            asyncTask_SurveyQuestion = null;
        }
    }
}
