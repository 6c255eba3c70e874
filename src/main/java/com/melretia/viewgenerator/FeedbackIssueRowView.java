/*
 * Builds one row of a feedback issue list from an OpportunityDetailModel and passes row clicks to
 * an IssueRowListener given at construction. The constructor loads two fonts, which the inner
 * holder applies as it looks up the row's text views. getView inflates or reuses a row, caches the
 * holder under a keyed tag, puts the model on the root layout's plain tag and registers this
 * object as its click listener. onClick reads that model back from the tag and hands the same
 * instance to the listener.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

/**
 * Populate Feedback Issue View.
 * <p/>
 */
public class FeedbackIssueRowView implements View.OnClickListener {

    private Context context = null;

    private Typeface medium = null;
    private Typeface regular = null;

    /**
     * Gets the model bound to the tapped row. onClick passes the instance it reads back from the
     * row's plain tag.
     */
    public interface IssueRowListener {
        void onIssueRowClick(OpportunityDetailModel opportunityDetailModel);

    }

    /**
     * May be null; clicks then stop after the keyboard is hidden.
     */
    private IssueRowListener issueRowListener = null;

    public FeedbackIssueRowView(Context context, IssueRowListener issueRowListener) {
        this.context = context;
        this.issueRowListener = issueRowListener;

        // Must be loaded before any holder is built, because the holder constructor applies these
        // fonts.
        this.medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        this.regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
    }

    /**
     * Populate Feedback Issue View
     *
     * @param layoutinflater           Layout Inflater
     * @param convertView              Convert View
     * @param viewGroup                Group of view
     * @param opportunityDetailModel Feedback Issue Model
     * @return View of Feedback Issue Item View
     */
    public synchronized View getView(final LayoutInflater layoutinflater, View convertView, final ViewGroup viewGroup,
                                     final OpportunityDetailModel opportunityDetailModel) {
        FeedbackIssueViewHolder holder = null;
        // A null convertView means the layout is inflated without attaching and its holder is
        // cached under the R.id.llay_row_rootview key. A recycled row reuses that holder instead
        // of searching the view tree again.
        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.row_feedback_issue_item, viewGroup, false);
            holder = new FeedbackIssueViewHolder(convertView);
            convertView.setTag(R.id.llay_row_rootview, holder);


        } else {
            holder = (FeedbackIssueViewHolder) convertView.getTag(R.id.llay_row_rootview);
        }

        // A null model leaves a recycled row showing its old text and its old click tag.
        if (opportunityDetailModel != null) {
            holder.llay_row_rootview.setTag(opportunityDetailModel);
            holder.llay_row_rootview.setOnClickListener(this);
            // Type, subtype and image count are each turned into text by concatenating with an
            // empty string, then passed with their format string resource; an image count of 3
            // becomes "3" first.
            TextViewUtils.setText(holder.txt_type, context.getString(R.string.issue_type_format), opportunityDetailModel.getOpportunityType() + "");
            TextViewUtils.setText(holder.txt_subtype, context.getString(R.string.issue_subtype_format), opportunityDetailModel.getSubOpportunityType() + "");
            TextViewUtils.setText(holder.txt_photo, context.getString(R.string.issue_photos_format), opportunityDetailModel.getImageCount() + "");
            TextViewUtils.setText(holder.txt_note, opportunityDetailModel.getNote());

        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        CommonUtils.hideSoftKeyboard(v);

        // The plain tag holds the model; the cached holder is in a keyed slot and does not affect
        // this check.
        if (v.getTag() != null) {
            switch (v.getId()) {

                case R.id.llay_row_rootview:
                    final OpportunityDetailModel opportunityDetailModel = (OpportunityDetailModel) v.getTag();
                    // The null checks let a row with no model, or a view with no listener, ignore
                    // the tap without throwing.
                    if (opportunityDetailModel != null && issueRowListener != null) {
                        issueRowListener.onIssueRowClick(opportunityDetailModel);

                    }
                    break;
            }
        }
    }


    /**
     * ViewHolder Pattern
     */
    private class FeedbackIssueViewHolder {

        LinearLayout llay_row_rootview = null;

        TextView txt_type = null;

        TextView txt_subtype = null;

        TextView txt_photo = null;

        TextView txt_note = null;


        /**
         * Each lookup assumes the inflated layout has that id. Type, subtype and photo count use
         * the medium font and the note uses regular.
         */
        public FeedbackIssueViewHolder(View item) {
            llay_row_rootview = (LinearLayout) item.findViewById(R.id.llay_row_rootview);

            txt_type = (TextView) item.findViewById(R.id.txt_type);
            txt_type.setTypeface(medium);
            txt_subtype = (TextView) item.findViewById(R.id.txt_subtype);
            txt_subtype.setTypeface(medium);
            txt_photo = (TextView) item.findViewById(R.id.txt_photo);
            txt_photo.setTypeface(medium);
            txt_note = (TextView) item.findViewById(R.id.txt_note);
            txt_note.setTypeface(regular);
        }
    }
}
