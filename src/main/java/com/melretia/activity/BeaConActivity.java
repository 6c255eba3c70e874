/*
 * Reads the outlet from the KEY_LOCATIONMODEL extra, shows its name and a greeting built from the
 * stored first name, and waits for one of two buttons. Either button closes the screen. Only the
 * feedback button first opens FeedbackActivity for that outlet, marked as coming from a beacon. On
 * destroy it clears the app's flag for this screen.
 */
package com.melretia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melretia.model.LocationModel;
import com.prinerex.FontUtils;

/**
 * Opened by BLEService while the app is in the foreground, when the tag of an outlet with
 * feedback available is seen. It offers that outlet's feedback; the notification BLEService posts
 * in the background opens the same FeedbackActivity.
 */
public class BeaConActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BeaConActivity.class.getName();

    /**
     * CocoColaApp reads this same key to learn which outlets have a screen open, so the extra must
     * hold a LocationModel.
     */
    public static final String KEY_LOCATIONMODEL = "key_locationmodel";

    private LocationModel locationModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        setContentView(R.layout.activity_beacon);

        locationModel = (LocationModel) getIntent().getSerializableExtra(KEY_LOCATIONMODEL);
        // With no outlet there is nothing to show, so the screen finishes before any view is set
        // up.
        if (locationModel == null) {
            finish();
            return;
        }

        Typeface medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        Typeface regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", MODE_PRIVATE);

        TextView txt_beacon_location = (TextView) findViewById(R.id.txt_beacon_location);
        txt_beacon_location.setTypeface(medium);
        txt_beacon_location.setText(locationModel.getLocationName());

        TextView txt_beacon_message = (TextView) findViewById(R.id.txt_beacon_message);
        txt_beacon_message.setTypeface(regular);
        // beacon_message takes two arguments, the first name and then the outlet name. A missing
        // stored name gives an empty string, so the format still works.
        txt_beacon_message.setText(String.format(getString(R.string.beacon_message),
                mSharedPreferences_Private.getString("sp_firstname", ""), locationModel.getLocationName()));

        TextView txt_beacon_feedback = (TextView) findViewById(R.id.txt_beacon_feedback);
        txt_beacon_feedback.setTypeface(medium);
        txt_beacon_feedback.setOnClickListener(this);

        TextView txt_beacon_notnow = (TextView) findViewById(R.id.txt_beacon_notnow);
        txt_beacon_notnow.setTypeface(medium);
        txt_beacon_notnow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the feedback button opens FeedbackActivity. The "not now" button skips this block
        // and just closes the screen.
        if (v.getId() == R.id.txt_beacon_feedback) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra(FeedbackActivity.KEY_BEACON, true);
            intent.putExtra(FeedbackActivity.KEY_LOCATIONMODEL, locationModel);
            startActivity(intent);
        }
        // Both buttons end here, so the prompt never stays open after a choice.
        finish();
    }

    @Override
    protected void onDestroy() {
        MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
        // BLEService set this before opening the screen; clearing it lets the next tag prompt.
        ((CocoColaApp) getApplication()).setActivityBeaConActivityInForeground(false);
        super.onDestroy();
    }
}
