/*
 * Reads the badge reply from the launching Intent, puts a type-0 header record in front of its
 * records, and hands that list, the two point counts and the retailer flag to
 * UserBadgeRecordListAdapter. A missing extra closes the screen at once, and missing counts are
 * shown as zero.
 */
package com.melretia.activity;

import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.melretia.adapter.UserBadgeRecordListAdapter;
import com.melretia.model.BadgeRecordModel;
import com.melretia.model.UserBadgeListModel;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.GsonParserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's coins against the badge levels, and the badge levels, from the user/badgeList
 * reply that HomeActivity passes as key_badgelist.
 */
public class BadgeListActivity extends AppCompatActivity {

    private static final String TAG = BadgeListActivity.class.getName();

    private static final String KEY_BADGELIST = "key_badgelist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        setContentView(R.layout.activity_badge_list);

        UserBadgeListModel userBadgeListModel = (UserBadgeListModel) getIntent().getSerializableExtra(KEY_BADGELIST);
        // Without the extra there is nothing to show, so the activity finishes before any view is
        // looked up.
        if (userBadgeListModel == null) {
            finish();
            return;
        }

        UserLoginModel userLoginModel = GsonParserUtils.getUserLoginModel(this);
        // Each null check keeps the Boolean from being unboxed while null, so no saved login or no
        // flag counts as not a retailer.
        boolean isRetailer = userLoginModel != null && userLoginModel.getIsRetailer() != null && userLoginModel.getIsRetailer();

        // The adapter shows position 0 as the coin-progress header, so a header entry goes first.
        List<BadgeRecordModel> recordList = new ArrayList<>();
        BadgeRecordModel header = new BadgeRecordModel();
        header.setType(0);
        recordList.add(header);
        // A null records list leaves only the header, so the coin progress still shows.
        if (userBadgeListModel.getRecords() != null) {
            recordList.addAll(userBadgeListModel.getRecords());
        }

        ListView lv_badgelist = (ListView) findViewById(R.id.lv_badgelist);
        // Each ternary unboxes to int, so a null count becomes 0 instead of throwing.
        lv_badgelist.setAdapter(new UserBadgeRecordListAdapter(this, recordList,
                userBadgeListModel.getTotalPoints() != null ? userBadgeListModel.getTotalPoints() : 0,
                userBadgeListModel.getPointsToNextAchievementLevel() != null ? userBadgeListModel.getPointsToNextAchievementLevel() : 0,
                isRetailer));
    }
}
