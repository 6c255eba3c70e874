/*
 * Shows one location's header and image strip, loads a set of survey questions and builds a row
 * for each one, and saves the answers locally when the user submits. Questions come from the
 * server through AsyncTask_SurveyQuestion, or from the launching intent when opened offline with a
 * model already present. setFeedbackCategory binds each row's listeners straight to its
 * SurveyQuestionModel, so the answers build up in surveyQuestionFeedbackModel until
 * AsyncTask_SurveySave writes them. A picked image goes gallery or camera, then crop, then
 * setPreviewMedia, which routes it by anchorview_selected either to AsyncTask_UploadLocationImage
 * or to the question held in referenceSurveyQuestionModel. Each of the three tasks lives in its
 * own field, so only one of each kind runs at a time. All three share the SystemDismiss flag,
 * which tells onDismiss whether a progress dialog was closed by code or by the user.
 */
package com.melretia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.database.model.FeedbackDataModel;
import com.melretia.model.LocationImageModel;
import com.melretia.model.LocationModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.SurveyQuestionCategoryModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.model.UploadLocationImageModel;
import com.melretia.service.DataUploadService;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.view.ToggleButtonGroupTableLayout;
import com.melretia.viewgenerator.FeedbackIssueRowView;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.LocationImages;
import com.melretia.webservice.SurveyQuestion;
import com.melretia.webservice.SurveySave;
import com.melretia.webservice.UploadLocationImage;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes clicks for every static view, the progress-dialog dismiss hook, taps on issue rows and the
 * permission callbacks, so each of these routes back into the shared fields of this activity.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener,
		DialogInterface.OnDismissListener, FeedbackIssueRowView.IssueRowListener,
		CPCallback {

	/**
	 * Used as the log tag by every log call in this class, including those inside the inner
	 * AsyncTasks.
	 */
	private static final String TAG = FeedbackActivity.class.getName();

	// Image file name parts
	public static final String IMAGE_EXTENSION = ".jpg";
	/**
	 * getUniqueImageName joins prefix, a yyyyMMdd_HHmmss timestamp and this extension, giving
	 * names of the form IMG_<8 digits>_<6 digits>.jpg.
	 */
	public static final String IMAGE_PREFIX = "IMG_";

	// Intent
	public static final String KEY_LOCATIONMODEL = "key_locationmodel";
	/**
	 * Only written, into the result intent built by onFeedBackFinish; the survey type is otherwise
	 * taken from locationModel.
	 */
	public static final String KEY_SURVEYTYPEID = "key_surveytypeid";
	/**
	 * Read in onCreate to skip the network fetch when opened offline, and sent back in the result
	 * so the caller gets the edited answers.
	 */
	public static final String KEY_SURVEYQUESTIONFEEDBACKMODEL = "key_surveyquestionfeedbackmodel";
	/**
	 * Read in onCreate with a default of 0, then sent unchanged as the QRCodeSearch value of the
	 * saved JSON.
	 */
	public static final String KEY_QRCODESEARCH = "key_qrcodesearch";
	/**
	 * Missing from the intent means "now", because the getLong default is
	 * System.currentTimeMillis().
	 */
	public static final String KEY_QRCODECAPTURETIME = "key_qrcodecapturetime";
	/**
	 * Together with isChangeHappen, decides whether onFeedBackFinish returns RESULT_OK with the
	 * model.
	 */
	public static final String KEY_OFFLINE = "key_offline";
	/**
	 * When true, leaving the screen always opens HomeActivity instead of returning a result.
	 */
	public static final String KEY_BEACON = "key_beacon";


	// Request Code
	public static final int REQUEST_FEEDBACK = 7000;

	// Here we store the file url as it will be null after returning from camera app
	private Uri fileUri;

	// OKHTTP for Multipart File UPload - How to manually add multiple parameter
	private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

	// QR code Search
	private long QRCodeCaptureTime = System.currentTimeMillis();
	/**
	 * Both QR values are stored only to be copied into the saved JSON; the capture time is
	 * formatted as yyyy-MM-dd HH:mm:ss.SSS when saving.
	 */
	private int QRCodeSearch = 0;

	// SharedPreferences
	private SharedPreferences mSharedPreferences_Private = null;

	// Font
	private Typeface medium = null;
	/**
	 * Loaded once in onCreate; the view-holder constructors also read them, so rows must only be
	 * built after onCreate has set them.
	 */
	private Typeface regular = null;

	// View
	private ImageView img_locationLogoUrl = null;
	/**
	 * The header fields are filled only when the intent carries a LocationModel.
	 */
	private TextView txt_locationName = null;
	private TextView txt_locationAddress = null;
	private TextView txt_locationSalesRep = null;
	/**
	 * After the image strip is rebuilt, it is scrolled to its right end so the last image is in
	 * view.
	 */
	private HorizontalScrollView hsview_addmoreimage_parentcontainer = null;
	private LinearLayout llay_addmoreimage_parentcontainer = null;
	/**
	 * Cleared and refilled by each call to setLocationImageListing, both at start and after an
	 * extra image has been uploaded.
	 */
	private LinearLayout llay_addmoreimage_container = null;
	/**
	 * Tapping this opens the picker; the chosen image is uploaded with isMainImage "false".
	 */
	private LinearLayout llay_addmoreimage = null;
	private TextView txt_give_your_feedback = null;
	/**
	 * Holds one inflated container per question category; setFeedbackCategory empties it before
	 * rebuilding.
	 */
	private LinearLayout llay_give_your_feedback = null;
	private TextView txt_issue = null;
	/**
	 * Rebuilt from opportunityDetailModelList each time an issue comes back from IssueActivity.
	 */
	private LinearLayout llay_issue = null;
	private TextView txt_report_new_issue = null;
	private TextView txt_overall_rating = null;
	private ImageView img_happy = null;
	private ImageView img_natural = null;
	private ImageView img_unhappy = null;
	private TextView txt_submit = null;

	// Object Declaration
	private LocationModel locationModel = null;
	/**
	 * The question whose photo view was tapped last; setPreviewMedia and the remove option write
	 * or clear its LocationImageModel.
	 */
	private SurveyQuestionModel referenceSurveyQuestionModel = null;
	/**
	 * Filled only by results from IssueActivity, request 8001; nothing in this class removes
	 * entries, and AsyncTask_SurveySave passes the whole list on.
	 */
	private List<OpportunityDetailModel> opportunityDetailModelList = new ArrayList<OpportunityDetailModel>();
	/**
	 * Keeps its default until a face is tapped, so a submit with no tap still sends the happy
	 * value.
	 */
	private String overAllFeedback = "3205";  // 3205-Happy 3206-Natural 3207-Unhappy
	/**
	 * Stays null until permissions are granted; while null, the saved JSON has no latitude or
	 * longitude.
	 */
	private GetLocationUtils getLocationUtils = null;
	/**
	 * Set from the intent; with isChangeHappen and a non-null model it makes finishing return
	 * RESULT_OK.
	 */
	private boolean fromOffline = false;
	private boolean fromBeacon = false;
	/**
	 * Becomes true only when a server fetch succeeds, so an offline model that was reused and not
	 * refetched is returned as cancelled.
	 */
	private boolean isChangeHappen = false;

	// Image Picker Variables
	private int surveyTypeId = 1;
	/**
	 * Its onActivityResult and onRequestPermissionsResult must be fed by this activity, as done
	 * below, for the grant callbacks to fire.
	 */
	private CheckPermission checkPermission = null;
	/**
	 * Local path resolved from the crop output; the upload task and the photo preview both read it
	 * after setPreviewMedia sets it.
	 */
	private String filePath = null;
	/**
	 * Set as a side effect of every getUniqueImageName call, so after beginCrop it holds the crop
	 * destination's name, which is used as the upload file name.
	 */
	private String filename = null;
	/**
	 * The view that opened the picker; its id picks the branch in setPreviewMedia and the
	 * remove-image handler.
	 */
	private View anchorview_selected = null;
	/**
	 * Holds the picker dialog last shown, so that each option's listener can dismiss it before
	 * acting.
	 */
	private AlertDialog alertDialog = null;
	/**
	 * Square 10:10 aspect, output capped at 720 by 720 pixels, JPEG quality 90, all passed to Crop
	 * in beginCrop.
	 */
	public static final class CROP_DETAIL {
		public static final int ASPECT_X = 10;
		public static final int ASPECT_Y = 10;
		public static final int MAX_WIDTH = 720;
		public static final int MAX_HEIGHT = 720;
		public static final int QUALITY = 90;
	}

	// Image Upload Variables
	private AsyncTask_UploadLocationImage asyncTask_UploadLocationImage = null;

	// ProgressDialog
	private boolean SystemDismiss = false;

	// Offline
	private SurveyQuestionFeedbackModel surveyQuestionFeedbackModel = null;

	// Webservice
	private AsyncTask_SurveyQuestion asyncTask_SurveyQuestion = null;
	private AsyncTask_SurveySave asyncTask_SurveySave = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_feedback);

		// When the activity is recreated while the camera app is open, the capture result reaches
		// a new instance; restoring the Uri lets the 9164 branch crop the saved photo.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("key_fileuri");
		}

		// Create an instance and pass the context
		checkPermission = new CheckPermission(this, null, this);

		// Check permissions are granted or not
		checkPermission.IsPermissionsGranted();

		// SharedPreferences
		mSharedPreferences_Private =
				getSharedPreferences("CocoColaSharedpreferences",
						MODE_PRIVATE);

		// Font
		medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
		// Roboto Medium is used for titles and Roboto Regular for body text, both here and in the
		// row holders.
		regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

		// View
		ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
		// Back arrow and hardware back both go through onFeedBackFinish.
		img_back_arrow.setOnClickListener(this);

		TextView txt_feedback_title = (TextView) findViewById(R.id.txt_feedback_title);
		txt_feedback_title.setTypeface(medium);

		img_locationLogoUrl = (ImageView) findViewById(R.id.img_locationLogoUrl);
		// Tapping the logo opens the picker; the result is uploaded as the main image with
		// isMainImage "true".
		img_locationLogoUrl.setOnClickListener(this);

		txt_locationName = (TextView) findViewById(R.id.txt_locationName);
		txt_locationName.setTypeface(medium);

		txt_locationAddress = (TextView) findViewById(R.id.txt_locationAddress);
		txt_locationAddress.setTypeface(regular);

		txt_locationSalesRep = (TextView) findViewById(R.id.txt_locationSalesRep);
		txt_locationSalesRep.setTypeface(regular);

		hsview_addmoreimage_parentcontainer =
				(HorizontalScrollView) findViewById(R.id.hsview_addmoreimage_parentcontainer);

		llay_addmoreimage_parentcontainer =
				(LinearLayout) findViewById(R.id.llay_addmoreimage_parentcontainer);

		llay_addmoreimage_container =
				(LinearLayout) findViewById(R.id.llay_addmoreimage_container);

		llay_addmoreimage = (LinearLayout) findViewById(R.id.llay_addmoreimage);
		// Tapping "add more" opens the same picker as the logo but leads to an extra-image upload.
		llay_addmoreimage.setOnClickListener(this);

		txt_give_your_feedback = (TextView) findViewById(R.id.txt_give_your_feedback);
		txt_give_your_feedback.setTypeface(medium);

		llay_give_your_feedback = (LinearLayout) findViewById(R.id.llay_give_your_feedback);

		txt_issue = (TextView) findViewById(R.id.txt_issue);
		txt_issue.setTypeface(medium);

		llay_issue = (LinearLayout) findViewById(R.id.llay_issue);

		txt_report_new_issue = (TextView) findViewById(R.id.txt_report_new_issue);
		txt_report_new_issue.setTypeface(medium);
		// Opens IssueActivity through callNewIssue, which needs a loaded survey model.
		txt_report_new_issue.setOnClickListener(this);

		txt_overall_rating = (TextView) findViewById(R.id.txt_overall_rating);
		txt_overall_rating.setTypeface(medium);

		img_happy = (ImageView) findViewById(R.id.img_happy);
		// All three faces share RatingSelected, which tells them apart by view id.
		img_happy.setOnClickListener(this);

		img_natural = (ImageView) findViewById(R.id.img_natural);
		img_natural.setOnClickListener(this);

		img_unhappy = (ImageView) findViewById(R.id.img_unhappy);
		img_unhappy.setOnClickListener(this);

		txt_submit = (TextView) findViewById(R.id.txt_submit);
		txt_submit.setTypeface(medium);
		// Submit saves locally through StartSurveySave, with no network check.
		txt_submit.setOnClickListener(this);

		// Intent
		if (getIntent() != null && getIntent().getExtras() != null) {

			// Each getter has a default, so missing extras leave the field defaults in place.
			QRCodeSearch = getIntent().getExtras().getInt(KEY_QRCODESEARCH, 0);
			QRCodeCaptureTime =
					getIntent().getExtras().getLong(KEY_QRCODECAPTURETIME, System.currentTimeMillis());
			fromOffline = getIntent().getExtras().getBoolean(KEY_OFFLINE, false);
			fromBeacon = getIntent().getExtras().getBoolean(KEY_BEACON, false);
			// If this is null, nothing below runs: no header, no images and no question fetch.
			locationModel = (LocationModel) getIntent().getExtras().getSerializable(KEY_LOCATIONMODEL);
			surveyQuestionFeedbackModel =
					(SurveyQuestionFeedbackModel) getIntent().getExtras().getSerializable(KEY_SURVEYQUESTIONFEEDBACKMODEL);

			if (locationModel != null) {

				setLocationImageUrl(img_locationLogoUrl, locationModel.getLocationLogoUrl());
				TextViewUtils.setText(txt_locationName, locationModel.getLocationName());
				// The address line is built by getAddressText from the non-empty parts only.
				TextViewUtils.setText(txt_locationAddress, getAddressText(locationModel));
				TextViewUtils.setText(txt_locationSalesRep, getString(R.string.feedback_salesrep),
						" " + locationModel.getLocationSalesRep());

				// Shows the location's existing images before any question data arrives.
				setLocationImageListing(locationModel.getLocationImages());

				// Offline with a model already supplied builds the rows from it directly; in every
				// other case the questions are fetched from the server.
				if (fromOffline) {
					if (surveyQuestionFeedbackModel == null) {
						StartSurveyQuestion();
					} else {
						setFeedbackCategory();
					}
				} else {
					StartSurveyQuestion();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; fileUri is the only value saved across recreation.
		outState.putParcelable("key_fileuri", fileUri);
	}

	// CheckPermission Interface
	@Override
	public void isGranted() {

		// Create an Instance and pass the context
		getLocationUtils = new GetLocationUtils(this, null, true, false, true);

		// Create Location Object
		getLocationUtils.onCreate();
	}

	// CheckPermission Interface
	@Override
	public void onStopApp() {
		// Called when the user will not grant permissions; goes to the login screen.
		OpenActivity.goToLogin(this, true);
	}

	/**
	 * An empty URL shows the add-image icon; otherwise the URL, or a local path after a main-image
	 * upload, is loaded with that icon as placeholder. Glide errors are caught and printed.
	 */
	private void setLocationImageUrl(ImageView locationImage, String Url) {

		if (locationImage != null) {

			if (TextUtils.isEmpty(Url)) {

				try {
					Glide.with(FeedbackActivity.this)
							.load(R.drawable.ic_add_image)
							.into(locationImage);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				try {
					Glide.with(FeedbackActivity.this)
							.load(Url)
							.placeholder(R.drawable.ic_add_image)
							.into(locationImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Always clears the strip, even for a null list. For any non-null list, even an empty one, it
	 * queues a one-shot layout listener that scrolls the strip to the end once the new rows have
	 * been measured.
	 */
	private void setLocationImageListing(List<LocationImageModel> locationImageModelList) {

		if (llay_addmoreimage_container != null) {

			llay_addmoreimage_container.removeAllViews();
			if (locationImageModelList != null) {

				if (locationImageModelList.size() > 0) {

					LocationImageRowView locationImageRowView = new LocationImageRowView(this, true, true);
					LayoutInflater layoutInflater = LayoutInflater.from(this);

					for (int i = 0; i < locationImageModelList.size(); i++) {

						// Each row is built from the whole list plus an index rather than from a
						// single item; a null row is skipped.
						View viewRow = locationImageRowView.getView(layoutInflater, null,
								llay_addmoreimage_container, locationImageModelList, i);
						if (viewRow != null) {
							llay_addmoreimage_container.addView(viewRow);
						}
					}
				}

				llay_addmoreimage_parentcontainer.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								// Removing the listener first makes the scroll run only once per
								// rebuild; otherwise every later layout pass would scroll again.
								llay_addmoreimage_parentcontainer.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
								// Scrolling by the full content width overshoots and is clamped by
								// the scroll view, so it lands at the right edge.
								hsview_addmoreimage_parentcontainer.scrollBy(
										llay_addmoreimage_parentcontainer.getWidth(), 0);
							}
						});
			}
		}
	}

	/**
	 * Joins street, city, state and country with single spaces and skips empty parts; for example
	 * street "A", empty city, state "B" and country "C" give "A B C". All empty gives "".
	 */
	private String getAddressText(LocationModel locationModel) {

		String Text = "";
		if (!TextUtils.isEmpty(locationModel.getStreetAddress())) {
			Text = Text + locationModel.getStreetAddress();
		}

		if (!TextUtils.isEmpty(locationModel.getCity())) {
			if (!TextUtils.isEmpty(Text)) {
				Text = Text + " " + locationModel.getCity();
			} else {
				Text = Text + locationModel.getCity();
			}
		}

		if (!TextUtils.isEmpty(locationModel.getState())) {
			if (!TextUtils.isEmpty(Text)) {
				Text = Text + " " + locationModel.getState();
			} else {
				Text = Text + locationModel.getState();
			}
		}

		if (!TextUtils.isEmpty(locationModel.getCountry())) {
			if (!TextUtils.isEmpty(Text)) {
				Text = Text + " " + locationModel.getCountry();
			} else {
				Text = Text + locationModel.getCountry();
			}
		}

		return Text;
	}

	private void goToHome() {

		// The isFinishing check stops a second back press or dialog callback from starting
		// HomeActivity twice.
		if (!isFinishing()) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// Used to handle the Back Button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed and returns true; other keys fall through to the default
		// handling.
		boolean Result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onFeedBackFinish();
		} else {
			Result = super.onKeyDown(keyCode, event);
		}
		return Result;
	}

	// Used to finish FeedbackActivity and send result for after some changes
	private synchronized void onFeedBackFinish() {

		// A beacon launch always goes home. An offline edit that refetched questions returns the
		// model and survey type id. Everything else returns RESULT_CANCELED.
		if (fromBeacon) {
			goToHome();
		} else if (fromOffline && isChangeHappen && surveyQuestionFeedbackModel != null &&
				locationModel != null && locationModel.getSurveyTypeId() != null) {

			Intent intent = new Intent();
			intent.putExtra(KEY_SURVEYQUESTIONFEEDBACKMODEL, surveyQuestionFeedbackModel);
			// intValue() is safe here because the condition above checked getSurveyTypeId() for
			// null.
			intent.putExtra(KEY_SURVEYTYPEID, locationModel.getSurveyTypeId().intValue());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	// onClick Listener - View.OnClickListener
	@Override
	public void onClick(View v) {

		// Hides the keyboard before any click action so a focused free-text field does not stay
		// open behind dialogs.
		CommonUtils.hideSoftKeyboard(v);

		if (v.getId() == R.id.img_back_arrow) {
			onFeedBackFinish();

		} else if (v.getId() == R.id.img_locationLogoUrl) {
			Image_Picker_Dialog(v, false);

		} else if (v.getId() == R.id.llay_addmoreimage) {
			Image_Picker_Dialog(v, false);

		} else if (v.getId() == R.id.img_happy || v.getId() == R.id.img_natural || v.getId() == R.id.img_unhappy) {
			RatingSelected(v.getId());

		} else if (v.getId() == R.id.txt_report_new_issue) {
			callNewIssue();

			// Submit
		} else if (v.getId() == R.id.txt_submit) {

			MyBugfender.Log.d(TAG, "Submit");
			// A second tap while a save is in progress is ignored by StartSurveySave's null check.
			StartSurveySave();
		}
	}

	private void callNewIssue() {

		MyBugfender.Log.d(TAG, "Report new issue");

		// Does nothing until a survey model with an opportunity type has loaded, so the report
		// button is inert before the fetch succeeds.
		if (surveyQuestionFeedbackModel != null &&
				surveyQuestionFeedbackModel.getOpportunityTypeModel() != null) {

			Intent intent = new Intent(this, IssueActivity.class);
			if (locationModel != null) {
				intent.putExtra("key_locationname", locationModel.getLocationName());
			}
			intent.putExtra("key_surveyquestion_feedback_model", surveyQuestionFeedbackModel);
			// The result of request 8001 is read in onActivityResult as an OpportunityDetailModel
			// under key_opportunitydetail_model.
			startActivityForResult(intent, 8001);

			MyBugfender.Log.d(TAG, "Gallery_Intent");
		}
	}

	// Callback Listener - FeedbackIssueRowView.IssueRowListener
	@Override
	public void onIssueRowClick(OpportunityDetailModel opportunityDetailModel) {
		// The tapped row's model is not passed on; a row tap opens the same screen as the report
		// button.
		callNewIssue();
	}

	/**
	 * Clears the issue list and inflates one row per OpportunityDetailModel; an empty list leaves
	 * the area blank.
	 */
	private void setFeedbackIssueListing() {

		if (llay_issue != null) {

			llay_issue.removeAllViews();
			if (opportunityDetailModelList != null && opportunityDetailModelList.size() > 0) {

				FeedbackIssueRowView feedbackIssueRowView = new FeedbackIssueRowView(this, this);
				LayoutInflater layoutInflater = LayoutInflater.from(this);

				for (int i = 0; i < opportunityDetailModelList.size(); i++) {

					View viewRow = feedbackIssueRowView.getView(layoutInflater, null,
							llay_issue, opportunityDetailModelList.get(i));
					if (viewRow != null) {
						llay_issue.addView(viewRow);
					}
				}
			}
		}
	}

	/**
	 * Resets all three faces to unselected, then selects the tapped one and sets the matching
	 * code. An id that matches none leaves every face unselected and the code unchanged.
	 */
	private synchronized void RatingSelected(int id) {

		img_happy.setImageResource(R.drawable.ic_happy_unselected);
		img_natural.setImageResource(R.drawable.ic_natural_unselected);
		img_unhappy.setImageResource(R.drawable.ic_unhappy_unselected);

		if (id == R.id.img_happy) {
			img_happy.setImageResource(R.drawable.ic_happy_selected);
			overAllFeedback = "3205";
		} else if (id == R.id.img_natural) {
			img_natural.setImageResource(R.drawable.ic_natural_selected);
			overAllFeedback = "3206";
		} else if (id == R.id.img_unhappy) {
			img_unhappy.setImageResource(R.drawable.ic_unhappy_selected);
			overAllFeedback = "3207";
		}
	}

	// Image Pick Operation
	public View getAnchorview_Selected() {
		// Public accessor for the anchor view; the in-class code reads it and the field itself
		// interchangeably.
		return anchorview_selected;
	}

	/**
	 * Stores the anchor first, because the gallery and camera results come back asynchronously and
	 * setPreviewMedia needs to know which view started the flow. The remove option is shown only
	 * when the caller asks for it.
	 */
	private void Image_Picker_Dialog(View anchorview, boolean isRemove_Image) {

		anchorview_selected = anchorview;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_gallery_camera_layout, null);

		TextView txt_title = view.findViewById(R.id.txt_title);
		txt_title.setTypeface(medium);

		TextView txt_gallery = view.findViewById(R.id.txt_gallery);
		txt_gallery.setTypeface(regular);
		txt_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The null check guards against a tap arriving before builder.create() has
				// assigned the field.
				if (alertDialog != null) {
					alertDialog.dismiss();
					OpenGallery();
				}
			}
		});

		TextView txt_camera = view.findViewById(R.id.txt_camera);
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

		TextView txt_remove_image = view.findViewById(R.id.txt_remove_image);
		if (isRemove_Image) {
			txt_remove_image.setVisibility(View.VISIBLE);
			txt_remove_image.setTypeface(regular);
			txt_remove_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (alertDialog != null) {
						alertDialog.dismiss();

						// Removal only applies to question photo views: the placeholder is put
						// back and the question's attachment is cleared.
						if (getAnchorview_Selected().getId() == R.id.img_photo &&
								anchorview_selected instanceof ImageView) {

							ImageView imageView = (ImageView) anchorview_selected;
							try {
								Glide.with(FeedbackActivity.this)
										.load(R.drawable.ic_camera_box)
										.into(imageView);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (referenceSurveyQuestionModel != null) {
								referenceSurveyQuestionModel.setLocationImageModel(null);
							}
						}
					}
				}
			});

		} else {
			txt_remove_image.setVisibility(View.GONE);
		}

		TextView txt_cancel = view.findViewById(R.id.txt_cancel);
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
		// The title feature is removed because the inflated layout has its own title text.
		alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside is disabled, so the dialog closes only through one of its four options
		// or back.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Starts a pick from external image storage under request 9163; if no app can handle it, the
	 * exception shows a toast instead of crashing.
	 */
	private void OpenGallery() {

		try {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, 9163);

			MyBugfender.Log.d(TAG, "Gallery_Intent");
		} catch (Exception e) {
			e.printStackTrace();

			CommonUtils.ShowToast(this,
					getString(R.string.gallery_not_available_message),
					Toast.LENGTH_LONG,
					Gravity.TOP,
					getResources().getDimension(R.dimen.yOffset));
		}
	}

	private void OpenCamera() {

		try {
			// The camera writes the full image to this cache-dir file; the same Uri is needed
			// again when the 9164 result arrives.
			fileUri = getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION); // Here we specify where our image will be saved
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(intent, 9164);

			MyBugfender.Log.d(TAG, "Camera_Intent");
		} catch (Exception e) {
			e.printStackTrace();

			CommonUtils.ShowToast(this,
					getString(R.string.camera_not_available_message),
					Toast.LENGTH_LONG,
					Gravity.TOP,
					getResources().getDimension(R.dimen.yOffset));
		}
	}

	/**
	 * Forwards every result to the location and permission helpers first, since they start their
	 * own requests through this activity, then handles this screen's own request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " +
				requestCode + " resultCode = " + resultCode);

		if (getLocationUtils != null) {
			getLocationUtils.onActivityResult(requestCode, resultCode, result);
		}

		if (checkPermission != null) {
			checkPermission.onActivityResult(requestCode, resultCode, result);
		}

		if (requestCode == 9163 && resultCode == RESULT_OK) {
			if (result != null) {
				// A gallery result carries the picked content Uri in its data; with no data intent
				// nothing happens.
				beginCrop(result.getData());
			}
		} else if (requestCode == 9164 && resultCode == RESULT_OK) {
			// A camera result may carry no data, so the Uri stored before launch is cropped
			// instead.
			beginCrop(fileUri);
		} else if (requestCode == Crop.REQUEST_CROP) {
			// Handled for every result code; handleCrop ignores cancellations.
			handleCrop(resultCode, result);
		} else if (requestCode == 8001 &&
				resultCode == RESULT_OK && result != null) {

			OpportunityDetailModel opportunityDetailModel =
					(OpportunityDetailModel) result.getSerializableExtra("key_opportunitydetail_model");
			if (opportunityDetailModel != null) {
				// Each returned issue is appended, so the same issue reported twice appears twice.
				opportunityDetailModelList.add(opportunityDetailModel);
				setFeedbackIssueListing();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		// Like onActivityResult, permission results are passed on to both helpers so their own
		// requests can finish.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MyBugfender.Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode +
				" permissions[] = " + permissions + " grantResults[] = " + grantResults);

		if (getLocationUtils != null) {
			getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		if (checkPermission != null) {
			checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Also stores the name in the filename field. Names only differ per second, so two calls in
	 * the same second give the same name and point at the same cache file.
	 */
	private String getUniqueImageName(String prefix, String extension) {

		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		filename = prefix + timeStamp + extension;
		return filename;
	}

	private Uri getCropedFileDestination(Context context, String prefix, String extension) {
		return Uri.fromFile(new File(context.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
	}

	/**
	 * Every crop writes to a new destination, which also moves filename to the cropped file's
	 * name. Cropping is started with withIsCropEnable(false), and the aspect, size and quality
	 * limits come from CROP_DETAIL.
	 */
	private void beginCrop(Uri source) {
		Uri destination =
				getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION); // Here we specify where our file will be saved
		Crop.of(source, destination).withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y)
				.withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT).withImageQuality(CROP_DETAIL.QUALITY)
				.withIsCropEnable(false)
				.start(this);
	}

	/**
	 * RESULT_OK with data goes on to preview or upload; RESULT_ERROR shows the crop error's
	 * message; any other code, such as a cancel, does nothing.
	 */
	private void handleCrop(int resultCode, Intent result) {

		if (resultCode == RESULT_OK) {

			if (result != null) {
				setPreviewMedia(Crop.getOutput(result));
			}

		} else if (resultCode == Crop.RESULT_ERROR) {
			CommonUtils.ShowToast(this,
					Crop.getError(result).getMessage(),
					Toast.LENGTH_LONG,
					Gravity.TOP,
					getResources().getDimension(R.dimen.yOffset));
		}
	}

	/**
	 * Resolves the crop output to a file path. An empty path or no anchor stops here. Otherwise
	 * the anchor id decides: logo goes to a main-image upload, "add more" to an extra-image
	 * upload, a question photo to a local preview plus an attachment on that question.
	 */
	private void setPreviewMedia(Uri contentUri) {

		//  Update Media File
		filePath = new UriFileUtils(FeedbackActivity.this, contentUri).getFilePath();
		if (!TextUtils.isEmpty(filePath) && getAnchorview_Selected() != null) {

			if (getAnchorview_Selected().getId() == R.id.img_locationLogoUrl) {
				StartUploadLocationImage("true");

			} else if (getAnchorview_Selected().getId() == R.id.llay_addmoreimage) {
				StartUploadLocationImage("false");

			} else if (getAnchorview_Selected().getId() == R.id.img_photo &&
					anchorview_selected instanceof ImageView) {

				ImageView imageView = (ImageView) anchorview_selected;
				try {
					Glide.with(FeedbackActivity.this)
							.load(filePath)
							.placeholder(R.drawable.ic_camera_box)
							.into(imageView);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LocationImageModel locationImageModel = new LocationImageModel();
				// The attachment records the extension, the generated name as both file name and
				// stored name, and the local path in the URL field.
				locationImageModel.setFileExt(IMAGE_EXTENSION);
				locationImageModel.setFilename(filename);
				locationImageModel.setLocationImageUrl(filePath); // Here using filepath instead of LocationImageUrl
				locationImageModel.setStoredFilename(filename);
				if (referenceSurveyQuestionModel != null) {
					// Only the question saved in the img_photo click listener gets the attachment;
					// if that reference is null the preview shows but nothing is stored.
					referenceSurveyQuestionModel.setLocationImageModel(locationImageModel);
				}
			}
		}
	}

	// LocationImage Webservice
	private synchronized void StartUploadLocationImage(String isMainImage) {

		// Check network is available or not
		if (asyncTask_UploadLocationImage == null && CommonUtils.CheckNetwork(this, null)) {

			// Image Upload on Server
			asyncTask_UploadLocationImage = new AsyncTask_UploadLocationImage(isMainImage);

			// From Honeycomb on, plain execute() runs AsyncTasks one after another, so the
			// thread-pool executor lets this task run alongside the others.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask_UploadLocationImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"UploadLocationImage");
			} else {
				asyncTask_UploadLocationImage.execute("UploadLocationImage");
			}
		} else if (asyncTask_UploadLocationImage == null && !CommonUtils.CheckNetworkNoMessage(this)) {
			// No need to ShowMessage when network is not available
		}
	}

	/**
	 * Setting SystemDismiss before dismissing stops onDismiss from treating this as a user cancel
	 * and stopping every task. Clearing the field afterwards lets a later upload start.
	 */
	private synchronized void StopUploadLocationImage() {

		// If AsyncTask is not null then terminate it
		if (asyncTask_UploadLocationImage != null && !asyncTask_UploadLocationImage.isCancelled()) {

			if (asyncTask_UploadLocationImage.progressDialog != null) {
				SystemDismiss = true;
				asyncTask_UploadLocationImage.progressDialog.dismiss();
			}

			asyncTask_UploadLocationImage.cancel(true);
			asyncTask_UploadLocationImage = null;
		}
	}

	/**
	 * Builds and shows a spinner dialog that back can cancel but an outside touch cannot. Its
	 * dismiss goes to this activity's onDismiss, which is how a user cancel reaches the running
	 * tasks.
	 */
	private ProgressDialog getProgressDialog() {

		ProgressDialog mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(FontUtils.getSpannableFont(this,
				getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setOnDismissListener(this);
		mProgressDialog.show();
		return mProgressDialog;
	}

	// DialogInterface.OnDismissListener - onDismiss(DialogInterface dialog)
	@Override
	public void onDismiss(DialogInterface dialog) {

		// A dismiss with SystemDismiss false came from the user, for example through back, so all
		// three tasks are stopped, not only the one that owns the dialog.
		if (!SystemDismiss) {
			MyBugfender.Log.d(TAG, "onDismiss StopUploadLocationImage");
			StopUploadLocationImage();
			StopSurveyQuestion();
			StopSurveySave();
		}
	}

	// Webservice Helpers
	@Override
	protected void onDestroy() {
		// Stops every task and its dialog so no callback updates views of a destroyed activity.
		super.onDestroy();

		if (getLocationUtils != null) {
			getLocationUtils.onDestroy();
		}

		StopUploadLocationImage();
		StopSurveyQuestion();
		StopSurveySave();
	}

	// SurveyQuestion Webservice
	private synchronized void StartSurveyQuestion() {

		// Check network is available or not
		if (asyncTask_SurveyQuestion == null && CommonUtils.CheckNetwork(this, null)) {

			// Get SurveyQuestion Feed on Server
			asyncTask_SurveyQuestion = new AsyncTask_SurveyQuestion();

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask_SurveyQuestion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"SurveyQuestion");
			} else {
				asyncTask_SurveyQuestion.execute("SurveyQuestion");
			}
		} else if (asyncTask_SurveyQuestion == null && !CommonUtils.CheckNetworkNoMessage(this)) {
			// No need to ShowMessage when network is not available
		}
	}

	/**
	 * Same pattern as StopUploadLocationImage: flag, dismiss, cancel, then clear the field.
	 */
	private synchronized void StopSurveyQuestion() {

		// If AsyncTask is not null then terminate it
		if (asyncTask_SurveyQuestion != null && !asyncTask_SurveyQuestion.isCancelled()) {

			if (asyncTask_SurveyQuestion.progressDialog != null) {
				SystemDismiss = true;
				asyncTask_SurveyQuestion.progressDialog.dismiss();
			}

			asyncTask_SurveyQuestion.cancel(true);
			asyncTask_SurveyQuestion = null;
		}
	}

	/**
	 * Posts the auth token, a category id, a type id and the location id, and parses the reply
	 * into a SurveyQuestionFeedbackModel. A null result means the server could not be reached or
	 * its reply could not be parsed.
	 */
	private class AsyncTask_SurveyQuestion extends AsyncTask<String, String, Object> {

		// ProgressDialog
		private android.app.ProgressDialog progressDialog = null;

		// OKHttp Post Parameter
		private RequestBody formBody = null;

		// Weservice Response
		private String jsonResponse = null;

		// AsyncTask Override Methods
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reset before the dialog is shown so that a user dismissing this new dialog is
			// treated as a cancel.
			SystemDismiss = false;
			progressDialog = getProgressDialog();

			String categoryId;
			// The category id sent depends only on whether LogoutUtils reports the stored user as
			// an employee.
			if (LogoutUtils.isEmployee(mSharedPreferences_Private)) {
				categoryId = "4219";
			} else {
				categoryId = "4220";
			}

			// Post Json Object
			FormBody.Builder formBody_Builder = new FormBody.Builder();
			formBody_Builder.add("authToken", "" +
					mSharedPreferences_Private.getString("sp_authtoken", ""));
			formBody_Builder.add("CategoryId", "" + categoryId);
			formBody_Builder.add("typeId", "4195");
			if (locationModel != null) {
				// The location id is added only when a location is set; onCreate starts the fetch
				// only in that case.
				formBody_Builder.add("locationId", "" + locationModel.getLocationId());
			}
			formBody = formBody_Builder.build();
		}

		@Override
		protected Object doInBackground(String... params) {

			// OKHTTP_Post
			String response = new CommonUtils().OKHTTP_PostConnection(SurveyQuestion.getURIV1(
					mSharedPreferences_Private.getInt("sp_prefix_index", 0), "survey/question"), formBody);
			// An empty response, or an activity already finishing, returns null, which leads to
			// the server-down alert if the activity is still open.
			if (!TextUtils.isEmpty(response) && !isFinishing()) {

				try {

					// A no-permission reply becomes a failed model with the message "Token not
					// valid", which onPostExecute hands to LogoutUtils.isTokenInvaild.
					if (WebConfig.NoPermission(response)) {
						SurveyQuestionFeedbackModel model = new SurveyQuestionFeedbackModel();
						model.setSuccess(false);
						model.setMessage("Token not valid");
						return model;
					} else {
						// Parsing into JSONObject first rejects replies that are not a JSON object
						// by throwing, which is caught below and ends in null; the text is then
						// re-serialised for Gson.
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject != null) {

							jsonResponse = jsonObject.toString();

							Gson gson = new Gson();

							// Common
							return gson.fromJson(jsonResponse, SurveyQuestionFeedbackModel.class);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {

				// The dialog is dismissed first and the flag set, so the dismiss does not cancel
				// this task, even if the activity is finishing.
				if (progressDialog != null) {
					SystemDismiss = true;
					progressDialog.dismiss();
				}

				if (!isFinishing()) {

					if (result != null) {

						if (result instanceof SurveyQuestionFeedbackModel) {

							surveyQuestionFeedbackModel = (SurveyQuestionFeedbackModel) result;
							// On success the fetched model replaces any offline one, the change
							// flag allows a RESULT_OK on finish, and the question rows are rebuilt
							// from it.
							if (surveyQuestionFeedbackModel.getSuccess()) {

								isChangeHappen = true;

								setFeedbackCategory();

								MyBugfender.Log.d(TAG, "SurveyQuestion Parsing Successfully.");
							} else {

								// Invalid Token
								if (!LogoutUtils.isTokenInvaild(FeedbackActivity.this,
										surveyQuestionFeedbackModel.getMessage())) {

									MyAlertDialog myAlertDialog = new MyAlertDialog(FeedbackActivity.this);
									myAlertDialog.setMyAlertDialog(0, null,
											"" + surveyQuestionFeedbackModel.getMessage(),
											true, getString(R.string.alert_OK), false, null, false, null, null);
									myAlertDialog.show();
								}
							}
						}
					} else {

						// A null result lands here, including replies whose JSON failed to parse.
						MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

						// Server Down
						MyAlertDialog myAlertDialog = new MyAlertDialog(FeedbackActivity.this);
						myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
								getString(R.string.server_down_title),
								getString(R.string.server_down_message),
								true, getString(R.string.alert_OK), false, null, false, null, null);
						myAlertDialog.show();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Defining the AsyncTask object as null
			asyncTask_SurveyQuestion = null;
		}
	}

	/**
	 * Wraps each product image URL in a LocationImageModel so LocationImageRowView can render it.
	 * The container is shown for a non-empty list and hidden for an empty one; a null list only
	 * clears it.
	 */
	private void setProductImages(GiveYourFeedbackItemViewHolder giveYourFeedbackItemViewHolder,
								  List<String> productImages) {

		if (giveYourFeedbackItemViewHolder.llay_productImages_container != null) {
			giveYourFeedbackItemViewHolder.llay_productImages_container.removeAllViews();
			if (productImages != null) {

				List<LocationImageModel> locationImageModelList = new ArrayList<LocationImageModel>();
				for (int x = 0; x < productImages.size(); x++) {
					LocationImageModel locationImageModel = new LocationImageModel();
					locationImageModel.setLocationImageUrl(productImages.get(x));
					locationImageModelList.add(locationImageModel);
				}

				if (locationImageModelList != null) {

					if (locationImageModelList.size() > 0) {

						giveYourFeedbackItemViewHolder.llay_productImages_container.setVisibility(View.VISIBLE);

						LocationImageRowView locationImageRowView = new LocationImageRowView(this, false, false);
						LayoutInflater layoutInflater = LayoutInflater.from(this);

						for (int i = 0; i < locationImageModelList.size(); i++) {

							View viewRow = locationImageRowView.getView(layoutInflater, null,
									giveYourFeedbackItemViewHolder.llay_productImages_container,
									locationImageModelList, i);
							if (viewRow != null) {
								giveYourFeedbackItemViewHolder.llay_productImages_container.addView(viewRow);
							}
						}
					} else {
						giveYourFeedbackItemViewHolder.llay_productImages_container.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Builds one container per category and one item row per question inside it. Every listener
	 * writes into the question model objects themselves, which is where AsyncTask_SurveySave later
	 * reads the answers through surveyQuestionFeedbackModel.
	 */
	private void setFeedbackCategory() {

		if (surveyQuestionFeedbackModel != null &&
				surveyQuestionFeedbackModel.getSurveyQuestionCategoryModel() != null) {

			LayoutInflater layoutinflater = LayoutInflater.from(this);

			if (llay_give_your_feedback != null) {
				// Clears earlier rows, because this runs again after each successful refetch.
				llay_give_your_feedback.removeAllViews();

				for (int x = 0; x < surveyQuestionFeedbackModel.getSurveyQuestionCategoryModel().size(); x++) {

					View parentView = layoutinflater.inflate(R.layout.row_give_your_feedback_container,
							llay_give_your_feedback, false);
					GiveYourFeedbackContainerViewHolder giveYourFeedbackContainerViewHolder =
							new GiveYourFeedbackContainerViewHolder(parentView);

					final SurveyQuestionCategoryModel surveyQuestionCategoryModel =
							surveyQuestionFeedbackModel.getSurveyQuestionCategoryModel().get(x);
					if (surveyQuestionCategoryModel != null) {

						TextViewUtils.setText(giveYourFeedbackContainerViewHolder.txt_questioncategory,
								surveyQuestionCategoryModel.getQuestionCategory());

						List<SurveyQuestionModel> surveyQuestion = surveyQuestionCategoryModel.getSurveyQuestion();
						if (surveyQuestion != null) {

							for (int y = 0; y < surveyQuestion.size(); y++) {

								View childView = layoutinflater.inflate(R.layout.row_give_your_feedback_item,
										giveYourFeedbackContainerViewHolder.llay_give_your_feedback_container, false);
								GiveYourFeedbackItemViewHolder giveYourFeedbackItemViewHolder =
										new GiveYourFeedbackItemViewHolder(childView);

								final SurveyQuestionModel surveyQuestionModel = surveyQuestion.get(y);
								if (surveyQuestionModel != null) {

									// Here we can also get surveyTypeId from surveyQuestionModel
									if (surveyQuestionModel.getSurveyTypeId() != null) {
										// The survey type id sent on save is the last non-null id
										// met; for questions with ids 1 then 2 it ends as 2.
										surveyTypeId = surveyQuestionModel.getSurveyTypeId();
									}

									TextViewUtils.setText(giveYourFeedbackItemViewHolder.txt_surveyQuestion,
											surveyQuestionModel.getSurveyQuestion());

									if (!TextUtils.isEmpty(surveyQuestionModel.getOptions())) {

										// Only the exact text "Yes,No", in any case, becomes a
										// switch; "Yes, No" with a space goes to the
										// multiple-choice branch.
										if (surveyQuestionModel.getOptions().equalsIgnoreCase("Yes,No")) {

											giveYourFeedbackItemViewHolder.llay_yes_no_input_question.setVisibility(View.VISIBLE);
											giveYourFeedbackItemViewHolder.llay_mcq_question.setVisibility(View.GONE);

											giveYourFeedbackItemViewHolder.edt_customText.setVisibility(View.GONE);

											giveYourFeedbackItemViewHolder.llay_switch_yesno.setVisibility(View.VISIBLE);
											giveYourFeedbackItemViewHolder.switch_yesno.setVisibility(View.VISIBLE);

											// Setting default Response to No
											surveyQuestionModel.setResponse("No");
											giveYourFeedbackItemViewHolder.switch_yesno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

													if (isChecked) {
														surveyQuestionModel.setResponse("Yes");
													} else {
														surveyQuestionModel.setResponse("No");
													}
												}
											});

											int productImagesCount = 0;
											if (surveyQuestionModel.getProductImages() != null) {
												productImagesCount = surveyQuestionModel.getProductImages().size();
											}

											// The photo button appears only when the question
											// allows a photo and has no product images.
											if (surveyQuestionModel.getPhoto() &&
													productImagesCount <= 0) {

												giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.VISIBLE);
												giveYourFeedbackItemViewHolder.img_photo.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														referenceSurveyQuestionModel = surveyQuestionModel;
														// The remove option is offered only when this
														// question already has an attachment.
														Image_Picker_Dialog(v, surveyQuestionModel.getLocationImageModel() != null);
													}
												});
											} else {
												giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
											}
										} else {

											giveYourFeedbackItemViewHolder.llay_yes_no_input_question.setVisibility(View.GONE);
											giveYourFeedbackItemViewHolder.llay_mcq_question.setVisibility(View.VISIBLE);

											ArrayList<String> arrayOption = new ArrayList<>();
											String strOption = surveyQuestionModel.getOptions();

											if (!TextUtils.isEmpty(strOption)) {
												// StringTokenizer skips empty tokens, so "A,,B"
												// gives two options, not three; "P,Q,R,S" gives
												// four.
												StringTokenizer st = new StringTokenizer(strOption, ",");
												while (st.hasMoreElements()) {
													arrayOption.add(st.nextElement().toString());
												}
											}

											// Only exactly four options wire up the buttons; any
											// other count leaves the four buttons with the
											// layout's own text and no handlers set here.
											if (arrayOption != null && arrayOption.size() == 4) {

												giveYourFeedbackItemViewHolder.rbAns1.setText(arrayOption.get(0));
												giveYourFeedbackItemViewHolder.rbAns1.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Each handler passes the click to the group layout
														// first, then records the option text as the
														// response.
														giveYourFeedbackItemViewHolder.radGroup1.onClick(v);
														surveyQuestionModel.setResponse("" + arrayOption.get(0));
													}
												});

												giveYourFeedbackItemViewHolder.rbAns2.setText(arrayOption.get(1));
												giveYourFeedbackItemViewHolder.rbAns2.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														giveYourFeedbackItemViewHolder.radGroup1.onClick(v);
														surveyQuestionModel.setResponse("" + arrayOption.get(1));
													}
												});

												giveYourFeedbackItemViewHolder.rbAns3.setText(arrayOption.get(2));
												giveYourFeedbackItemViewHolder.rbAns3.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														giveYourFeedbackItemViewHolder.radGroup1.onClick(v);
														surveyQuestionModel.setResponse("" + arrayOption.get(2));
													}
												});

												giveYourFeedbackItemViewHolder.rbAns4.setText(arrayOption.get(3));
												giveYourFeedbackItemViewHolder.rbAns4.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														giveYourFeedbackItemViewHolder.radGroup1.onClick(v);
														surveyQuestionModel.setResponse("" + arrayOption.get(3));
													}
												});
											}
										}
									} else {

										// With no options the row keeps the input area but hides
										// the switch; a custom-text flag then adds a text field
										// and a photo button.
										giveYourFeedbackItemViewHolder.llay_yes_no_input_question.setVisibility(View.VISIBLE);
										giveYourFeedbackItemViewHolder.llay_mcq_question.setVisibility(View.GONE);

										giveYourFeedbackItemViewHolder.llay_switch_yesno.setVisibility(View.GONE);
										giveYourFeedbackItemViewHolder.switch_yesno.setVisibility(View.GONE);

										if (surveyQuestionModel.getCustomText()) {

											giveYourFeedbackItemViewHolder.edt_customText.setVisibility(View.VISIBLE);
											giveYourFeedbackItemViewHolder.edt_customText.addTextChangedListener(new TextWatcher() {

												@Override
												public void beforeTextChanged(CharSequence s, int start, int count, int after) {
												}

												@Override
												public void onTextChanged(CharSequence s, int start, int before, int count) {
												}

												@Override
												public void afterTextChanged(Editable s) {

													// Each edit overwrites the response; clearing the
													// field stores an empty string rather than null.
													if (!TextUtils.isEmpty(s)) {
														surveyQuestionModel.setResponse("" + s.toString());
													} else {
														surveyQuestionModel.setResponse("");
													}
												}
											});

											// Free-text questions always offer a photo, with no
											// check of the photo flag or of product images.
											giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.VISIBLE);
											giveYourFeedbackItemViewHolder.img_photo.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {

													referenceSurveyQuestionModel = surveyQuestionModel;
													Image_Picker_Dialog(v, surveyQuestionModel.getLocationImageModel() != null);
												}
											});
										} else {
											giveYourFeedbackItemViewHolder.edt_customText.setVisibility(View.GONE);
											giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
										}
									}

									// Runs for every non-null question, so product images show
									// under any question type.
									setProductImages(giveYourFeedbackItemViewHolder, surveyQuestionModel.getProductImages());
								}

								// The row is added even when its question model is null, so it
								// keeps the layout's defaults.
								giveYourFeedbackContainerViewHolder.llay_give_your_feedback_container.addView(childView);
							}
						}
					}

					llay_give_your_feedback.addView(parentView);
				}
			}
		}
	}

	/**
	 * Holds the views of one category container; applying the medium font here is why fonts must
	 * be loaded before rows are built.
	 */
	private class GiveYourFeedbackContainerViewHolder {

		private TextView txt_questioncategory = null;
		private LinearLayout llay_give_your_feedback_container = null;

		public GiveYourFeedbackContainerViewHolder(View item) {

			txt_questioncategory = (TextView) item.findViewById(R.id.txt_questioncategory);
			txt_questioncategory.setTypeface(medium);

			llay_give_your_feedback_container = (LinearLayout) item.findViewById(R.id.llay_give_your_feedback_container);
		}
	}

	/**
	 * Holds every view of one question row; setFeedbackCategory shows or hides the groups to suit
	 * the question type.
	 */
	private class GiveYourFeedbackItemViewHolder {

		private TextView txt_surveyQuestion = null;
		private LinearLayout llay_yes_no_input_question = null;

		private EditText edt_customText = null;
		private ImageView img_photo = null;

		private LinearLayout llay_switch_yesno = null;
		private Switch switch_yesno = null;

		private LinearLayout llay_mcq_question = null;
		private ToggleButtonGroupTableLayout radGroup1 = null;
		private RadioButton rbAns1 = null;
		private RadioButton rbAns2 = null;
		private RadioButton rbAns3 = null;
		private RadioButton rbAns4 = null;

		private HorizontalScrollView hsview_productImages = null;
		private LinearLayout llay_productImages_container = null;

		public GiveYourFeedbackItemViewHolder(View item) {

			txt_surveyQuestion = (TextView) item.findViewById(R.id.txt_surveyQuestion);
			txt_surveyQuestion.setTypeface(medium);

			llay_yes_no_input_question = (LinearLayout) item.findViewById(R.id.llay_yes_no_input_question);

			edt_customText = (EditText) item.findViewById(R.id.edt_customText);
			edt_customText.setTypeface(regular);

			img_photo = (ImageView) item.findViewById(R.id.img_photo);

			llay_switch_yesno = (LinearLayout) item.findViewById(R.id.llay_switch_yesno);

			switch_yesno = (Switch) item.findViewById(R.id.switch_yesno);
			// The switch's on and off labels match the "Yes" and "No" responses its listener
			// stores.
			switch_yesno.setTextOn("Yes");
			switch_yesno.setTextOff("No");

			llay_mcq_question = (LinearLayout) item.findViewById(R.id.llay_mcq_question);

			radGroup1 = (ToggleButtonGroupTableLayout) item.findViewById(R.id.radGroup1);

			rbAns1 = (RadioButton) item.findViewById(R.id.rbAns1);
			rbAns1.setTypeface(regular);

			rbAns2 = (RadioButton) item.findViewById(R.id.rbAns2);
			rbAns2.setTypeface(regular);

			rbAns3 = (RadioButton) item.findViewById(R.id.rbAns3);
			rbAns3.setTypeface(regular);

			rbAns4 = (RadioButton) item.findViewById(R.id.rbAns4);
			rbAns4.setTypeface(regular);

			hsview_productImages = (HorizontalScrollView) item.findViewById(R.id.hsview_productImages);

			llay_productImages_container = (LinearLayout) item.findViewById(R.id.llay_productImages_container);
		}
	}

	/**
	 * Unlike the other starters there is no network check, because the save writes to local
	 * storage; uploading is left to DataUploadService.
	 */
	private synchronized void StartSurveySave() {

		if (asyncTask_SurveySave == null) {

			// Save the survey locally
			asyncTask_SurveySave = new AsyncTask_SurveySave();

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask_SurveySave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"SurveySave");
			} else {
				asyncTask_SurveySave.execute("SurveySave");
			}
		}
	}

	/**
	 * Same stop pattern as the other tasks.
	 */
	private synchronized void StopSurveySave() {

		// If AsyncTask is not null then terminate it
		if (asyncTask_SurveySave != null && !asyncTask_SurveySave.isCancelled()) {

			if (asyncTask_SurveySave.progressDialog != null) {
				SystemDismiss = true;
				asyncTask_SurveySave.progressDialog.dismiss();
			}

			asyncTask_SurveySave.cancel(true);
			asyncTask_SurveySave = null;
		}
	}

	/**
	 * Builds the survey JSON in the background and saves it as a FeedbackDataModel. It also acts
	 * as the listener of the success dialog, so confirming that dialog can close the screen.
	 */
	private class AsyncTask_SurveySave extends AsyncTask<String, Integer, Boolean> implements MyAlertDialog.OnAlertActivityListener {

		// ProgressDialog
		private android.app.ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reset so that a user dismissing the save dialog cancels the save.
			SystemDismiss = false;
			progressDialog = getProgressDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Ends true only if every step, including data.save, returns without throwing.
			Boolean Result = true;
			try {

				JSONObject rootJsonObject = new JSONObject();

				JSONArray rootJsonArrayImage = new JSONArray();

				if (locationModel != null) {
					rootJsonObject.put("locationId", "" + locationModel.getLocationId());
				}

				// Coordinates are added only when the location helper exists and reports a fix, so
				// a save without permission or fix has no position.
				if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {

					rootJsonObject.put("latitude", "" + getLocationUtils.getLatitudeText());
					rootJsonObject.put("longitude", "" + getLocationUtils.getLongitudeText());
				}

				rootJsonObject.put("surveyTypeId", "" + surveyTypeId);
				rootJsonObject.put("surveyDateTime", DateUtils
						.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));

				// SurveySave adds the question answers to the root object and appends their files
				// to the shared image array.
				SurveySave.setSurveyDetailJsonandFile(getApplicationContext(), rootJsonObject,
						rootJsonArrayImage, surveyQuestionFeedbackModel);

				rootJsonObject.put("overAllFeedback", overAllFeedback);

				// Issues go through the same helper pattern and share the image array, so
				// ImageFile_List holds survey and issue files together.
				SurveySave.setOpportunityDetailJsonandFile(getApplicationContext(), rootJsonObject,
						rootJsonArrayImage, opportunityDetailModelList);

				rootJsonObject.put("QRCodeSearch", "" + QRCodeSearch);
				rootJsonObject.put("QRCodeCaptureTime", DateUtils
						.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
								new Date(QRCodeCaptureTime)));

				// Added after both helpers have appended to the array, so it holds their complete
				// lists.
				rootJsonObject.put("ImageFile_List", rootJsonArrayImage);

				FeedbackDataModel data = new FeedbackDataModel();
				data.setJSONResponse(rootJsonObject.toString());
				// The record is stamped with the save time in milliseconds and the stored user
				// name, or an empty string when none is stored.
				data.setTimeStamp("" + System.currentTimeMillis());
				data.setUserId(mSharedPreferences_Private.getString("sp_username", ""));
				data.save(getApplicationContext());

				Result = true;

			} catch (Exception e) {
				// Any JSON or storage exception turns the whole save into false; nothing partial
				// is reported.
				e.printStackTrace();
				Result = false;
			}

			return Result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			try {

				if (progressDialog != null) {
					SystemDismiss = true;
					progressDialog.dismiss();
				}

				if (!isFinishing()) {

					// On success a confirmation dialog is shown with this task as its listener, so
					// its positive or back action can close the screen.
					if (result) {

						MyAlertDialog myAlertDialog =
								new MyAlertDialog(FeedbackActivity.this);
						myAlertDialog.setMyAlertDialog(0,
								null,
								"SurveySave Successfully",
								true, getString(R.string.alert_OK), false, null, true, null, this);
						myAlertDialog.show();

						// Check Internet is Available or Not
						if (CommonUtils.CheckNetworkNoMessage(getApplicationContext())) {

							// Start DataUploadService
							Intent intent = new Intent("android.intent.action.SYNC", null,
									getApplicationContext(), DataUploadService.class);
							intent.putExtra("extra_FeedbackUpload_Enable", true);
							getApplicationContext().startService(intent);
						}
						MyBugfender.Log.d(TAG, "SurveySave in Database Successfully.");
					} else {

						MyAlertDialog myAlertDialog =
								new MyAlertDialog(FeedbackActivity.this);
						myAlertDialog.setMyAlertDialog(0,
								null,
								"SurveySave Time Exception Occurred.",
								true, getString(R.string.alert_OK), false, null, false, null, null);
						myAlertDialog.show();

						MyBugfender.Log.d(TAG, "SurveySave Time Exception Occurred.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Defining the AsyncTask object as null
			asyncTask_SurveySave = null;
		}

		// MyAlertDialog - onClickListener
		@Override
		public void onPositiveClick(boolean isfinish, Object tag) {

			// Closes the screen only when the dialog reports the finishing case;
			// onBackPressedAlert below does the same.
			if (isfinish) {
				onFeedBackFinish();
			}
		}

		@Override
		public void onNegativeClick(Object tag) {
		}

		@Override
		public void onBackPressedAlert(boolean isfinish, Object tag) {

			if (isfinish) {
				onFeedBackFinish();
			}
		}
	}

	/**
	 * Matches the server message without regard to case; a null message becomes "null" through
	 * string concatenation and never matches. On a match it shows an alert whose callbacks refetch
	 * the questions and returns true; otherwise it returns false and shows nothing.
	 */
	private final boolean isOutdated(final Activity activity, String message) {

		// Outdated Message Validation
		boolean Result = false;
		if (("" + message).equalsIgnoreCase("Survey or Survey Question Outdated")) {

			MyAlertDialog myAlertDialog =
					new MyAlertDialog(activity);
			myAlertDialog.setMyAlertDialog(0,
					null,
					activity.getString(R.string.outdated_surveyquestion_message),
					true,
					activity.getString(R.string.alert_OK),
					false, null, true, null,
					new MyAlertDialog.OnAlertActivityListener() {
						@Override
						public void onPositiveClick(boolean isfinish, Object tag) {
							if (isfinish) {
								StartSurveyQuestion();
							}
						}

						@Override
						public void onNegativeClick(Object tag) {
							StartSurveyQuestion();
						}

						@Override
						public void onBackPressedAlert(boolean isfinish, Object tag) {
							if (isfinish) {
								StartSurveyQuestion();
							}
						}
					});
			myAlertDialog.show();
			Result = true;
		}

		return Result;
	}

	/**
	 * Uploads the cropped file with the auth token, location id and isMainImage flag. For extra
	 * images it then posts a second request for the location's image list, which onPostExecute
	 * uses to rebuild the strip.
	 */
	private class AsyncTask_UploadLocationImage extends AsyncTask<String, Integer, Object> {

		// ProgressDialog
		private android.app.ProgressDialog progressDialog = null;

		// Multipart Parameter
		private MultipartBody.Builder multipartBodyBuilder = null;

		// Weservice Response
		private String jsonResponse = null;

		private String isMainImage = null;

		/**
		 * The flag chooses between showing the local file as the logo and fetching the refreshed
		 * image list.
		 */
		AsyncTask_UploadLocationImage(String isMainImage) {
			this.isMainImage = isMainImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			SystemDismiss = false;
			progressDialog = getProgressDialog();

			multipartBodyBuilder = new MultipartBody.Builder();
			multipartBodyBuilder.setType(MultipartBody.FORM);
			if (!TextUtils.isEmpty(filePath)) {
				// The file part is added only for a non-empty path; it uses the generated file
				// name and the image/jpg media type.
				multipartBodyBuilder.addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
			}

			multipartBodyBuilder.addFormDataPart("authToken",
					mSharedPreferences_Private.getString("sp_authtoken", ""));

			if (locationModel != null) {
				multipartBodyBuilder.addFormDataPart("locationId", "" + locationModel.getLocationId());
			}

			multipartBodyBuilder.addFormDataPart("isMainImage", isMainImage);
		}

		@Override
		protected Object doInBackground(String... params) {

			// MultipartFile Upload
			String response = new CommonUtils().OKHTTP_PostConnection(UploadLocationImage.getURIV1(
					mSharedPreferences_Private.getInt("sp_prefix_index", 0), "upload/locationImage"),
					multipartBodyBuilder.build());
			// An empty response or a finishing activity gives null, which onPostExecute shows as
			// the server-down alert.
			if (!TextUtils.isEmpty(response) && !isFinishing()) {

				try {

					if (WebConfig.NoPermission(response)) {
						UploadLocationImageModel subUploadLocationImageModel = new UploadLocationImageModel();
						subUploadLocationImageModel.setSuccess(false);
						subUploadLocationImageModel.setMessage("Token not valid");
						return subUploadLocationImageModel;
					} else {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject != null) {

							jsonResponse = jsonObject.toString();

							// Common
							Gson gson = new Gson();

							// A main-image upload returns the upload reply directly; any other
							// upload needs the refreshed list, so it chains the second request.
							if (isMainImage.equals("true")) {
								return gson.fromJson(jsonResponse, UploadLocationImageModel.class);
							} else {
								UploadLocationImageModel subUploadLocationImageModel = gson.fromJson(jsonResponse, UploadLocationImageModel.class);
								if (subUploadLocationImageModel != null) {

									if (subUploadLocationImageModel.getSuccess()) {

										// Server Call after Upload file
										FormBody.Builder formBody_Builder = new FormBody.Builder();
										formBody_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
										if (locationModel != null) {
											formBody_Builder.add("LocationId", "" + locationModel.getLocationId());
										}
										RequestBody formBody = formBody_Builder.build();

										// OKHTTP_Post
										String location_images_response = new CommonUtils().OKHTTP_PostConnection(LocationImages.getURIV1(
												mSharedPreferences_Private.getInt("sp_prefix_index", 0),
												"location/images"),
												formBody);
										// If the second response is empty, the upload's own model
										// is returned instead.
										if (!TextUtils.isEmpty(location_images_response) && !isFinishing()) {

											if (WebConfig.NoPermission(location_images_response)) {
												subUploadLocationImageModel = new UploadLocationImageModel();
												subUploadLocationImageModel.setSuccess(false);
												subUploadLocationImageModel.setMessage("Token not valid");
												return subUploadLocationImageModel;
											} else {
												JSONObject location_images_jsonObject = new JSONObject(location_images_response);
												return gson.fromJson(location_images_jsonObject.toString(), UploadLocationImageModel.class);
											}
										}
									}
								}

								// Also reached when the upload reply says failure, so its message
								// is what onPostExecute shows.
								return subUploadLocationImageModel;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			try {

				// Dismissed with SystemDismiss set so the dismiss does not cancel the other
				// running tasks.
				if (progressDialog != null) {
					SystemDismiss = true;
					progressDialog.dismiss();
				}

				if (!isFinishing()) {

					if (result != null) {

						if (result instanceof UploadLocationImageModel) {

							UploadLocationImageModel uploadLocationImageModel = (UploadLocationImageModel) result;
							if (uploadLocationImageModel.getSuccess()) {

								// A main image shows the local cropped file at once, with no URL
								// from the server; an extra image rebuilds the strip from the list
								// the second request returned.
								if (isMainImage.equals("true")) {
									setLocationImageUrl(img_locationLogoUrl, filePath);
								} else {
									setLocationImageListing(uploadLocationImageModel.getLocationImages());
								}

								MyBugfender.Log.d(TAG, "UploadLocationImage Parsing Successfully.");
							} else {

								// Invalid Token
								if (!LogoutUtils.isTokenInvaild(FeedbackActivity.this,
										uploadLocationImageModel.getMessage())) {

									MyAlertDialog myAlertDialog = new MyAlertDialog(FeedbackActivity.this);
									myAlertDialog.setMyAlertDialog(0, null,
											"" + uploadLocationImageModel.getMessage(),
											true, getString(R.string.alert_OK), false, null, false, null, null);
									myAlertDialog.show();
								}
							}

						}
					} else {

						// Null covers no response, a finishing activity and a reply that could not
						// be parsed.
						MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

						// Server Down
						MyAlertDialog myAlertDialog =
								new MyAlertDialog(FeedbackActivity.this);
						myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
								getString(R.string.server_down_title),
								getString(R.string.server_down_message),
								true, getString(R.string.alert_OK), false, null, false, null, null);
						myAlertDialog.show();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Defining the AsyncTask object as null
			asyncTask_UploadLocationImage = null;
		}
	}
}
