/*
 * Builds and binds list rows for nearby outlets, and sends a row tap to the feedback screen.
 * getView reuses a recycled row through a view holder stored under a resource-id tag key. It fills
 * the row from a LocationModel and stores that model as the root view's plain tag, so onClick can
 * read it back. The static askForFeedback, goToFeedback and getSurveyQuestions take all their
 * inputs as parameters, so they work without an instance. Before launching, they attach the survey
 * question set that matches the location's survey type.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

import java.util.List;

public class NearestOutletsRowView implements View.OnClickListener {

    private static final String TAG = NearestOutletsRowView.class.getName();

    private Context context = null;
    private Fragment fragment = null;

    private Typeface medium = null;
    private Typeface regular = null;
    /**
     * Survey question sets handed on to the feedback screen; when null, goToFeedback sends the
     * location without the offline, QR or question extras.
     */
    private List<SurveyQuestionFeedbackModel> surveyQuestions = null;
    private SharedPreferences mSharedPreferences_Private = null;

    public NearestOutletsRowView(Context context, Fragment fragment, List<SurveyQuestionFeedbackModel> surveyQuestions) {
        this.context = context;
        this.fragment = fragment;

        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");

        this.surveyQuestions = surveyQuestions;
        mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns a bound row for an adapter-style list: convertView is reused when given, otherwise a
     * new row is inflated without attaching to parent. resourcebgid is applied as the background
     * on every call, so callers can vary it per position. A null locationModel leaves a reused row
     * showing its previous content.
     */
    public synchronized View getView(LayoutInflater layoutinflater, View convertView, ViewGroup parent, LocationModel locationModel, int resourcebgid) {

        NearestOutletsViewHolder nearestOutletsViewHolder;

        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.row_nearest_outlets, parent, false);
            nearestOutletsViewHolder = new NearestOutletsViewHolder(convertView);
            // The holder goes in the keyed tag slot, which is separate from the plain tag slot
            // used below for the model, so the two never overwrite each other.
            convertView.setTag(R.id.llay_row_rootview, nearestOutletsViewHolder);
        } else {
            nearestOutletsViewHolder = (NearestOutletsViewHolder) convertView.getTag(R.id.llay_row_rootview);
        }

        if (locationModel != null) {
            nearestOutletsViewHolder.llay_row_rootview.setBackgroundResource(resourcebgid);
            // Rebinding a recycled row replaces this tag, so a tap always acts on the location
            // currently shown.
            nearestOutletsViewHolder.llay_row_rootview.setTag(locationModel);
            nearestOutletsViewHolder.llay_row_rootview.setOnClickListener(this);

            setLocationImageUrl(nearestOutletsViewHolder.img_locationLogoUrl, locationModel.getLocationLogoUrl());
            TextViewUtils.setText(nearestOutletsViewHolder.txt_locationName, locationModel.getLocationName());
            TextViewUtils.setText(nearestOutletsViewHolder.txt_locationType, locationModel.getLocationType());
            TextViewUtils.setText(nearestOutletsViewHolder.txt_distance, locationModel.getDistance());
            TextViewUtils.setText(nearestOutletsViewHolder.txt_lastSurvey, null, locationModel.getLastSurvey(), context.getString(R.string.home_lastSurvey_blanktext));
            TextViewUtils.setText(nearestOutletsViewHolder.txt_lastSurveyPoints, context.getString(R.string.home_lastsurveypoints), locationModel.getLastSurveyPoints() + "");
        }

        return convertView;
    }

    /**
     * Inner rather than static so it can apply the outer instance's typefaces once, when the row
     * is created, instead of on every bind.
     */
    private class NearestOutletsViewHolder {

        LinearLayout llay_row_rootview = null;
        ImageView img_locationLogoUrl = null;
        TextView txt_locationName = null;
        TextView txt_locationType = null;
        TextView txt_distance = null;
        TextView txt_lastSurvey = null;
        TextView txt_lastSurveyPoints = null;

        public NearestOutletsViewHolder(View item) {

            llay_row_rootview = (LinearLayout) item.findViewById(R.id.llay_row_rootview);
            img_locationLogoUrl = (ImageView) item.findViewById(R.id.img_locationLogoUrl);
            txt_locationName = (TextView) item.findViewById(R.id.txt_locationName);
            txt_locationName.setTypeface(medium);
            txt_locationType = (TextView) item.findViewById(R.id.txt_locationType);
            txt_locationType.setTypeface(regular);
            txt_distance = (TextView) item.findViewById(R.id.txt_distance);
            txt_distance.setTypeface(medium);
            txt_lastSurvey = (TextView) item.findViewById(R.id.txt_lastSurvey);
            txt_lastSurvey.setTypeface(regular);
            txt_lastSurveyPoints = (TextView) item.findViewById(R.id.txt_lastSurveyPoints);
            txt_lastSurveyPoints.setTypeface(regular);
        }

    }

    /**
     * Loads the logo with Glide. A null or empty URL loads the store placeholder drawable, and any
     * other URL shows that placeholder while loading. Glide exceptions are printed and swallowed
     * so a bad image does not stop the row binding. A null image view is ignored.
     */
    private void setLocationImageUrl(ImageView locationImage, String Url) {

        if (locationImage != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(context).load(R.drawable.ic_store_placeholder).into(locationImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(context)
                            .load(Url)
                            .placeholder(R.drawable.ic_store_placeholder)
                            .into(locationImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the row root is registered with this listener; the keyboard is hidden first either way.
     * Nothing happens unless the location reports feedback available. An empty available-from text
     * launches straight away; otherwise the user confirms first. Both paths pass 0 for the QR
     * arguments.
     */
    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);

        if (v.getTag() != null) {
            if (v.getId() == R.id.llay_row_rootview) {
                LocationModel locationModel = (LocationModel) v.getTag();
                if (locationModel != null) {
                    if (locationModel.getIsFeedbackAvailable()) {
                        if (TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
                            goToFeedback(context, fragment, locationModel, surveyQuestions, 0, 0);
                        } else {
                            askForFeedback(context, fragment, locationModel, surveyQuestions, 0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a yes/no dialog whose message is the feedback_alertmessage format filled with the
     * location's available-from text. Only the positive button continues to goToFeedback with the
     * same arguments; the no and back callbacks do nothing. Being static and synchronized, it
     * locks on the class.
     */
    public final static synchronized void askForFeedback(final Context context, final Fragment fragment, final LocationModel locationModel, final List<SurveyQuestionFeedbackModel> surveyQuestions, final int QRCodeSearch, final long QRCodeCaptureTime) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(context);
        myAlertDialog.setMyAlertDialog(0, context.getString(R.string.feedback_title), String.format(context.getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()), true, context.getString(R.string.alert_YES), true, context.getString(R.string.alert_NO), false, null, new MyAlertDialog.OnAlertActivityListener() {
            @Override
            public void onPositiveClick(boolean isfinish, Object tag) {
                goToFeedback(context, fragment, locationModel, surveyQuestions, QRCodeSearch, QRCodeCaptureTime);
            }

            @Override
            public void onNegativeClick(Object tag) {

            }

            @Override
            public void onBackPressedAlert(boolean isfinish, Object tag) {

            }
        });
        myAlertDialog.show();
    }

    /**
     * Does nothing if the location or context is null. With a non-null question list, it also
     * marks the launch offline and adds the QR fields and the matching question set, which is null
     * when no type matches. A given fragment starts the activity for a result with request code
     * 7000; otherwise the context starts it without a result.
     */
    public final static synchronized void goToFeedback(final Context context, final Fragment fragment, LocationModel locationModel, List<SurveyQuestionFeedbackModel> surveyQuestions, final int QRCodeSearch, final long QRCodeCaptureTime) {
        if (locationModel != null && context != null) {
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.putExtra("key_locationmodel", locationModel);
            if (surveyQuestions != null) {
                MyBugfender.Log.d(TAG, "NearestOutletsRowView  surveyQuestions Size => " + surveyQuestions.size());
                intent.putExtra("key_offline", true);
                intent.putExtra("key_qrcodesearch", QRCodeSearch);
                // The passed capture time is kept only when QRCodeSearch is 1. Any other value,
                // such as the 0 sent from onClick, records System.currentTimeMillis() instead.
                intent.putExtra("key_qrcodecapturetime", (QRCodeSearch == 1) ? QRCodeCaptureTime : System.currentTimeMillis());
                intent.putExtra("key_surveyquestionfeedbackmodel", getSurveyQuestions(locationModel.getSurveyTypeId(), surveyQuestions));
            } else
                MyBugfender.Log.d(TAG, "NearestOutletsRowView  surveyQuestions NULL");

            if (fragment != null) {
                fragment.startActivityForResult(intent, 7000);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * A linear search that returns the first set whose survey type id equals surveyTypeId. It
     * compares int values, so distinct Integer objects with the same value still match. It returns
     * null for a null list or no match. Example: ids [3, 5, 5] with surveyTypeId 5 return index 1.
     */
    public final static synchronized SurveyQuestionFeedbackModel getSurveyQuestions(Integer surveyTypeId, List<SurveyQuestionFeedbackModel> surveyQuestions) {
        if (surveyQuestions != null) {
            for (int i = 0; i < surveyQuestions.size(); i++) {
                if (surveyQuestions.get(i).getSurveyTypeId().intValue() == surveyTypeId.intValue()) {
                    MyBugfender.Log.d(TAG, "NearestOutletsRowView  getSurveyQuestions  surveyTypeId => " + surveyTypeId);
                    return surveyQuestions.get(i);
                }
            }
        }
        return null;
    }


}
