package com.melretia.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;

import com.melretia.ble.BLEService;
import com.melretia.model.LocationModel;

import java.util.HashSet;
import java.util.Set;

/**
 * The application. It starts BLEService when the home screen opens (the service stops itself for
 * anyone but an employee), and follows the activities so BLEService knows what is on screen before
 * it prompts for feedback.
 */
public class CocoColaApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = CocoColaApp.class.getName();

    // Activities started and not yet stopped; the app is in the foreground while there is one.
    private int startedActivities = 0;
    private boolean activityFeedbackInForeground = false;
    // Set by BLEService just before it opens BeaConActivity, cleared by BeaConActivity when it
    // closes.
    private boolean activityBeaConActivityInForeground = false;
    // Location ids of the BeaConActivity screens that are open.
    private final Set<Integer> beaconLocationIds = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        registerActivityLifecycleCallbacks(this);
    }

    public boolean isActivityInForeground() {
        return startedActivities > 0;
    }

    public boolean isActivityFeedbackInForeground() {
        return activityFeedbackInForeground;
    }

    public boolean isActivityBeaConActivityInForeground() {
        return activityBeaConActivityInForeground;
    }

    public void setActivityBeaConActivityInForeground(boolean activityBeaConActivityInForeground) {
        this.activityBeaConActivityInForeground = activityBeaConActivityInForeground;
    }

    /** True while a BeaConActivity for this location is open. */
    public boolean getBeaconActivityState(int locationId) {
        return beaconLocationIds.contains(locationId);
    }

    private Integer getBeaconLocationId(Activity activity) {
        LocationModel locationModel = (LocationModel) activity.getIntent().getSerializableExtra(BeaConActivity.KEY_LOCATIONMODEL);
        return locationModel != null ? locationModel.getLocationId() : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The home screen opens with every start and every login.
        if (activity instanceof HomeActivity) {
            startService(new Intent(this, BLEService.class));
        }
        if (activity instanceof BeaConActivity) {
            beaconLocationIds.add(getBeaconLocationId(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof FeedbackActivity) {
            activityFeedbackInForeground = true;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof FeedbackActivity) {
            activityFeedbackInForeground = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof BeaConActivity) {
            beaconLocationIds.remove(getBeaconLocationId(activity));
        }
    }
}
