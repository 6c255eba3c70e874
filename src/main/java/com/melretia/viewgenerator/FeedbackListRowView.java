/*
 * Builds one row of a feedback history list from a SurveyQuestionModel, with a background the
 * caller picks, and opens a details screen when the row is tapped. getView inflates or reuses a
 * row, caches the holder under a keyed tag, and binds outlet name, a joined address line and the
 * survey date-time. The model is stored on the root layout's plain tag, and onClick reads it back.
 * Navigation runs only when a network check passes, then goToFeedbackDetails starts
 * FeedbackDetailsActivity with the model as an extra.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.FeedbackDetailsActivity;
import com.melretia.activity.R;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

/**
 * Populate Feedback List View.
 * <p/>
 */
public class FeedbackListRowView implements View.OnClickListener {

    private Context context = null;

    private Fragment fragment = null;

    private Typeface medium = null;
    private Typeface regular = null;

    /**
     * Fonts are loaded here because the inner holder applies them in its constructor.
     */
    public FeedbackListRowView(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;

        this.medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        this.regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
    }

    /**
     * Populate Feedback List View
     *
     * @param layoutinflater       Layout Inflater
     * @param convertView          Convert View
     * @param viewGroup            Group of view
     * @param surveyQuestionModel Feedback List Model
     * @return View of Feedback History Item View
     */
    public synchronized View getView(final LayoutInflater layoutinflater, View convertView, final ViewGroup viewGroup,
                                     final SurveyQuestionModel surveyQuestionModel, int resourcebgid) {
        FeedbackListViewHolder holder = null;
        // A null convertView means a fresh row is inflated and its holder cached under the
        // R.id.llay_row_rootview key. A recycled row gets its cached holder back and skips the
        // lookups.
        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.row_feedback_list_item, viewGroup, false);
            holder = new FeedbackListViewHolder(convertView);
            convertView.setTag(R.id.llay_row_rootview, holder);


        } else {
            holder = (FeedbackListViewHolder) convertView.getTag(R.id.llay_row_rootview);
        }

        if (surveyQuestionModel != null) {
            // The background is set on every bind, so a recycled row takes this position's
            // drawable rather than the one from its last position.
            holder.llay_row_rootview.setBackgroundResource(resourcebgid);
            holder.llay_row_rootview.setTag(surveyQuestionModel);
            holder.llay_row_rootview.setOnClickListener(this);
            TextViewUtils.setText(holder.txt_outletName, surveyQuestionModel.getOutletName());
            TextViewUtils.setText(holder.txt_address, getAddressText(surveyQuestionModel));
            // The survey date-time goes through the four-argument overload, together with the
            // blank-text resource string.
            TextViewUtils.setText(holder.txt_surveydatetime, null, surveyQuestionModel.getSurveyDateTime(), context.getString(R.string.feedback_history_surveydatetime_blanktext));

        }

        return convertView;
    }

    /**
     * Joins street, city, state and country in that order, skipping null or empty parts. A space
     * is added only when text already exists, so the result never starts with a space or has two
     * in a row. For example street "12 Main St", no city, state "CA" and country "US" give "12
     * Main St CA US". All four empty give "".
     */
    private String getAddressText(SurveyQuestionModel surveyQuestionModel) {

        String Text = "";

        if (!TextUtils.isEmpty(surveyQuestionModel.getStreet())) {
            Text += surveyQuestionModel.getStreet();
        }

        if (!TextUtils.isEmpty(surveyQuestionModel.getCity())) {
            if (!TextUtils.isEmpty(Text)) {
                Text += " " + surveyQuestionModel.getCity();
            } else {
                Text += surveyQuestionModel.getCity();
            }
        }

        if (!TextUtils.isEmpty(surveyQuestionModel.getState())) {
            if (!TextUtils.isEmpty(Text)) {
                Text += " " + surveyQuestionModel.getState();
            } else {
                Text += surveyQuestionModel.getState();
            }
        }
        if (!TextUtils.isEmpty(surveyQuestionModel.getCountry())) {
            if (!TextUtils.isEmpty(Text)) {
                Text += " " + surveyQuestionModel.getCountry();
            } else {
                Text += surveyQuestionModel.getCountry();
            }
        }

        return Text;
    }

    @Override
    public void onClick(View v) {

        CommonUtils.hideSoftKeyboard(v);

        // The plain tag holds the model; the holder cached under a keyed tag does not count here.
        if (v.getTag() != null) {
            switch (v.getId()) {

                case R.id.llay_row_rootview:
                    final SurveyQuestionModel surveyQuestionModel = (SurveyQuestionModel) v.getTag();
                    if (surveyQuestionModel != null) {
                        // Goto Details
                        if (CommonUtils.CheckNetwork(context, null)) {
                            goToFeedbackDetails(surveyQuestionModel);

                        }

                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when the context or the model is null. putExtra with the model compiles only
     * because SurveyQuestionModel is Parcelable or Serializable, and the receiving screen gets it
     * under the "key_surveyquestionmodel" key.
     */
    private synchronized void goToFeedbackDetails(SurveyQuestionModel surveyQuestionModel) {
        if (surveyQuestionModel != null && context != null) {
            final Intent intent = new Intent(context, FeedbackDetailsActivity.class);
            intent.putExtra("key_surveyquestionmodel", surveyQuestionModel);
            context.startActivity(intent);

        }
    }


    /**
     * ViewHolder Pattern
     */
    private class FeedbackListViewHolder {

        LinearLayout llay_row_rootview = null;

        TextView txt_outletName = null;

        TextView txt_address = null;

        TextView txt_surveydatetime = null;


        /**
         * Each lookup assumes the inflated layout has that id. The address uses the regular font;
         * the outlet name and date-time use medium.
         */
        public FeedbackListViewHolder(View item) {
            llay_row_rootview = (LinearLayout) item.findViewById(R.id.llay_row_rootview);

            txt_outletName = (TextView) item.findViewById(R.id.txt_outletName);
            txt_outletName.setTypeface(medium);

            txt_address = (TextView) item.findViewById(R.id.txt_address);
            txt_address.setTypeface(regular);

            txt_surveydatetime = (TextView) item.findViewById(R.id.txt_surveydatetime);
            txt_surveydatetime.setTypeface(medium);
        }
    }

}
