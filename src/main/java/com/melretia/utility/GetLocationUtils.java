/*
 * Tracks the device position through the network location provider for one Activity, optionally
 * hosted by a Fragment. initLocation checks runtime permissions and whether the provider is on,
 * seeds latitude and longitude from the last known fix or from values saved in private
 * SharedPreferences, then registers MyLocationListener for updates. Each new fix is stored in the
 * fields and in the preferences, and is passed on to an optional LocationListenerUtils callback.
 * The host calls onCreate to start, forwards onActivityResult and onRequestPermissionsResult so
 * that returning from settings or permission prompts retries initLocation, and calls onDestroy to
 * unregister. Static helpers compute distances, reverse-geocode an address and open a directions
 * view.
 */
package com.melretia.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.geocoder.MapGeocoderModel;
import com.melretia.geocoder.ResultModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GetLocationUtils {

    /**
     * Request codes 901, 902 and 900 below are kept distinct so that onActivityResult and
     * onRequestPermissionsResult can tell which prompt returned.
     */
    private static final int LOCATION_ENABLE_REQUESTCODE = 901;

    private static final int LOCATION_PERMISSION_ENABLE_REQUESTCODE = 902;

    public static final boolean LOCATION_TEST_ENABLE = false;

    public static final double TEST_LAT = 10.73774;

    public static final double TEST_LONG = 106.72958;

    private static final String TAG = GetLocationUtils.class.getName();

    public static final String SHAREDPREFERENCES = "LocationSharedpreferences";

    /**
     * Holds the last known coordinates as strings under KEY_LATITUDE and KEY_LONGITUDE, so a later
     * run can start from them when no cached fix exists.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Static, so it is shared by every instance; getDistanceInMeters also uses it as the provider
     * name of the Location objects it builds.
     */
    private static String provider = LocationManager.NETWORK_PROVIDER;

    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates; with a minimum distance
     * of 0 meters, every fix is delivered whether or not the device moved.
     */
    public static final long LOCATIONMANAGER_MINTIME = 100L;

    public static final float LOCATIONMANAGER_MINDISTANCE = 0.0F;

    private Activity activity = null;

    private Fragment fragment = null;

    private boolean mustLocationEnable = false;

    private boolean continueFetchlocation = false;

    private boolean locationalwaysenable = false;

    private LocationListenerUtils locationListenerUtils = null;

    private static final int MULTIPLE_PERMISSIONS_REQUESTCODE = 900;

    /**
     * Becomes true once the listener has received a fix; LocationUpdateRequest only restarts
     * tracking after that.
     */
    private boolean IsLocationChangedCalled = false;

    /**
     * A non-null manager marks setup as done: initLocation skips all of its setup while this is
     * set, so RemoveLocationManager must clear it before a retry can take effect.
     */
    private LocationManager locationManager = null;

    private LocationListener locationListener = null;

    public static final String KEY_LATITUDE = "sp_latitude";

    public static final String KEY_LONGITUDE = "sp_longitude";

    /**
     * 0.0 doubles as "no position yet" for isLocationAvailable, since these fields are only set
     * from real fixes or saved values.
     */
    private double latitude = 0.00d;

    private double longitude = 0.00d;

    /**
     * activity must be non-null because the preferences are read from it at once. fragment may be
     * null; when present, it issues the permission requests and the settings intents, so its
     * results must be forwarded. mustLocationEnable makes declining a dialog finish the activity,
     * continueFetchlocation keeps updates running after the first fix, and locationalwaysenable
     * restarts setup when the provider is switched off.
     */
    public GetLocationUtils(Activity activity, Fragment fragment, boolean mustLocationEnable, boolean continueFetchlocation, boolean locationalwaysenable) {
        this.activity = activity;
        this.fragment = fragment;
        this.mustLocationEnable = mustLocationEnable;
        this.continueFetchlocation = continueFetchlocation;
        this.locationalwaysenable = locationalwaysenable;
        mSharedPreferences_Private = activity.getSharedPreferences(SHAREDPREFERENCES, Context.MODE_PRIVATE);
        IsLocationChangedCalled = false;
    }

    /**
     * Set this before fixes arrive to receive them; without it, only the fields and the
     * preferences are updated.
     */
    public void setLocationListenerUtils(LocationListenerUtils locationListenerUtils) {
        this.locationListenerUtils = locationListenerUtils;
    }

    /**
     * Convert a coordinate to its string form.
     *
     * @param location Location
     *                 getLatitude or getLongitude
     * @return string value of getLatitude or getLongitude
     */
    public static final String ConvertToSixDigitFormat(double location) {
        // No rounding is applied: String.valueOf gives Java's shortest round-trip form, for
        // example 10.5 gives "10.5" and 0.00001 gives "1.0E-5".
        return String.valueOf(location);
    }

    /**
     * First attempt: checks permissions, the provider and the cached fix, then registers for
     * updates.
     */
    public void onCreate() {
        initLocation();
    }

    /**
     * Does nothing until at least one fix has arrived, so an attempt that is still pending is left
     * alone. After a fix, for example when continueFetchlocation is false and the listener has
     * unregistered itself, it starts a fresh round.
     */
    public void LocationUpdateRequest() {
        if (IsLocationChangedCalled) {
            initLocation();
        }
    }

    private void initLocation() {
        // Unregisters any earlier listener and clears the manager, so that the null-manager guards
        // below let setup run again.
        RemoveLocationManager();

        // On M and newer, both fine and coarse location must be granted at runtime; otherwise only
        // the missing ones are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED && ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED) {
                if (locationManager == null) {

                    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

                    MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);


                    // With the provider off, no updates are requested and the user is asked to
                    // enable location instead.
                    if (getLocationManager_Status()) {
                        // Seeds the coordinates from the cached fix so callers have a value before
                        // the first update arrives; the value is also saved for later runs.
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            MyBugfender.Log.d(TAG, "getLastKnownLocation Latitude => " + location.getLatitude()
                                + " LastKnown Longitude => " + location.getLongitude());
                            setLatitude(location.getLatitude());
                            setLongitude(location.getLongitude());

                            SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();

                            mEditor.putString(GetLocationUtils.KEY_LATITUDE, String.valueOf(location.getLatitude()));
                            mEditor.putString(GetLocationUtils.KEY_LONGITUDE, String.valueOf(location.getLongitude()));

                            // commit writes synchronously, so the saved values are in place before
                            // updates are registered.
                            mEditor.commit();
                        } else {
                            // No cached fix: reuse the coordinates saved by an earlier run. If
                            // either key is missing, the fields keep their current values, 0.0 at
                            // first.
                            String Latitude = mSharedPreferences_Private.getString(KEY_LATITUDE, "");
                            String Longitude = mSharedPreferences_Private.getString(KEY_LONGITUDE, "");
                            if (!TextUtils.isEmpty(Latitude) && !TextUtils.isEmpty(Longitude)) {
                                setLatitude(Double.parseDouble(Latitude));
                                setLongitude(Double.parseDouble(Longitude));
                            }
                        }

                        AddLocationManager();
                    } else {
                        // Clearing both references lets the next initLocation, for example from
                        // onActivityResult after the settings screen, run the full setup again.
                        locationListener = null;
                        locationManager = null;
                        showLocationDialog();
                    }
                }
            } else {
                // Collects only the permissions not yet granted, e.g. only COARSE when FINE is
                // already granted.
                List<String> listPermissionsNeeded = new ArrayList<String>();

                if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                if (!listPermissionsNeeded.isEmpty()) {
                    if (fragment != null) {
                        // Requesting through the fragment routes the answer to the fragment's
                        // onRequestPermissionsResult, which must pass it to this object.
                        fragment.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                    } else {
                        ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_REQUESTCODE);
                    }
                }
            }
        } else if (locationManager == null) {
            // Below M, permissions are granted at install time, so the same setup runs without a
            // runtime check.
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            MyBugfender.Log.d(TAG, "LocationModel Provider => " + provider);

            if (getLocationManager_Status()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    MyBugfender.Log.d(TAG, "getLastKnownLocation Latitude => " + location.getLatitude()
                        + " LastKnown Longitude => " + location.getLongitude());
                    setLatitude(location.getLatitude());
                    setLongitude(location.getLongitude());

                    SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();

                    mEditor.putString(GetLocationUtils.KEY_LATITUDE, String.valueOf(location.getLatitude()));
                    mEditor.putString(GetLocationUtils.KEY_LONGITUDE, String.valueOf(location.getLongitude()));

                    mEditor.commit();

                } else {
                    String Latitude = mSharedPreferences_Private.getString(KEY_LATITUDE, "");
                    String Longitude = mSharedPreferences_Private.getString(KEY_LONGITUDE, "");
                    if (!TextUtils.isEmpty(Latitude) && !TextUtils.isEmpty(Longitude)) {
                        setLatitude(Double.parseDouble(Latitude));
                        setLongitude(Double.parseDouble(Longitude));
                    }
                }

                AddLocationManager();
            } else {
                locationListener = null;
                locationManager = null;
                showLocationDialog();
            }
        }

    }

    /**
     * Asks the user to turn location on. OK opens the system location settings with
     * LOCATION_ENABLE_REQUESTCODE, so onActivityResult retries initLocation on return. NO, or a
     * back-press cancel, finishes the activity only when mustLocationEnable is set.
     */
    private void showLocationDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.location_title));
            builder.setMessage(activity.getString(R.string.location_message));
            builder.setPositiveButton(activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, LOCATION_ENABLE_REQUESTCODE);
                        } else {
                            activity.startActivityForResult(intent, LOCATION_ENABLE_REQUESTCODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        dialog.dismiss();
                        // The isFinishing check avoids calling finish again on an activity that is
                        // already closing.
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Dialog alertDialog = builder.create();
            // Back cancels the dialog and reaches the cancel listener, but a tap outside does not,
            // so the user must pick a button or press back.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resultCode is ignored for both codes; initLocation itself re-checks the provider and the
     * permissions and decides whether to register, prompt again or show the dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyBugfender.Log.d(TAG, "GetLocationUtils onActivityResult requestCode => " + requestCode);
        if (requestCode == LOCATION_ENABLE_REQUESTCODE) {
            initLocation();
        } else if (requestCode == LOCATION_PERMISSION_ENABLE_REQUESTCODE) {
            initLocation();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the request issued by initLocation, and only with a non-empty result array.
        if (requestCode == MULTIPLE_PERMISSIONS_REQUESTCODE && grantResults != null && grantResults.length > 0) {
            boolean permission_granted = false;
            // The first denial of fine or coarse location stops the scan and shows the
            // app-settings dialog. E.g. [FINE, COARSE] with [GRANTED, DENIED] sets true and then
            // false, so tracking does not restart; with both granted it ends true and initLocation
            // runs.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_DENIED");
                        askAppDetailsPermission();
                        permission_granted = false;
                        break;
                    } else {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_FINE_LOCATION PERMISSION_GRANTED");
                        permission_granted = true;
                    }
                } else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_DENIED");
                        askAppDetailsPermission();
                        permission_granted = false;
                        break;
                    } else {
                        MyBugfender.Log.d(TAG, "GetLocationUtils ACCESS_COARSE_LOCATION PERMISSION_GRANTED");
                        permission_granted = true;
                    }
                }
            }

            if (permission_granted) {
                initLocation();
            }
        }
    }

    /**
     * Explains why the permissions are needed and, on OK, opens this app's system details page,
     * where they can be granted. The return comes back as LOCATION_PERMISSION_ENABLE_REQUESTCODE;
     * if the page cannot be opened, a toast is shown instead.
     */
    private void askAppDetailsPermission() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.permissions_title));
            builder.setMessage(activity.getString(R.string.permissions_message));
            builder.setPositiveButton(activity.getString(R.string.alert_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The package: URI points the details screen at this app rather than at a
                        // chooser.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // NO_HISTORY keeps the settings screen off the back stack and
                        // EXCLUDE_FROM_RECENTS hides it from the recents list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                        } else {
                            activity.startActivityForResult(intent, LOCATION_PERMISSION_ENABLE_REQUESTCODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.ShowToast(activity, activity.getString(R.string.location_services_enable_message), Toast.LENGTH_LONG, Gravity.TOP, activity.getResources().getDimension(R.dimen.yOffset));
                    }
                }
            });

            builder.setNegativeButton(activity.getString(R.string.alert_NO), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        // Same rule as the location dialog: declining closes the screen only when
                        // location is mandatory.
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                        if (activity != null && mustLocationEnable && !activity.isFinishing()) {
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the provider is enabled. It gives false whenever no manager has been
     * obtained, so it is only meaningful after initLocation has set the manager.
     */
    public boolean getLocationManager_Status() {
        if (locationManager != null) {
            return locationManager.isProviderEnabled(provider);
        } else {
            locationManager = null;
        }
        return false;
    }

    /**
     * Registers a fresh MyLocationListener for the provider. Without a Looper argument, callbacks
     * arrive on the calling thread's looper, so this runs on a thread that has one, such as the UI
     * thread that drives initLocation.
     */
    private void AddLocationManager() {
        if (locationManager != null) {
            locationListener = new MyLocationListener();
            // The platform requires a granted location permission before requesting updates;
            // either fine or coarse passes this check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                locationManager.requestLocationUpdates(provider, LOCATIONMANAGER_MINTIME, LOCATIONMANAGER_MINDISTANCE, locationListener);
            }
        } else {
            locationManager = null;
        }
    }

    /**
     * Unregisters the listener and drops both references. It does nothing when no listener is
     * registered, or on M and newer when both permissions have since been revoked; in that case
     * the references are kept and initLocation's null-manager guard skips setup.
     */
    private void RemoveLocationManager() {
        if (locationListener != null && locationManager != null &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
            locationManager = null;
        }
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Text forms of the stored coordinates, built without rounding by ConvertToSixDigitFormat.
     */
    public String getLatitudeText() {
        return ConvertToSixDigitFormat(getLatitude());
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLongitudeText() {
        return ConvertToSixDigitFormat(getLongitude());
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isLocationAvailable() {
        boolean bResult = true;


        // A coordinate of exactly 0.0 counts as missing, so a position lying exactly on the
        // equator or the prime meridian is also reported as unavailable.
        if (getLatitude() == 0.00d || getLongitude() == 0.00d) {
            bResult = false;
        }


        return bResult;
    }


    /**
     * Call from the host's onDestroy so the location manager stops delivering fixes to this
     * listener.
     */
    public void onDestroy() {
        RemoveLocationManager();
    }

    /**
     * Builds two Location objects from the coordinates and measures between them; returns 0 if
     * anything throws. Being static synchronized, it shares the class lock with
     * getCompleteAddressString and MapDirection, so a slow address lookup delays it.
     */
    public static final synchronized float getDistanceInMeters(double start_latitude, double start_longitude, double to_latitude, double to_longitude) {

        float distance = 0.00f;

        try {

            Location sl = new Location(provider);
            sl.setLatitude(start_latitude);
            sl.setLongitude(start_longitude);

            Location el = new Location(provider);
            el.setLatitude(to_latitude);
            el.setLongitude(to_longitude);

            /**
             * distanceTo(Location dest) :
             * Returns the approximate distance in meters between this
             * location and the given location. Distance is defined using
             * the WGS84 ellipsoid. Parameters: dest the destination location
             *
             */
            distance = sl.distanceTo(el);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return distance;

    }

    public static final synchronized String getCompleteAddressString(Context context, double LATITUDE, double LONGITUDE) {
        // Stays "" when both lookups fail, which is also how the web fallback below is triggered.
        String strAdd = "";

        // Create Address Using Latitude Longtude.
        try {
            // The platform Geocoder is tried first, with English output and at most one address;
            // getFromLocation blocks while it resolves.
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                if (addresses.size() > 0) {
                    Address returnedAddress = addresses.get(0);
                    if (returnedAddress != null) {
                        StringBuilder strReturnedAddress = new StringBuilder("");
                        // getMaxAddressLineIndex is -1 for an address with no lines, so the loop
                        // is skipped and the fallback runs. The last line gets no trailing
                        // newline, e.g. two lines give "A\nB".
                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                            if (i == returnedAddress.getMaxAddressLineIndex()) {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i));
                            } else {
                                strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                            }
                        }

                        strAdd = strReturnedAddress.toString();
                        MyBugfender.Log.d(TAG, "" + strReturnedAddress.toString());
                    }

                }
            } else {
                MyBugfender.Log.d(TAG, "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyBugfender.Log.d(TAG, "Canont get Address!");
        }


        try {
            // Fall back to the web geocoding service when the platform geocoder gave nothing.
            if (TextUtils.isEmpty(strAdd)) {
                // %s formats each double with Double.toString, e.g. 10.5 becomes "10.5", so the
                // query text does not depend on the device locale.
                String response = new CommonUtils().OKHTTP_GetConnection(String.format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s", LATITUDE, LONGITUDE));
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        // The parsed object is turned back into text so that Gson can map it onto
                        // MapGeocoderModel.
                        String jsonResponse = jsonObject.toString();
                        Gson gson = new Gson();
                        MapGeocoderModel mapGeocoderModel = gson.fromJson(jsonResponse, MapGeocoderModel.class);

                        // Only a case-insensitive "OK" status with at least one result is used;
                        // the first result's formatted address wins.
                        if (mapGeocoderModel != null && !TextUtils.isEmpty(mapGeocoderModel.getStatus())
                            && mapGeocoderModel.getStatus().equalsIgnoreCase("OK") && mapGeocoderModel.getResults() != null && mapGeocoderModel.getResults().size() > 0) {
                            ResultModel resultModel = mapGeocoderModel.getResults().get(0);
                            if (resultModel != null && !TextUtils.isEmpty(resultModel.getFormattedAddress())) {
                                strAdd = resultModel.getFormattedAddress();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * Opens a directions URL from the start point to the destination with ACTION_VIEW, letting
     * whichever app handles it show the route; any exception while starting it is caught and only
     * printed.
     */
    public static final synchronized void MapDirection(Context context, double s_latitude, double s_longitude, double d_latitude, double d_longitude) {
        try {
            String Query = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", s_latitude, s_longitude, d_latitude, d_longitude);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Query));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives fixes for the registered provider. Each fix updates the fields and the preferences,
     * notifies the callback and sets IsLocationChangedCalled.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                MyBugfender.Log.d(TAG, "onLocationChanged Latitude => " + location.getLatitude() + "  Longitude => " + location.getLongitude());

                setLatitude(location.getLatitude());
                setLongitude(location.getLongitude());

                SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();

                mEditor.putString(GetLocationUtils.KEY_LATITUDE, String.valueOf(location.getLatitude()));
                mEditor.putString(GetLocationUtils.KEY_LONGITUDE, String.valueOf(location.getLongitude()));

                mEditor.commit();


                if (locationListenerUtils != null) {
                    locationListenerUtils.onLocationChanged(location);
                }
                // Set after the callback, so LocationUpdateRequest can restart tracking from now
                // on.
                IsLocationChangedCalled = true;

                // In single-fix mode the listener unregisters itself after the first fix;
                // LocationUpdateRequest starts another round.
                if (!continueFetchlocation) {
                    RemoveLocationManager();
                }
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
            MyBugfender.Log.d(TAG, "onProviderDisabled => " + provider);
            if (locationListenerUtils != null) {
                locationListenerUtils.onProviderDisabled(provider);
            }

            // The restart makes initLocation find the provider disabled, so it shows the
            // enable-location dialog again.
            if (locationalwaysenable) {
                RemoveLocationManager();
                initLocation();
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
            MyBugfender.Log.d(TAG, "onProviderEnabled => " + provider);
            if (locationListenerUtils != null) {
                locationListenerUtils.onProviderEnabled(provider);
            }
        }

        /**
         * Status changes are ignored and not forwarded to the callback.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Callback for host screens; its methods run on the same thread as MyLocationListener,
     * directly after the fields and the preferences have been updated.
     */
    public interface LocationListenerUtils {
        void onLocationChanged(Location location);

        void onProviderDisabled(String provider);

        void onProviderEnabled(String provider);
    }
}
