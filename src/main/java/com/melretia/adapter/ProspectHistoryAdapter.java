/*
 * Fills a RecyclerView with the prospects of one ProspectHistoryModel, one row per ProspectModel.
 * Each row shows the contact name, the address and a reformatted timestamp. onCreateViewHolder
 * inflates a row, and MyViewHolder applies the two fonts loaded once in the constructor.
 * onBindViewHolder sets alternating row backgrounds, the texts and a click listener. A click reads
 * the row position back from the row's tag, looks the prospect up again in the same model and
 * opens ProspectHistoryDetailActivity with it as an extra.
 */
package com.melretia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.ProspectHistoryDetailActivity;
import com.melretia.activity.R;
import com.melretia.model.ProspectHistoryModel;
import com.melretia.model.ProspectModel;
import com.prinerex.FontUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProspectHistoryAdapter extends RecyclerView.Adapter<ProspectHistoryAdapter.MyViewHolder>
{
    /**
     * Parses the stored timestamp: year, month, day, 24-hour time and milliseconds with no
     * separators. targetFormat renders it as an abbreviated month, day, year and 12-hour time with
     * an AM/PM marker.
     */
    DateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
    DateFormat targetFormat   = new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.ENGLISH);

    /**
     * Read on every bind, count and click, so its prospect list has to keep the size and order the
     * adapter last reported.
     */
    private ProspectHistoryModel prospectHistoryList = null;
    private Activity mActivity                       = null;
    private Typeface medium                          = null;
    private Typeface regular                         = null;

    public ProspectHistoryAdapter(Activity activity, ProspectHistoryModel prospectHistoryList)
    {
        this.prospectHistoryList = prospectHistoryList;
        mActivity = activity;

        // Loaded once here and shared by every holder; MyViewHolder reads these fields when it is
        // built.
        medium = FontUtils.getFont(activity, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(activity, "Roboto_Regular.ttf");
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_prospect_history_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        int resourcebgid;

        // Even positions get the white border and odd ones the gray, so rows 0 and 2 are white and
        // row 1 is gray.
        if (position % 2==0)
            resourcebgid = R.drawable.rectangle_border_white;
        else
            resourcebgid = R.drawable.rectangle_border_lowgray;

        holder.llProspectHistoryItem.setBackgroundResource(resourcebgid);

        List<ProspectModel> prospectList = prospectHistoryList.getProspects();

        holder.tvContactName.setText(prospectList.get(position).getContactName());
        holder.tvContactAddress.setText(prospectList.get(position).getContactAddress());
        // If parsing fails, tvProspectTime is cleared, so a recycled holder does not keep the
        // previous row's time.
        try
        {
            Date date = originalFormat.parse(prospectList.get(position).getProspectDateTime());
            String formattedDate = targetFormat.format(date);
            holder.tvProspectTime.setText(formattedDate);
        }
        catch (ParseException e)
        {
            holder.tvProspectTime.setText("");
            e.printStackTrace();
        }

        // The position travels on the view's tag because a new listener is attached on each bind;
        // the tag always holds this holder's most recent bind.
        holder.llProspectHistoryItem.setTag(position);
        holder.llProspectHistoryItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view.getTag() != null)
                {
                    // This is the position from bind time, not the holder's current adapter
                    // position.
                    int position = Integer.parseInt(view.getTag().toString());

                    ProspectModel prospectModel = prospectHistoryList.getProspects().get(position);
                    Intent intent = new Intent(mActivity, ProspectHistoryDetailActivity.class);
                    // The whole ProspectModel goes into the Intent, which putExtra only accepts
                    // for a Parcelable or Serializable type.
                    intent.putExtra("prospectModel", prospectModel);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // No null check here, so the model and its prospect list must exist before the adapter is
        // attached.
        return prospectHistoryList.getProspects().size();
    }

    /**
     * Non-static, so that its constructor can read the adapter's medium and regular fonts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout llProspectHistoryItem;
        public TextView tvContactName;
        public TextView tvContactAddress;
        public TextView tvProspectTime;

        public MyViewHolder(View view)
        {
            super(view);
            llProspectHistoryItem  = (LinearLayout) view.findViewById(R.id.llProspectHistoryItem);

            // ---- Load Contact Name Font using Utility class ----
            tvContactName = (TextView) view.findViewById(R.id.tvContactName);
            tvContactName.setTypeface(medium);

            // ---- Load Contact Address Font using Utility class ----
            tvContactAddress = (TextView) view.findViewById(R.id.tvContactAddress);
            tvContactAddress.setTypeface(regular);

            // ---- Load Prospect Time Font using Utility class ----
            tvProspectTime = (TextView) view.findViewById(R.id.tvProspectTime);
            tvProspectTime.setTypeface(medium);
        }
    }
}
