/*
 * Shows a read-only detail screen for one prospect passed in through the launching Intent, then
 * fetches extra question-and-answer data for it from the server. onCreate fills the outlet fields
 * and photo strip straight from the serialized ProspectModel and, when a model was supplied,
 * starts a background task that posts the stored auth token and prospect id. The task shows a
 * cancelable progress dialog, and the SystemDismiss flag lets onDismiss tell a user cancel, which
 * stops the task, apart from the dismissal done when the result arrives. On success each returned
 * question and response becomes a row in the additional info section; failures end in an alert.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melretia.model.LocationImageModel;
import com.melretia.model.ProspectDetailModel;
import com.melretia.model.ProspectModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.ProspectDetail;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back arrow and as the dismiss listener for the loading
 * dialog, so both callbacks reach this instance.
 */
public class ProspectHistoryDetailActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Log tag used by the dismiss and server-down debug messages.
     */
    private static final String TAG = ProspectHistoryDetailActivity.class.getName();
    private TextView txt_prospectdetail_title, txt_outlet_details_title, txt_photos_you_uploaded_title, txt_note_title, txt_your_notes_title, txt_additional_info_title;
    private Typeface medium = null;
    private Typeface regular = null;
    private HorizontalScrollView hsPhotosOfOutlet;
    /**
     * False while the loading dialog is up; set to true just before the task dismisses it itself,
     * so onDismiss only stops the task when the dismissal came from the user.
     */
    private boolean SystemDismiss = false;
    /**
     * Holds the single running detail task; null means none is running, which is the condition
     * StartProspectDetail checks before starting another.
     */
    private AsyncTask_ProspectDetail asyncTask_ProspectDetail = null;
    private ScrollView svNewProspectRoot;
    private EditText edtOutLetName, edtContactName, edtContactNumber, edtAddress, edtAddSomeNotes;
    private LinearLayout llPhotosOfOutlet, llNewProspect, llAdditionalInfo;
    private SharedPreferences mSharedPreferences_Private = null;
    private ImageView ivSearchAddress;
    /**
     * Prospect received from the Intent; when it is null the fields stay empty and no server
     * request is made.
     */
    ProspectModel prospectModel = null;
    private CardView cvAdditionalInfo;
    /**
     * Intent extra key under which callers must put a Serializable ProspectModel for this screen.
     */
    public static final String PROSPECT_MODEL = "prospectModel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prospect_history_detail);
        // The same preferences file supplies the auth token and the server prefix index read by
        // the background task, each with a default when missing.
        mSharedPreferences_Private = this.getSharedPreferences(
                "CocoColaSharedpreferences", Context.MODE_PRIVATE);

        medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(this, "Roboto_Regular.ttf");
        ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_menu);
        img_back_arrow.setOnClickListener(this);
        txt_prospectdetail_title = (TextView) findViewById(R.id.txt_prospectdetail_title);
        txt_prospectdetail_title.setTypeface(medium);
        llNewProspect = (LinearLayout) findViewById(R.id.llNewPropsect);
        svNewProspectRoot = (ScrollView) findViewById(R.id.svNewProspectRoot);
        cvAdditionalInfo = (CardView) findViewById(R.id.cvAdditionalInfo);
        txt_outlet_details_title = (TextView) findViewById(R.id.txt_outlet_details_title);
        txt_outlet_details_title.setTypeface(medium);
        txt_additional_info_title = (TextView) findViewById(R.id.txt_additional_info_title);
        txt_additional_info_title.setTypeface(medium);
        edtOutLetName = (EditText) findViewById(R.id.edtOutLetName);
        edtOutLetName.setTypeface(regular);
        edtContactName = (EditText) findViewById(R.id.edtContactName);
        edtContactName.setTypeface(regular);
        edtContactNumber = (EditText) findViewById(R.id.edtContactNumber);
        edtContactNumber.setTypeface(regular);
        txt_photos_you_uploaded_title = (TextView) findViewById(R.id.txt_photos_you_uploaded_title);
        txt_photos_you_uploaded_title.setTypeface(medium);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtAddress.setTypeface(regular);
        txt_note_title = (TextView) findViewById(R.id.txt_note_title);
        txt_note_title.setTypeface(medium);
        txt_your_notes_title = (TextView) findViewById(R.id.txt_your_notes_title);
        txt_your_notes_title.setTypeface(medium);
        edtAddSomeNotes = (EditText) findViewById(R.id.edtAddSomeNotes);
        edtAddSomeNotes.setTypeface(regular);
        hsPhotosOfOutlet = (HorizontalScrollView) findViewById(R.id.hsPhotosOfOutlet);
        llPhotosOfOutlet = (LinearLayout) findViewById(R.id.llPhotosOfOutlet);
        llAdditionalInfo = (LinearLayout) findViewById(R.id.llAdditionalInfo);
        // The fields are filled from the Intent before any network call, so the basic outlet data
        // shows even when the request later fails.
        Intent intent = getIntent();
        if (intent != null) {
            prospectModel = (ProspectModel) intent.getSerializableExtra(PROSPECT_MODEL);
            if (prospectModel != null) {
                edtContactName.setText(prospectModel.getContactName());
                edtContactNumber.setText(prospectModel.getContactNumber());
                edtAddSomeNotes.setText(prospectModel.getNote());
                edtAddress.setText(prospectModel.getContactAddress());
                edtOutLetName.setText(prospectModel.getOutletName());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);

                // Each image URL is wrapped in its own LocationImageModel; for example two URLs
                // give two models and then two rows in the photo strip.
                List<String> imageURLs = prospectModel.getProspectImage();
                // A null image list skips the photo strip entirely, leaving whatever the layout
                // holds.
                if (imageURLs != null) {
                    List<LocationImageModel> locationImageModelList = new ArrayList<>();
                    for (int i = 0; i < imageURLs.size(); i++) {
                        String filePath = imageURLs.get(i);
                        LocationImageModel locationImageModel = new LocationImageModel();
                        locationImageModel.setLocationImageUrl(filePath);
                        locationImageModelList.add(locationImageModel);
                    }
                    setLocationImageListing(locationImageModelList);
                }
            }
        }

        // The server request needs the prospect id, so it is only started when a model arrived.
        if (prospectModel != null) {
            StartProspectDetail();
        }
    }

    /**
     * Rebuilds the photo strip from scratch, clearing old rows first so repeated calls do not
     * stack duplicates.
     */
    private void setLocationImageListing(List<LocationImageModel> locationImageModelList) {
        if (llPhotosOfOutlet != null) {
            llPhotosOfOutlet.removeAllViews();
            // An empty or null list leaves the strip cleared with no rows.
            if (locationImageModelList != null && locationImageModelList.size() > 0) {
                // One row builder is reused for every index; it receives the whole list plus the
                // index and returns the view for that position.
                LocationImageRowView locationImageRowView = new LocationImageRowView(this, true, true);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                for (int i = 0; i < locationImageModelList.size(); i++) {
                    View viewRow = locationImageRowView.getView(layoutInflater, null, llPhotosOfOutlet, locationImageModelList, i);
                    // Positions for which the builder returns null are skipped rather than added.
                    if (viewRow != null) {
                        llPhotosOfOutlet.addView(viewRow);
                    }
                }

            }
        }
    }

    /**
     * Starts at most one task at a time, and only when CommonUtils.CheckNetwork reports a
     * connection.
     */
    private synchronized void StartProspectDetail() {
        if (asyncTask_ProspectDetail == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_ProspectDetail = new AsyncTask_ProspectDetail();
            // From API 11 executeOnExecutor with the thread pool runs the task in parallel instead
            // of on the default serial executor that other AsyncTasks share.
            if (Build.VERSION.SDK_INT >= 11)
                asyncTask_ProspectDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SurveyQuestion");
            else
                asyncTask_ProspectDetail.execute("SurveyQuestion");
        } else if (asyncTask_ProspectDetail == null && !CommonUtils.CheckNetworkNoMessage(this)) {
        }
    }

    // Cancels the running prospect detail task
    private synchronized void StopProspectDetail() {
        // After cancelling, the reference is cleared here because onPostExecute, which normally
        // clears it, does not run for a cancelled task.
        if (asyncTask_ProspectDetail != null && !asyncTask_ProspectDetail.isCancelled()) {
            asyncTask_ProspectDetail.cancel(true);
            asyncTask_ProspectDetail = null;
        }
    }

    // This is used to Create the Progress bar for Calling Webservice
    private ProgressDialog getProgressDialog() {

        // The dialog is cancelable but not by touching outside, so only the back key dismisses it
        // early, which then reaches onDismiss and stops the task.
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(this,
                getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registering this activity as dismiss listener ties every dismissal of this dialog, user
        // or programmatic, to onDismiss.
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a user dismissal gets here with the flag still false, since onPostExecute sets it
        // to true before dismissing the dialog itself.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopSurveyQuestion");
            StopProspectDetail();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before handling any click; only the back arrow is handled, and it
        // simply closes the screen.
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.img_back_menu:
                finish();
                break;
        }
    }

    // Async task that loads the prospect detail from the web service
    private class AsyncTask_ProspectDetail extends AsyncTask<String, String, Object> {
        /**
         * Each field is written on the main thread in onPreExecute and read later on the
         * background thread, so the request body must be built before doInBackground runs.
         */
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the flag for this run so a user cancel of the new dialog is recognised.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // The form carries the stored auth token, empty when none is saved, and the id of the
            // prospect taken from the Intent.
            formBody = new FormBody.Builder()
                    .add("authToken",
                            "" + mSharedPreferences_Private.getString("sp_authtoken", ""))
                    .add("prospectId", "" + prospectModel.getProspectId())
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The endpoint path is combined with the prefix index from preferences, defaulting to
            // index 0.
            String response = new CommonUtils().OKHTTP_PostConnection(ProspectDetail.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                    "prospect/detail"), formBody);

            // Returns null when the response is empty, the activity is finishing or parsing
            // throws; onPostExecute turns null into the server-down alert except when the activity
            // is finishing.
            if (!TextUtils.isEmpty(response) && !isFinishing()) {
                try {
                    // A no-permission response is mapped to a failed model with a fixed message,
                    // so onPostExecute sends it down the same failure path as a server-reported
                    // error.
                    if (WebConfig.NoPermission(response)) {
                        ProspectDetailModel model = new ProspectDetailModel();
                        model.setSuccess(false);
                        model.setMessage("Token not valid");
                        return model;
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            jsonResponse = jsonObject.toString();
                            Gson gson = new Gson();

                            // The whole JSON body is mapped by Gson onto ProspectDetailModel,
                            // including the success flag and the question list read afterwards.
                            return gson.fromJson(jsonResponse, ProspectDetailModel.class);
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
                // The flag is set before dismiss so the dismiss listener sees a system dismissal
                // and does not try to cancel this already finished task.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                // After dismissing the dialog, all UI changes are skipped if the activity is
                // finishing.
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof ProspectDetailModel) {
                            final ProspectDetailModel prospectDetailModel = (ProspectDetailModel) result;
                            if (prospectDetailModel.getSuccess()) {
                                List<SurveyQuestionModel> prospectDetailModels = prospectDetailModel.getProspectDetail();
                                // A null or empty question list leaves the additional info section
                                // as the layout set it.
                                if (prospectDetailModels != null && prospectDetailModels.size() > 0) {
                                    llAdditionalInfo.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < prospectDetailModels.size(); i++) {
                                        SurveyQuestionModel surveyQuestionModel = prospectDetailModel.getProspectDetail().get(i);
                                        // Inflating with a null parent means the row root's layout
                                        // attributes are not applied; the row is then added to the
                                        // section in list order.
                                        View view = ((LayoutInflater) getBaseContext()
                                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                                R.layout.row_prospect_detail_item_additional_info, null);
                                        TextView tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
                                        tvQuestion.setTypeface(regular);
                                        TextView tvAnswer = (TextView) view.findViewById(R.id.tvAnswer);
                                        tvAnswer.setTypeface(medium);
                                        tvQuestion.setText(surveyQuestionModel.getQuestion());
                                        tvAnswer.setText(surveyQuestionModel.getResponse());
                                        llAdditionalInfo.addView(view);
                                    }
                                }

                            } else {
                                // The alert with the server message is shown only when
                                // LogoutUtils.isTokenInvaild returns false for that message.
                                if (!LogoutUtils.isTokenInvaild(ProspectHistoryDetailActivity.this, prospectDetailModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(ProspectHistoryDetailActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, prospectDetailModel.getMessage() + "", true,
                                            getString(R.string.alert_OK), false, null, false,
                                            null, null
                                    );
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result reaches this branch, covering an empty reply, a parse
                        // error or a finished activity during the request.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(ProspectHistoryDetailActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true,
                                getString(R.string.alert_OK), false, null, false,
                                null, null
                        );
                        myAlertDialog.show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try block so that, even after an exception, StartProspectDetail
            // can start a new task later.
            asyncTask_ProspectDetail = null;
        }
    }
}
