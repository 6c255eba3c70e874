/*
 * Builds one row of an earnings-points list, reusing a recycled row when one is passed in. The
 * constructor loads two fonts, which the inner view holder applies as it looks up the row's text
 * views, so the fonts are ready before any row is inflated. getView caches the holder on the row
 * under a keyed tag, puts the model on the root layout's plain tag, and registers this object as
 * that layout's click listener. onClick hides the soft keyboard on every click before it reads the
 * tag.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.EarningsPointsModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

/**
 * Populate EarningsPoints View.
 * <p/>
 */
public class EarningsPointsRowView implements View.OnClickListener {

    /**
     * Used in getView to read the blank-text string resource for the created-on field.
     */
    private Context context = null;

    private Fragment fragment = null;

    private Typeface medium = null;
    private Typeface regular = null;

    public EarningsPointsRowView(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;

        // The holder reads these outer fields as it is built, so they must be set before getView
        // first creates a holder.
        this.medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        this.regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
    }

    /**
     * Populate EarningsPoints View
     *
     * @param layoutinflater      Layout Inflater
     * @param convertView         Convert View
     * @param viewGroup           Group of view
     * @param earningsPointsModel EarningsPoints Model
     * @return View of EarningsPoints Item View
     */
    public synchronized View getView(final LayoutInflater layoutinflater, View convertView, final ViewGroup viewGroup,
                                     final EarningsPointsModel earningsPointsModel) {
        EarningsPointsViewHolder holder = null;
        // A null convertView means no recycled row: the layout is inflated with attachToRoot
        // false, so the parent gives only layout params, and the holder is built once and cached
        // under the R.id.llay_row_rootview key. A recycled row reuses that cached holder and skips
        // the findViewById lookups.
        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.row_earningspoints_list_item, viewGroup, false);
            holder = new EarningsPointsViewHolder(convertView);
            convertView.setTag(R.id.llay_row_rootview, holder);


        } else {
            holder = (EarningsPointsViewHolder) convertView.getTag(R.id.llay_row_rootview);
        }

        // With a null model nothing is reset, so a recycled row keeps the text it showed before.
        if (earningsPointsModel != null) {
            // The plain tag and the keyed holder tag are separate slots, so storing the model here
            // never overwrites the cached holder, even if the root layout is the row view itself.
            holder.llay_row_rootview.setTag(earningsPointsModel);
            holder.llay_row_rootview.setOnClickListener(this);
            // Concatenating with an empty string turns the points value into text; a value of 25
            // becomes "25".
            TextViewUtils.setText(holder.txt_points, "" + earningsPointsModel.getPoints());
            TextViewUtils.setText(holder.txt_reason, earningsPointsModel.getReason());
            TextViewUtils.setText(holder.txt_locationName, earningsPointsModel.getLocationName());
            TextViewUtils.setText(holder.txt_note, earningsPointsModel.getNote());
            // The created-on value goes through the four-argument overload, together with the
            // blank-text resource string.
            TextViewUtils.setText(holder.txt_formatedCreatedOn, null, earningsPointsModel.getFormatedCreatedOn(), context.getString(R.string.earningspoints_formatedcreatedon_blanktext));

        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        CommonUtils.hideSoftKeyboard(v);

        // This reads the plain tag, which holds the model; the holder sits under a keyed tag and
        // does not count here.
        if (v.getTag() != null) {
            switch (v.getId()) {

                case R.id.llay_row_rootview:
                    final EarningsPointsModel earningsPointsModel = (EarningsPointsModel) v.getTag();
                    break;
            }
        }
    }


    /**
     * ViewHolder Pattern
     */
    private class EarningsPointsViewHolder {

        LinearLayout llay_row_rootview = null;

        TextView txt_points = null;

        TextView txt_reason = null;

        TextView txt_locationName = null;

        TextView txt_note = null;

        TextView txt_formatedCreatedOn = null;


        /**
         * A non-static inner class, so it can read the outer medium and regular fonts. Each lookup
         * assumes the inflated layout has that id. Location name and note keep the layout's own
         * typeface.
         */
        public EarningsPointsViewHolder(View item) {
            llay_row_rootview = (LinearLayout) item.findViewById(R.id.llay_row_rootview);

            txt_points = (TextView) item.findViewById(R.id.txt_points);
            txt_points.setTypeface(medium);
            txt_reason = (TextView) item.findViewById(R.id.txt_reason);
            txt_reason.setTypeface(medium);
            txt_locationName = (TextView) item.findViewById(R.id.txt_locationName);
            txt_note = (TextView) item.findViewById(R.id.txt_note);
            txt_formatedCreatedOn = (TextView) item.findViewById(R.id.txt_formatedCreatedOn);
            txt_formatedCreatedOn.setTypeface(regular);
        }
    }
}
