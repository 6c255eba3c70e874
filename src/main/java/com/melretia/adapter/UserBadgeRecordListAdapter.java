/*
 * Feeds a badge list where row 0 is a summary of the user's coins and every later row shows one
 * badge. The constructor stores the coin totals, the retailer flag that picks the PointSystem
 * thresholds, and two typefaces that both view holders apply. getView branches on getItemViewType.
 * Row 0 maps the coin count onto a DonutProgress arc and, half a second later, fills in the earned
 * and still-needed text. Other rows map a model's badge name to an icon and label. The next level
 * name lives in a field so the delayed text update can read it.
 */
package com.melretia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.config.PointSystem;
import com.melretia.model.BadgeRecordModel;
import com.melretia.view.DonutProgress;
import com.prinerex.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class UserBadgeRecordListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BadgeRecordModel> recordList = new ArrayList<BadgeRecordModel>();
    /**
     * Reset and refilled each time row 0 is bound; if it is still empty after binding, no higher
     * level applies and the delayed text shows the max-level message.
     */
    private String NextLevelName = "";

    /**
     * Coins earned so far and coins still needed for the next level, both supplied by the caller
     * and fixed for the adapter's life.
     */
    private int mCointEarned = 0;
    private int mYouNeedtoEarn = 0;
    private boolean mIsRetailer = false;

    private Typeface medium = null, regular = null;

    /**
     * Built from the retailer flag in the constructor; supplies the band thresholds and the total
     * that becomes the arc's maximum.
     */
    private PointSystem pointSystem = null;


    /**
     * The list reference is kept as given rather than copied. The typefaces are loaded here,
     * before any holder exists, because both holders read medium and regular while they are being
     * built.
     */
    public UserBadgeRecordListAdapter(Context context, List<BadgeRecordModel> myList, int coinsEarned, int youNeed, boolean isRetailer) {

        this.recordList = myList;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        mCointEarned = coinsEarned;
        mYouNeedtoEarn = youNeed;
        mIsRetailer = isRetailer;

        pointSystem = new PointSystem(isRetailer);

        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public BadgeRecordModel getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position 0 is always the progress summary and every other position is a badge row. With
     * getViewTypeCount returning 2, the list only hands back a recycled view of the same kind, so
     * the tag casts in getView hold.
     */
    @Override
    public int getItemViewType(int position) {

        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {

        int type = getItemViewType(position);

        if (type == 0) {
            final ViewHolderFirst mViewHolderFirst;
            if (view == null) {

                view = inflater.inflate(R.layout.row_badge_custom_progress_view_item, arg2, false);

                mViewHolderFirst = new ViewHolderFirst(view);
                view.setTag(mViewHolderFirst);
            } else {
                mViewHolderFirst = (ViewHolderFirst) view.getTag();
            }

            int progress = 0;

            NextLevelName = "";

            // The arc is measured in 360 units, but its maximum is the point total, so
            // Single_Progress converts one unit into points; with a total of 3600, for example,
            // one unit is 10 points.
            float Single_Progress = pointSystem.getTOTAL_POINT() / 360.0f;

            // Coins of zero or less leave progress at 0 and name bronze as the next level.
            if (mCointEarned <= 0 && mCointEarned <= pointSystem.getBRONZE_POINT()) {
                NextLevelName = context.getString(R.string.badgelist_bronzelevel);
            } else if (mCointEarned > 0 && mCointEarned <= pointSystem.getBRONZE_POINT()) {

                // If earned plus still-needed stays within the bronze threshold, bronze is still
                // the target; otherwise silver is next, and the later bands follow the same
                // pattern.
                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getBRONZE_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_bronzelevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_silverlevel);
                }

                // The bronze band fills the first 45 of 360 units in proportion to coins. With a
                // bronze threshold of 100, a total of 3600 and 50 coins: 50*45/100 = 22.5 units,
                // times 10 gives progress 225.
                progress = (int) ((mCointEarned * 45.0f / (pointSystem.getBRONZE_POINT() * 1.0f)) * Single_Progress);

            } else if (mCointEarned > pointSystem.getBRONZE_POINT() && mCointEarned <= pointSystem.getSILVER_POINT()) {

                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getSILVER_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_silverlevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_goldlevel);
                }

                int cointEarnedNew = (mCointEarned - pointSystem.getBRONZE_POINT());
                // Silver spans 90 units, so progress is the filled share of the silver band plus a
                // fixed base of 45 units. Each band's base is the sum of the widths before it (45,
                // 135, 180, 225), and each part is truncated to int separately.
                int progress_new = (int) (cointEarnedNew * 90.0f / ((pointSystem.getSILVER_POINT() - pointSystem.getBRONZE_POINT()) * 1.0f) * Single_Progress);
                int progress_base = (int) (45 * Single_Progress);
                progress = progress_new + progress_base;

            } else if (mCointEarned > pointSystem.getSILVER_POINT() && mCointEarned <= pointSystem.getGOLD_POINT()) {

                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getGOLD_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_goldlevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_platinumlevel);
                }


                int cointEarnedNew = (mCointEarned - pointSystem.getSILVER_POINT());
                int progress_new = (int) (cointEarnedNew * 45.0f / ((pointSystem.getGOLD_POINT() - pointSystem.getSILVER_POINT()) * 1.0f) * Single_Progress);
                int progress_base = (int) (135 * Single_Progress);
                progress = progress_new + progress_base;


            } else if (mCointEarned > pointSystem.getGOLD_POINT() && mCointEarned <= pointSystem.getPLATINUM_POINT()) {

                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getPLATINUM_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_platinumlevel);
                } else {
                    NextLevelName = context.getString(R.string.badgelist_diamondlevel);
                }

                int cointEarnedNew = (mCointEarned - pointSystem.getGOLD_POINT());
                int progress_new = (int) (cointEarnedNew * 45.0f / ((pointSystem.getPLATINUM_POINT() - pointSystem.getGOLD_POINT()) * 1.0f) * Single_Progress);
                int progress_base = (int) (180 * Single_Progress);
                progress = progress_new + progress_base;

            } else if (mCointEarned > pointSystem.getPLATINUM_POINT() && mCointEarned < pointSystem.getDIAMOND_POINT()) {

                // When earned plus still-needed goes past the diamond threshold, no name is set,
                // so the delayed text reports the maximum level.
                if ((mCointEarned + mYouNeedtoEarn) <= pointSystem.getDIAMOND_POINT()) {
                    NextLevelName = context.getString(R.string.badgelist_diamondlevel);
                }

                int cointEarnedNew = (mCointEarned - pointSystem.getPLATINUM_POINT());
                int progress_new = (int) (cointEarnedNew * 90.0f / ((pointSystem.getDIAMOND_POINT() - pointSystem.getPLATINUM_POINT()) * 1.0f) * Single_Progress);
                int progress_base = (int) (225 * Single_Progress);
                progress = progress_new + progress_base;

            } else if (mCointEarned >= pointSystem.getDIAMOND_POINT()) {
                // At or above the diamond threshold, progress is set to the diamond threshold
                // itself rather than derived from the bands.
                progress = pointSystem.getDIAMOND_POINT();
            }

            // Using the total as the maximum makes the unit shares computed above map onto the
            // full arc.
            mViewHolderFirst.donutProgress.setMax(pointSystem.getTOTAL_POINT());

            mViewHolderFirst.donutProgress.setProgress(progress);
            mViewHolderFirst.donutProgress.startAnimatingArc();

            // The text is written 500 ms after the arc animation starts. The runnable reads the
            // NextLevelName field when it runs, not when it is posted, so a later bind of row 0
            // before it fires changes what it shows.
            mViewHolderFirst.tvCoinsEarned.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mViewHolderFirst.tvCoinsEarned.setText(String.valueOf(mCointEarned));

                    if (TextUtils.isEmpty(NextLevelName)) {
                        // An empty name means there is no next level, so the max-level message
                        // names diamond.
                        mViewHolderFirst.tvYouNeedTo.setText(String.format(context.getString(R.string.badgelist_youreachmaxlevel), context.getString(R.string.badgelist_diamondlevel)));
                    } else {
                        mViewHolderFirst.tvYouNeedTo.setText(String.format(context.getString(R.string.badgelist_youneedto), String.valueOf(mYouNeedtoEarn), NextLevelName));
                    }

                }
            }, 500);

        } else {
            MyViewHolder mViewHolder;
            if (view == null) {

                view = inflater.inflate(R.layout.row_badge_list_item, arg2, false);

                mViewHolder = new MyViewHolder(view);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) view.getTag();
            }
            // object item based on the position
            BadgeRecordModel currentListData = getItem(position);

            // Only rows after 0 read their model; the first entry in the list is never displayed,
            // because row 0 shows the coin summary instead.
            String badgeName = currentListData.getBadges();

            mViewHolder.tvPointsToAchieve.setText(String.format(context.getString(R.string.badgelist_pointstoachieve), String.valueOf(currentListData.getPointsToAchieve())));

            if (!TextUtils.isEmpty(badgeName)) {
                // Names match one of six known levels case-insensitively; any other non-empty name
                // is shown as-is with no icon.
                if (badgeName.equalsIgnoreCase("Bronze")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_bronze);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_bronzelevel));
                } else if (badgeName.equalsIgnoreCase("Silver")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_silver);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_silverlevel));
                } else if (badgeName.equalsIgnoreCase("Gold")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_gold);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_goldlevel));
                } else if (badgeName.equalsIgnoreCase("Platinum")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_platinum);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_platinumlevel));
                } else if (badgeName.equalsIgnoreCase("Diamond")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_diamond);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_diamondlevel));
                } else if (badgeName.equalsIgnoreCase("Start")) {
                    mViewHolder.ivBadgesIcon.setImageResource(R.drawable.ic_start);
                    mViewHolder.tvBadgeName.setText(context.getString(R.string.badgelist_startlevel));
                } else {
                    mViewHolder.ivBadgesIcon.setImageDrawable(null);
                    mViewHolder.tvBadgeName.setText(badgeName);
                }
            }
        }
        return view;
    }


    /**
     * Holds the summary row's views, looked up once per inflated view and kept in its tag.
     * Typefaces and the fixed start label are applied here because they do not change between
     * binds.
     */
    private class ViewHolderFirst {

        DonutProgress donutProgress = null;
        TextView tvCoinsEaredText, tvCoinsEarned, tvYouNeedTo, tvStart, tvSecond;

        public ViewHolderFirst(View item) {

            donutProgress = (DonutProgress) item.findViewById(R.id.donut_progress);

            tvCoinsEaredText = (TextView) item.findViewById(R.id.tvCoinsEaredText);
            tvCoinsEaredText.setTypeface(medium);

            tvCoinsEarned = (TextView) item.findViewById(R.id.tvCoinsEarned);
            tvCoinsEarned.setTypeface(medium);

            tvYouNeedTo = (TextView) item.findViewById(R.id.tvYouNeedTo);
            tvYouNeedTo.setTypeface(regular);

            tvStart = (TextView) item.findViewById(R.id.tvStart);
            tvStart.setTypeface(medium);

            tvSecond = (TextView) item.findViewById(R.id.tvSecond);
            tvSecond.setTypeface(medium);
            tvSecond.setText(context.getString(R.string.badgelist_startlevel).toUpperCase());
        }

    }

    /**
     * Holds a badge row's views and sets their typefaces; the icon is left for getView to fill.
     */
    private class MyViewHolder {


        TextView tvBadgeName, tvPointsToAchieve;
        ImageView ivBadgesIcon;

        public MyViewHolder(View item) {

            tvBadgeName = (TextView) item.findViewById(R.id.tvBadgesName);
            tvBadgeName.setTypeface(medium);

            tvPointsToAchieve = (TextView) item.findViewById(R.id.tvPointsToAchieve);
            tvPointsToAchieve.setTypeface(medium);

            ivBadgesIcon = (ImageView) item.findViewById(R.id.ivBadgesIcon);
        }
    }
}
