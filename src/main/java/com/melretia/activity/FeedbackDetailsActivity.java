/*
 * Shows the saved details of one outlet survey. The header (outlet name, address, overall rating
 * face) comes from a SurveyQuestionModel passed in the launching Intent, while the answered
 * questions and issues come from a background "survey/detail" POST. onCreate fills the header and
 * calls StartSurveyDetail, which runs AsyncTask_SurveyDetail; its onPostExecute stores the parsed
 * SurveyFeedbackDetailModel, then createFeedbackCategory groups the questions, setFeedbackCategory
 * renders them and setFeedbackIssueListing renders the issues. The asyncTask_SurveyDetail field
 * lets only one request run at a time, and SystemDismiss lets onDismiss tell a code-driven close
 * of the progress dialog from a user cancel, which stops the request.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.model.LocationImageModel;
import com.melretia.model.MediaGalleryModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.SurveyFeedbackDetailModel;
import com.melretia.model.SurveyQuestionCategoryModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;
import com.melretia.view.ToggleButtonGroupTableLayout;
import com.melretia.viewgenerator.FeedbackIssueRowView;
import com.melretia.viewgenerator.LocationImageRowView;
import com.melretia.webservice.SurveyDetail;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Activity that serves as its own click listener, progress-dialog dismiss listener and
 * FeedbackIssueRowView row listener, so all of these callbacks land on this instance.
 */
public class FeedbackDetailsActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener,
        FeedbackIssueRowView.IssueRowListener {
    /**
     * Extra key under which the caller stores a serializable SurveyQuestionModel; onCreate reads
     * it back with getSerializable and casts it.
     */
    public static final String KEY_SURVEYQUESTIONMODEL = "key_surveyquestionmodel";
    private static final String TAG = FeedbackDetailsActivity.class.getName();
    private SharedPreferences mSharedPreferences_Private = null;
    private Typeface medium = null;
    private Typeface regular = null;
    private TextView txt_outletName = null;
    private TextView txt_address = null;
    private TextView txt_give_your_feedback = null;
    private LinearLayout llay_give_your_feedback = null;
    private TextView txt_issue = null;
    private LinearLayout llay_issue = null;
    private TextView txt_overall_rating = null;
    private ImageView img_happy = null;
    private ImageView img_natural = null;
    private ImageView img_unhappy = null;
    private SurveyQuestionModel local_surveyQuestionModel = null;
    /**
     * Set to true just before code dismisses the progress dialog (onPostExecute, onDestroy) so
     * onDismiss does not treat that as a user cancel; onPreExecute resets it to false for each new
     * request.
     */
    private boolean SystemDismiss = false;
    /**
     * Stays null until a request returns a parsed model; createFeedbackCategory and
     * setFeedbackCategory read it and do nothing while it is null.
     */
    private SurveyFeedbackDetailModel surveyFeedbackDetailModel = null;
    /**
     * Non-null while a request is pending, which makes StartSurveyDetail a no-op; cleared at the
     * end of onPostExecute and by StopSurveyDetail.
     */
    private AsyncTask_SurveyDetail asyncTask_SurveyDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackdetails);
        // These private preferences supply the "sp_authtoken" and "sp_prefix_index" values that
        // the background request reads.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        medium = FontUtils.getFont(FeedbackDetailsActivity.this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(FeedbackDetailsActivity.this, "Roboto_Regular.ttf");

        ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(FeedbackDetailsActivity.this);
        TextView txt_feedback_details_title = (TextView) findViewById(R.id.txt_feedback_details_title);
        txt_feedback_details_title.setTypeface(medium);

        txt_outletName = (TextView) findViewById(R.id.txt_outletName);
        txt_outletName.setTypeface(medium);

        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_address.setTypeface(regular);

        txt_give_your_feedback = (TextView) findViewById(R.id.txt_give_your_feedback);
        txt_give_your_feedback.setTypeface(medium);

        llay_give_your_feedback = (LinearLayout) findViewById(R.id.llay_give_your_feedback);

        txt_issue = (TextView) findViewById(R.id.txt_issue);
        txt_issue.setTypeface(medium);

        llay_issue = (LinearLayout) findViewById(R.id.llay_issue);

        txt_overall_rating = (TextView) findViewById(R.id.txt_overall_rating);
        txt_overall_rating.setTypeface(medium);

        img_happy = (ImageView) findViewById(R.id.img_happy);
        img_natural = (ImageView) findViewById(R.id.img_natural);
        img_unhappy = (ImageView) findViewById(R.id.img_unhappy);
        // The header is filled only when the extras carry the model, but the request below starts
        // either way; without the model the request form simply omits surveyId.
        if (getIntent() != null && getIntent().getExtras() != null) {
            local_surveyQuestionModel = (SurveyQuestionModel) getIntent().getExtras().getSerializable(KEY_SURVEYQUESTIONMODEL);
            if (local_surveyQuestionModel != null) {
                TextViewUtils.setText(txt_outletName, local_surveyQuestionModel.getOutletName());
                TextViewUtils.setText(txt_address, getAddressText(local_surveyQuestionModel));
                // Highlights at most one of the three rating faces, chosen by the model's overall
                // feedback id.
                RatingSelected(local_surveyQuestionModel.getOverAllFeedbackId());
            }
        }
        StartSurveyDetail();
    }

    /**
     * Joins the non-empty street, city, state and country in that order with single spaces, so
     * empty parts leave no leading or doubled spaces. Example: street "", city "Pune", state "",
     * country "India" gives "Pune India"; all four empty gives an empty string.
     */
    private String getAddressText(SurveyQuestionModel surveyQuestionModel) {
        String Text = "";
        if (!TextUtils.isEmpty(surveyQuestionModel.getStreet())) {
            Text = Text + surveyQuestionModel.getStreet();
        }
        if (!TextUtils.isEmpty(surveyQuestionModel.getCity())) {
            if (!TextUtils.isEmpty(Text)) {
                Text = Text + " " + surveyQuestionModel.getCity();
            } else {
                Text = Text + surveyQuestionModel.getCity();
            }
        }
        if (!TextUtils.isEmpty(surveyQuestionModel.getState())) {
            if (!TextUtils.isEmpty(Text)) {
                Text = Text + " " + surveyQuestionModel.getState();
            } else {
                Text = Text + surveyQuestionModel.getState();
            }
        }
        if (!TextUtils.isEmpty(surveyQuestionModel.getCountry())) {
            if (!TextUtils.isEmpty(Text)) {
                Text = Text + " " + surveyQuestionModel.getCountry();
            } else {
                Text = Text + surveyQuestionModel.getCountry();
            }
        }
        return Text;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click before dispatch; only the back arrow is handled,
        // and it closes the screen.
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.img_back_arrow:
                finish();
                break;
        }
    }

    /**
     * Tapping an issue row has no effect here; the method exists because this activity is passed
     * as the row listener to FeedbackIssueRowView.
     */
    @Override
    public void onIssueRowClick(OpportunityDetailModel opportunityDetailModel) {

    }

    /**
     * Clears llay_issue first so repeated calls do not stack rows; a null or empty list leaves the
     * section empty. One FeedbackIssueRowView builds every row, and any null row view is skipped.
     */
    private void setFeedbackIssueListing(List<OpportunityDetailModel> opportunityDetailModelList) {
        if (llay_issue != null) {
            llay_issue.removeAllViews();
            if (opportunityDetailModelList != null) {
                if (opportunityDetailModelList.size() > 0) {
                    FeedbackIssueRowView feedbackIssueRowView = new FeedbackIssueRowView(FeedbackDetailsActivity.this, this);
                    LayoutInflater layoutInflater = LayoutInflater.from(FeedbackDetailsActivity.this);
                    for (int i = 0; i < opportunityDetailModelList.size(); i++) {
                        View viewRow = feedbackIssueRowView.getView(layoutInflater, null, llay_issue, opportunityDetailModelList.get(i));
                        if (viewRow != null) {
                            llay_issue.addView(viewRow);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets all three faces to their unselected images and then selects at most one: 3205 selects
     * happy, 3206 natural and 3207 unhappy. Any other id, including 0, leaves all three
     * unselected.
     */
    private synchronized void RatingSelected(int id) {
        img_happy.setImageResource(R.drawable.ic_happy_unselected);
        img_natural.setImageResource(R.drawable.ic_natural_unselected);
        img_unhappy.setImageResource(R.drawable.ic_unhappy_unselected);
        if (id == Integer.parseInt("3205")) {
            img_happy.setImageResource(R.drawable.ic_happy_selected);
        } else if (id == Integer.parseInt("3206")) {
            img_natural.setImageResource(R.drawable.ic_natural_selected);
        } else if (id == Integer.parseInt("3207")) {
            img_unhappy.setImageResource(R.drawable.ic_unhappy_selected);
        }
    }

    /**
     * Creates and shows the loading dialog immediately. The back key can cancel it but an outside
     * touch cannot, and every dismissal is routed to onDismiss, which decides whether to cancel
     * the request.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(FeedbackDetailsActivity.this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(FeedbackDetailsActivity.this, FeedbackDetailsActivity.this
                .getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(FeedbackDetailsActivity.this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal not flagged by code (the user pressing back) cancels the pending request.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUploadLocationImage");
            StopSurveyDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (asyncTask_SurveyDetail != null && asyncTask_SurveyDetail.progressDialog != null
                && asyncTask_SurveyDetail.progressDialog.isShowing()) {
            SystemDismiss = true;
            asyncTask_SurveyDetail.progressDialog.dismiss();
        }
        StopSurveyDetail();
    }

    /**
     * Does nothing while a task is held, so repeated calls cannot start a second request. On API
     * 11 and above the task is put on the thread-pool executor so it runs in parallel with other
     * AsyncTasks rather than on the serial default.
     */
    private synchronized void StartSurveyDetail() {
        if (asyncTask_SurveyDetail == null) {
            if (CommonUtils.CheckNetwork(FeedbackDetailsActivity.this, null)) {
                asyncTask_SurveyDetail = new AsyncTask_SurveyDetail();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask_SurveyDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{"SurveyDetail"});
                } else {
                    asyncTask_SurveyDetail.execute(new String[]{"SurveyDetail"});
                }
            } else if (!CommonUtils.CheckNetworkNoMessage(FeedbackDetailsActivity.this)) {

            }
        }
    }

    /**
     * cancel(true) allows the background thread to be interrupted; the field is cleared so a later
     * StartSurveyDetail can create a fresh task.
     */
    private synchronized void StopSurveyDetail() {
        if (asyncTask_SurveyDetail != null) {
            if (!asyncTask_SurveyDetail.isCancelled()) {
                asyncTask_SurveyDetail.cancel(true);
                asyncTask_SurveyDetail = null;
            }
        }
    }

    // Groups the survey questions by category, sorted by category id.
    private void createFeedbackCategory() {
        if (surveyFeedbackDetailModel != null) {
            List<SurveyQuestionCategoryModel> surveyQuestionCategoryModel = new ArrayList<SurveyQuestionCategoryModel>();
            if (surveyFeedbackDetailModel.getSurveyDetail() != null) {
                // Sorts the model's own list in place. A null question or null category id sorts
                // before every non-null id, and ids are compared by int value so equal Integer
                // objects count as equal.
                Collections.sort(surveyFeedbackDetailModel.getSurveyDetail(), new Comparator<SurveyQuestionModel>() {
                    @Override
                    public int compare(final SurveyQuestionModel obj1, final SurveyQuestionModel obj2) {
                        Integer id1 = (obj1 == null) ? null : obj1.getQuestionCategoryId();
                        Integer id2 = (obj2 == null) ? null : obj2.getQuestionCategoryId();
                        if (id1 == null || id2 == null) {
                            return (id1 == null) ? ((id2 == null) ? 0 : -1) : 1;
                        }
                        return (id1.intValue() == id2.intValue()) ? 0 : (id1 <
                                id2) ? -1 : 1;
                    }
                });
                // Starting from -1 makes the first question with a category id open the first
                // group; newIndex always points at the last group added.
                Integer questionCategoryId = -1;
                SurveyQuestionCategoryModel tempSurveyQuestionCategoryModel = null;
                int newIndex = -1;
                // Worked trace: sorted ids [2, 2, 5] give group 0 for id 2 holding both id-2
                // questions and group 1 for id 5, leaving newIndex at 1. Questions that are null
                // or have a null category id are skipped, and they all sit at the front after the
                // sort.
                for (int i = 0; i < surveyFeedbackDetailModel.getSurveyDetail().size(); i++) {
                    SurveyQuestionModel surveyQuestionModel = surveyFeedbackDetailModel.getSurveyDetail().get(i);
                    if (surveyQuestionModel != null) {
                        if (surveyQuestionModel.getQuestionCategoryId() != null) {
                            if (questionCategoryId.compareTo(surveyQuestionModel.getQuestionCategoryId()) != 0) {
                                questionCategoryId = surveyQuestionModel.getQuestionCategoryId();
                                tempSurveyQuestionCategoryModel = new SurveyQuestionCategoryModel();
                                tempSurveyQuestionCategoryModel.setQuestionCategory(surveyQuestionModel.getQuestionCategory());
                                tempSurveyQuestionCategoryModel.setSurveyQuestion(surveyQuestionModel);
                                newIndex++;
                                surveyQuestionCategoryModel.add(newIndex, tempSurveyQuestionCategoryModel);
                            } else {
                                // Same category as the previous question: the question goes to the
                                // current group, and set stores that same group object back at
                                // newIndex.
                                tempSurveyQuestionCategoryModel.setSurveyQuestion(surveyQuestionModel);
                                surveyQuestionCategoryModel.set(newIndex, tempSurveyQuestionCategoryModel);
                            }
                        }
                    }
                }
            }
            // The list is stored even when it is empty (a null survey detail gives an empty list),
            // and rendering follows immediately, so the UI always matches the stored grouping.
            surveyFeedbackDetailModel.setSurveyQuestionCategoryModel(surveyQuestionCategoryModel);
            setFeedbackCategory();
        }
    }

    /**
     * Wraps each product image URL in a LocationImageModel and renders them through one
     * LocationImageRowView; each row receives the whole list plus its own index. The container is
     * cleared first and hidden when the list is empty, while a null list only clears it without
     * changing its visibility.
     */
    private void setProductImages(GiveYourFeedbackItemViewHolder giveYourFeedbackItemViewHolder, List<String> productImages) {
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
                        LocationImageRowView locationImageRowView = new LocationImageRowView(FeedbackDetailsActivity.this, false, false);
                        LayoutInflater layoutInflater = LayoutInflater.from(FeedbackDetailsActivity.this);
                        for (int i = 0; i < locationImageModelList.size(); i++) {
                            View viewRow = locationImageRowView.getView(layoutInflater, null,
                                    giveYourFeedbackItemViewHolder.llay_productImages_container, locationImageModelList, i);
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
     * Inflates one container per category and, inside it, one item per question. A null category
     * still adds an empty container, and a null question still adds a blank item view, so view
     * counts always equal list sizes.
     */
    private void setFeedbackCategory() {
        if (surveyFeedbackDetailModel != null) {
            if (surveyFeedbackDetailModel.getSurveyQuestionCategoryModel() != null) {
                LayoutInflater layoutinflater = LayoutInflater.from(FeedbackDetailsActivity.this);
                if (llay_give_your_feedback != null) {
                    llay_give_your_feedback.removeAllViews();
                    for (int x = 0; x < surveyFeedbackDetailModel.getSurveyQuestionCategoryModel().size(); x++) {
                        View parentView = layoutinflater.inflate(R.layout.row_give_your_feedback_container, llay_give_your_feedback, false);
                        GiveYourFeedbackContainerViewHolder giveYourFeedbackContainerViewHolder = new GiveYourFeedbackContainerViewHolder
                                (parentView);
                        SurveyQuestionCategoryModel surveyQuestionCategoryModel = surveyFeedbackDetailModel.getSurveyQuestionCategoryModel().get(x);
                        if (surveyQuestionCategoryModel != null) {
                            TextViewUtils.setText(giveYourFeedbackContainerViewHolder.txt_questioncategory, surveyQuestionCategoryModel.getQuestionCategory());
                            List<SurveyQuestionModel> surveyQuestion = surveyQuestionCategoryModel.getSurveyQuestion();
                            if (surveyQuestion != null) {
                                for (int y = 0; y < surveyQuestion.size(); y++) {
                                    View childView = layoutinflater.inflate(R.layout.row_give_your_feedback_item, giveYourFeedbackContainerViewHolder.llay_give_your_feedback_container, false);
                                    GiveYourFeedbackItemViewHolder giveYourFeedbackItemViewHolder = new GiveYourFeedbackItemViewHolder(childView);
                                    SurveyQuestionModel surveyQuestionModel = surveyQuestion.get(y);
                                    final MediaGalleryModel mediaGalleryModel;
                                    if (surveyQuestionModel != null) {
                                        TextViewUtils.setText(giveYourFeedbackItemViewHolder.txt_surveyQuestion,
                                                surveyQuestionModel.getQuestion());
                                        // The response text is always made visible, whatever the
                                        // question returns.
                                        giveYourFeedbackItemViewHolder.txt_response.setVisibility(View.VISIBLE);
                                        TextViewUtils.setText(giveYourFeedbackItemViewHolder.txt_response, surveyQuestionModel.getResponse());
                                        // Only the first response image is shown. Tapping it opens
                                        // the gallery with that single image at position 0, and
                                        // only if the network check passes at tap time.
                                        if (surveyQuestionModel.getResponseImage() != null) {
                                            if (surveyQuestionModel.getResponseImage().size() > 0) {
                                                final String responseImage = surveyQuestionModel.getResponseImage().get(0);
                                                if (!TextUtils.isEmpty(responseImage)) {
                                                    giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.VISIBLE);
                                                    List<LocationImageModel> locationImages = new ArrayList<LocationImageModel>();
                                                    LocationImageModel locationImageModel = new LocationImageModel();
                                                    locationImageModel.setLocationImageUrl(responseImage);
                                                    locationImages.add(locationImageModel);
                                                    mediaGalleryModel = new MediaGalleryModel();
                                                    mediaGalleryModel.setLocationImages(locationImages);
                                                    mediaGalleryModel.setPosition(0);
                                                    giveYourFeedbackItemViewHolder.img_photo.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if (mediaGalleryModel != null) {
                                                                if (CommonUtils.CheckNetwork(FeedbackDetailsActivity.this, null)) {
                                                                    goToMediaGallery(mediaGalleryModel);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    try {
                                                        // Glide loads the image with every variant cached on
                                                        // disk; a load exception is printed and the row
                                                        // stays in place.
                                                        Glide.with(this).load(responseImage).diskCacheStrategy(DiskCacheStrategy.ALL).into(giveYourFeedbackItemViewHolder.img_photo);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                } else {
                                                    giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
                                                }
                                            } else {
                                                giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
                                            }
                                        } else {
                                            giveYourFeedbackItemViewHolder.img_photo.setVisibility(View.GONE);
                                        }
                                        setProductImages(giveYourFeedbackItemViewHolder, surveyQuestionModel.getProductImages());
                                    }
                                    giveYourFeedbackContainerViewHolder.llay_give_your_feedback_container.addView(childView);
                                }
                            }
                        }
                        llay_give_your_feedback.addView(parentView);
                    }
                }
            }
        }
    }

    /**
     * The model is passed under "key_model" to MediaGalleryActivity.
     */
    private void goToMediaGallery(MediaGalleryModel mediaGalleryModel) {
        if (mediaGalleryModel != null) {
            Intent intent = new Intent(FeedbackDetailsActivity.this, MediaGalleryActivity.class);
            intent.putExtra("key_model", mediaGalleryModel);
            startActivity(intent);
        }
    }

    /**
     * Holds the category title and the layout that setFeedbackCategory fills with question items;
     * the title gets the medium typeface when the holder is built.
     */
    private class GiveYourFeedbackContainerViewHolder {
        public TextView txt_questioncategory = null;
        public LinearLayout llay_give_your_feedback_container = null;

        public GiveYourFeedbackContainerViewHolder(View item) {
            txt_questioncategory = (TextView) item.findViewById(R.id.txt_questioncategory);
            txt_questioncategory.setTypeface(medium);
            llay_give_your_feedback_container = (LinearLayout) item.findViewById(R.id.llay_give_your_feedback_container);
        }
    }

    /**
     * Looks up the views of one row_give_your_feedback_item once and applies fonts;
     * setFeedbackCategory fills the question, response, photo and product image container through
     * it.
     */
    private class GiveYourFeedbackItemViewHolder {
        public TextView txt_surveyQuestion = null;

        public LinearLayout llay_yes_no_input_question = null;
        public EditText edt_customText = null;
        public TextView txt_response = null;
        public ImageView img_photo = null;

        public LinearLayout llay_switch_yesno = null;
        public Switch switch_yesno = null;

        public LinearLayout llay_mcq_question = null;
        public ToggleButtonGroupTableLayout radGroup1 = null;
        public RadioButton rbAns1 = null;
        public RadioButton rbAns2 = null;
        public RadioButton rbAns3 = null;
        public RadioButton rbAns4 = null;

        public HorizontalScrollView hsview_productImages = null;
        public LinearLayout llay_productImages_container = null;

        public GiveYourFeedbackItemViewHolder(View item) {
            txt_surveyQuestion = (TextView) item.findViewById(R.id.txt_surveyQuestion);
            txt_surveyQuestion.setTypeface(medium);

            llay_yes_no_input_question = (LinearLayout) item.findViewById(R.id.llay_yes_no_input_question);
            edt_customText = (EditText) item.findViewById(R.id.edt_customText);
            edt_customText.setTypeface(medium);
            txt_response = (TextView) item.findViewById(R.id.txt_response);
            txt_response.setTypeface(medium);
            img_photo = (ImageView) item.findViewById(R.id.img_photo);

            llay_switch_yesno = (LinearLayout) item.findViewById(R.id.llay_switch_yesno);

            switch_yesno = (Switch) item.findViewById(R.id.switch_yesno);
            // Sets the switch's on and off labels.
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
     * The result type is Object because doInBackground returns either a SurveyFeedbackDetailModel
     * or null, and onPostExecute checks which one it got.
     */
    private class AsyncTask_SurveyDetail extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before the dialog is shown so that a user dismissal during this request
            // cancels it.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            // The token is read from preferences and concatenated into a string before it is added
            // to the form.
            formBody_Builder.add("authToken", "" + mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (local_surveyQuestionModel != null) {
                // surveyId is sent only when a model arrived in the Intent.
                formBody_Builder.add("surveyId", "" + local_surveyQuestionModel.getSurveyId());
            }
            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The URL comes from SurveyDetail.getURIV1 with the stored prefix index (default 0)
            // and the path "survey/detail"; the POST blocks this background thread.
            String response = new CommonUtils().OKHTTP_PostConnection(SurveyDetail.getURIV1(mSharedPreferences_Private.getInt
                    ("sp_prefix_index", 0), "survey/detail"), formBody);
            // An empty response, or an activity that is finishing, skips parsing and returns null.
            if (!TextUtils.isEmpty(response) && !isFinishing()) {
                try {
                    // When WebConfig.NoPermission flags the response, a failure model with the
                    // message "Token not valid" is built instead, so onPostExecute takes its
                    // failure branch and passes that message to LogoutUtils.isTokenInvaild.
                    if (!WebConfig.NoPermission(response)) {
                        // The text is parsed as a JSONObject first, so input that is not a JSON
                        // object throws and ends in the null return; Gson then maps the
                        // re-serialised text onto the model.
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            jsonResponse = jsonObject.toString();
                            Gson gson = new Gson();
                            return gson.fromJson(jsonResponse, SurveyFeedbackDetailModel.class);
                        }
                    } else {
                        SurveyFeedbackDetailModel model = new SurveyFeedbackDetailModel();
                        model.setSuccess(false);
                        model.setMessage("Token not valid");
                        return model;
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
                // SystemDismiss is raised first so that this dismissal does not make onDismiss
                // cancel the task that is finishing.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                // Nothing is shown once the activity is finishing, so no view or dialog is touched
                // after finish.
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof SurveyFeedbackDetailModel) {
                            surveyFeedbackDetailModel = (SurveyFeedbackDetailModel) result;
                            // On success the grouped questions are rendered first, then the issue
                            // rows from the same response.
                            if (surveyFeedbackDetailModel.getSuccess()) {
                                createFeedbackCategory();
                                setFeedbackIssueListing(surveyFeedbackDetailModel.getOpportunityDetail());
                                MyBugfender.Log.d(TAG, "SurveyDetail Parsing Successfully.");
                            } else {
                                // When LogoutUtils.isTokenInvaild returns false for the server
                                // message, that message is shown in a plain alert with a single OK
                                // button.
                                if (!LogoutUtils.isTokenInvaild(FeedbackDetailsActivity.this, surveyFeedbackDetailModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(FeedbackDetailsActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, "" + surveyFeedbackDetailModel
                                            .getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result (empty response, parse failure or finishing activity) logs
                        // and shows the server-down alert.
                        MyBugfender.Log.d(TAG, FeedbackDetailsActivity.this.getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(FeedbackDetailsActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, FeedbackDetailsActivity.this
                                .getString(R.string.server_down_title), FeedbackDetailsActivity.this.getString(R.string
                                .server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every path, including after an exception, so StartSurveyDetail can start
            // a new request later.
            asyncTask_SurveyDetail = null;
        }
    }
}
