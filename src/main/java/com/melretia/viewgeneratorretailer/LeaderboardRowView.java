/*
 * Binds one leaderboard entry into a reusable list row: rank number, store image, location name, a
 * status icon and a point total. getView inflates the row layout when no recycled view is given
 * and caches the child views in a holder stored under the llay_row_rootview tag key. When a
 * recycled view is given, it rebinds the cached holder. Fonts are loaded once in the constructor
 * and applied only when a holder is built.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.modelretailer.leaderboard.LeaderData;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

public class LeaderboardRowView implements View.OnClickListener {

    private Context context = null;
    private Fragment fragment = null;
    private Typeface medium = null, regular = null;

    public LeaderboardRowView(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;

        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
    }

    /**
     * resourcebgid is a resource id set as the row background on every bind, so the caller can
     * choose it for each position. A null leaderData returns the view unbound, and the recycled
     * row keeps what it showed before. Synchronized on this instance.
     */
    public synchronized View getView(LayoutInflater layoutinflater, View convertView, ViewGroup parent, LeaderData leaderData, int resourcebgid) {
        View view = null;
        LeaderboardListViewHolder leaderboardListViewHolder = null;

        if (convertView == null) {
            view = layoutinflater.inflate(R.layout.row_leaderboard_item, parent, false);
            leaderboardListViewHolder = new LeaderboardListViewHolder(view);

            view.setTag(R.id.llay_row_rootview, leaderboardListViewHolder);
        } else {
            view = convertView;
            leaderboardListViewHolder = (LeaderboardListViewHolder) view.getTag(R.id.llay_row_rootview);
        }

        if (leaderData != null) {

            leaderboardListViewHolder.llay_row_rootview.setBackgroundResource(resourcebgid);
            // The root holds the bound LeaderData as its plain tag and this object as its click
            // listener, so a click can get the row's model back from the view.
            leaderboardListViewHolder.llay_row_rootview.setTag(leaderData);
            leaderboardListViewHolder.llay_row_rootview.setOnClickListener(this);

            TextViewUtils.setText(leaderboardListViewHolder.txt_retailer_leaderboard_no, leaderData.getLeaderId());

            setRetailerImageUrl(leaderboardListViewHolder.img_retailer_leaderboard_soap, leaderData.getImageUrl());

            TextViewUtils.setText(leaderboardListViewHolder.txt_retailer_leaderboard_soap_name, leaderData.getLocationName());
            TextViewUtils.setText(leaderboardListViewHolder.txt_retailer_leaderboard_soap_sub_name, leaderData.getLocationName());

            setRetailerStatus(leaderboardListViewHolder.img_retailer_leaderboard_status, leaderData.getRank());
            // A null point total is shown as "0" instead of being left empty.
            TextViewUtils.setText(leaderboardListViewHolder.txt_retailer_leaderboard_points, (leaderData.getPoints() == null ? "0" : String.valueOf(leaderData.getPoints())));

        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * An inner class, so its constructor can apply the outer instance's fonts. All four TextViews
     * get the medium font.
     */
    private class LeaderboardListViewHolder {

        LinearLayout llay_row_rootview = null;
        TextView txt_retailer_leaderboard_no = null;
        ImageView img_retailer_leaderboard_soap = null;
        TextView txt_retailer_leaderboard_soap_name = null;
        TextView txt_retailer_leaderboard_soap_sub_name = null;
        ImageView img_retailer_leaderboard_status = null;
        TextView txt_retailer_leaderboard_points = null;

        public LeaderboardListViewHolder(View item) {

            llay_row_rootview = (LinearLayout) item.findViewById(R.id.llay_row_rootview);

            txt_retailer_leaderboard_no = (TextView) item.findViewById(R.id.txt_retailer_leaderboard_no);
            txt_retailer_leaderboard_no.setTypeface(medium);

            img_retailer_leaderboard_soap = (ImageView) item.findViewById(R.id.img_retailer_leaderboard_soap);

            txt_retailer_leaderboard_soap_name = (TextView) item.findViewById(R.id.txt_retailer_leaderboard_soap_name);
            txt_retailer_leaderboard_soap_name.setTypeface(medium);

            txt_retailer_leaderboard_soap_sub_name = (TextView) item.findViewById(R.id.txt_retailer_leaderboard_soap_sub_name);
            txt_retailer_leaderboard_soap_sub_name.setTypeface(medium);

            img_retailer_leaderboard_status = (ImageView) item.findViewById(R.id.img_retailer_leaderboard_status);

            txt_retailer_leaderboard_points = (TextView) item.findViewById(R.id.txt_retailer_leaderboard_points);
            txt_retailer_leaderboard_points.setTypeface(medium);
        }
    }

    /**
     * An empty or null URL loads the local store placeholder. Otherwise Glide loads the URL and
     * shows the same placeholder until the image arrives. Exceptions from the Glide call are
     * printed, and the image is left as it was.
     */
    private void setRetailerImageUrl(ImageView retailerImage, String Url) {

        if (retailerImage != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(context)
                            .load(R.drawable.ic_store_placeholder)
                            .into(retailerImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(context)
                            .load(Url)
                            .placeholder(R.drawable.ic_store_placeholder)
                            .into(retailerImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only rank 1 shows the status icon. Null or any other rank hides it with INVISIBLE, which
     * keeps the icon's space in the row.
     */
    private void setRetailerStatus(ImageView retailerstatus, Integer rank) {

        if (retailerstatus != null) {
            if (rank == null) {
                retailerstatus.setVisibility(View.INVISIBLE);
            } else {
                if (rank == 1) {
                    retailerstatus.setVisibility(View.VISIBLE);
                } else {
                    retailerstatus.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
