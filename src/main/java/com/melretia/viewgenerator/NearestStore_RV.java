/*
 * Creates and binds RecyclerView rows for nearby stores and handles the two tappable parts of each
 * row. The adapter calls getHolderInstance to inflate a row and onBindViewHolder to fill it.
 * Binding stores the LocationModel as the tag on both the row root and the direction icon, and
 * onClick reads it back. A row tap opens the feedback screen, either directly or after a
 * confirmation dialog. A direction tap asks for map directions from the hosting activity's current
 * location to the store. Unlike NearestOutletsRowView, this class launches feedback only after a
 * network check, and only with the location.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.NearestStoreActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

public final class NearestStore_RV implements View.OnClickListener {

    private Context context = null;
    private LayoutInflater layoutinflater = null;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerViewAdapter = null;
    private Fragment fragment = null;

    private Typeface medium = null;
    private Typeface regular = null;

    /**
     * Fonts are loaded once here and applied by each new holder, not on each bind.
     */
    public NearestStore_RV(Context context, LayoutInflater layoutinflater, Fragment fragment, RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerViewAdapter) {
        this.context = context;
        this.layoutinflater = layoutinflater;
        this.fragment = fragment;
        this.recyclerViewAdapter = recyclerViewAdapter;

        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself.
     */
    public NearestStoreHolder getHolderInstance (ViewGroup parent) {
        View itemView = layoutinflater.inflate(R.layout.row_nearest_store_list,parent,false);
        return new NearestStoreHolder(itemView);
    }

    /**
     * Expects a holder made by getHolderInstance, since it casts to NearestStoreHolder; the
     * position argument is not read. A null model leaves the recycled row's old content, tags and
     * listeners in place.
     */
    public synchronized void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int position, LocationModel locationModel) {

        NearestStoreHolder nearestStoreHolder = (NearestStoreHolder) viewHolder;
        if (locationModel != null && nearestStoreHolder != null) {

            // Both clickable views carry the same model and share this instance as listener;
            // onClick tells them apart by view id.
            nearestStoreHolder.llay_row_rootview.setTag(locationModel);
            nearestStoreHolder.llay_row_rootview.setOnClickListener(this);

            setLocationImageUrl((ImageView) nearestStoreHolder.img_locationLogoUrl, locationModel.getLocationLogoUrl());
            TextViewUtils.setText((TextView) nearestStoreHolder.txt_locationName, locationModel.getLocationName());
            TextViewUtils.setText((TextView) nearestStoreHolder.txt_distance, locationModel.getDistance());
            TextViewUtils.setText((TextView) nearestStoreHolder.txt_address, getAddressText(locationModel));
            // The location code is concatenated with an empty string so any value type reaches
            // setText as text.
            TextViewUtils.setText((TextView) nearestStoreHolder.txt_locationCode, context.getString(R.string.home_locationCode), locationModel.getLocationCode() + "");
            TextViewUtils.setText((TextView) nearestStoreHolder.txt_lastSurvey, null, locationModel.getLastSurvey(), context.getString(R.string.home_lastSurvey_blanktext));
            TextViewUtils.setText((TextView) nearestStoreHolder.txt_lastSurveyPoints, context.getString(R.string.home_lastsurveypoints), locationModel.getLastSurveyPoints() + "");

            nearestStoreHolder.img_direction.setTag(locationModel);
            nearestStoreHolder.img_direction.setOnClickListener(this);
        }
    }

    /**
     * Non-static inner class so the constructor can apply the outer instance's typefaces once per
     * created row.
     */
    public class NearestStoreHolder extends RecyclerView.ViewHolder {

        private LinearLayout llay_row_rootview = null;
        private ImageView img_locationLogoUrl = null;
        private TextView txt_locationName = null;
        private TextView txt_distance = null;
        private TextView txt_address = null;
        private TextView txt_locationCode = null;
        private TextView txt_lastSurvey = null;
        private TextView txt_lastSurveyPoints = null;
        private ImageView img_direction = null;


        public NearestStoreHolder(View itemView) {
            super(itemView);

            llay_row_rootview = (LinearLayout) itemView.findViewById(R.id.llay_row_rootview);
            img_locationLogoUrl = (ImageView) itemView.findViewById(R.id.img_locationLogoUrl);
            txt_locationName = (TextView) itemView.findViewById(R.id.txt_locationName);
            txt_locationName.setTypeface(medium);
            txt_distance = (TextView) itemView.findViewById(R.id.txt_distance);
            txt_distance.setTypeface(medium);
            txt_address = (TextView) itemView.findViewById(R.id.txt_address);
            txt_address.setTypeface(regular);
            txt_locationCode = (TextView) itemView.findViewById(R.id.txt_locationCode);
            txt_locationCode.setTypeface(regular);
            txt_lastSurvey = (TextView) itemView.findViewById(R.id.txt_lastSurvey);
            txt_lastSurvey.setTypeface(regular);
            txt_lastSurveyPoints = (TextView) itemView.findViewById(R.id.txt_lastSurveyPoints);
            txt_lastSurveyPoints.setTypeface(regular);
            // The direction icon gets no typeface; it only serves as the click target wired up in
            // onBindViewHolder.
            img_direction = (ImageView) itemView.findViewById(R.id.img_direction);
        }

    }

    /**
     * Glide loads the placeholder drawable for a null or empty URL, or loads the URL with that
     * placeholder shown meanwhile. Any exception is printed and swallowed so binding carries on,
     * and a null image view is skipped.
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
     * Hides the keyboard, then acts only on views tagged with a model. Row taps do nothing unless
     * feedback is available; they launch directly when the available-from text is empty and ask
     * for confirmation otherwise. Direction taps cast the context to NearestStoreActivity and,
     * when its location utilities exist, request directions from the current latitude and
     * longitude to the store's coordinates.
     */
    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);

        if (v.getTag() != null) {
            final LocationModel locationModel = (LocationModel) v.getTag();
            if (locationModel != null) {
                if (v.getId() == R.id.llay_row_rootview) {
                    if (locationModel.getIsFeedbackAvailable()) {
                        if (TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
                            goToFeedback(locationModel);
                        } else {
                            askForFeedback(locationModel);
                        }
                    }
                } else if (v.getId() == R.id.img_direction) {
                    NearestStoreActivity nearestStoreActivity = (NearestStoreActivity) context;
                    if (nearestStoreActivity != null && nearestStoreActivity.getLocationUtils() != null) {
                        GetLocationUtils.MapDirection(context, nearestStoreActivity.getLocationUtils().getLatitude(), nearestStoreActivity.getLocationUtils().getLongitude(), locationModel.getLatitude(), locationModel.getLongitude());
                    }
                }
            }
        }
    }

    /**
     * Formats the location's available-from text into the dialog message. Only the yes button
     * continues to goToFeedback; the no and back callbacks do nothing.
     */
    private synchronized void askForFeedback(final LocationModel locationModel) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(context);
        myAlertDialog.setMyAlertDialog(0, context.getString(R.string.feedback_title), String.format(context.getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()), true, context.getString(R.string.alert_YES), true, context.getString(R.string.alert_NO), false, null, new MyAlertDialog.OnAlertActivityListener() {
            @Override
            public void onPositiveClick(boolean isfinish, Object tag) {
                goToFeedback(locationModel);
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
     * Starts FeedbackActivity from the context with only the location extra, and only when
     * CommonUtils.CheckNetwork passes. No fragment and no result code are involved.
     */
    private void goToFeedback(LocationModel locationModel) {
        if (locationModel != null && context != null) {
            if (CommonUtils.CheckNetwork(context, null)) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                intent.putExtra("key_locationmodel", locationModel);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Joins street, city, state and country in that order, skipping null or empty parts and
     * putting one space only between parts that are present, so no leading or doubled spaces
     * appear. Example: street "12 Main St", empty city, state "Ohio", country "US" gives "12 Main
     * St Ohio US". If all parts are empty, the result is "".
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
}
