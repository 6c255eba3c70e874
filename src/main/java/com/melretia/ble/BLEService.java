/*
 * Runs a repeating Bluetooth LE scan while LogoutUtils.isEmployee holds. A main-thread Handler
 * drives the scan in 5-second cycles, and each cycle stops the scan, compares the devices seen in
 * it with those of the last cycle, then restarts it. A newly seen device whose MAC starts with
 * START_ADREESS_WITH and whose name yields a tag id triggers an info/location POST, with at most
 * one AsyncTask per MAC kept in a static map. A successful reply with exactly one feedback-ready
 * location either opens BeaConActivity or posts a notification to FeedbackActivity. Per-MAC and
 * per-location timestamps in shared preferences hold repeats to once per 24 hours while
 * sp_onceinaday is true.
 */
package com.melretia.ble;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.melretia.activity.BeaConActivity;
import com.melretia.activity.CocoColaApp;
import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationListModel;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.webservice.InfoLocation;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Started service with no binding, so clients talk to it only through start intents. Scanner,
 * handler, adapter and in-flight task state are static, so they are shared by every instance in
 * the process and survive from one instance to the next until onDestroy clears them.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BLEService extends Service {
    private final static String TAG = BLEService.class.getName();

    // filter as per your beacon mac address
    private final static String START_ADREESS_WITH = "1C:CA:E3";

    /**
     * Set in onCreate and read from the background thread in
     * AsyncTask_InfoLocation.doInBackground. The other methods use local copies of the same
     * preferences file instead.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Length of one scan cycle in milliseconds, and the delay between runs of
     * performRepeatingTask.
     */
    private static final long SCAN_PERIOD = 5000;
    private static BluetoothLeScanner mLEScanner;
    private static List<ScanFilter> filters;
    private static ScanSettings settings;

    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Non-null only while a scan loop is running. InitBLE uses it as a guard so only one loop
     * starts, and the repeating Runnable stops reposting once onDestoryBLE sets it to null.
     */
    private static Handler mHandler;

    /**
     * Devices reported during the current 5-second cycle, at most one entry per address. It is
     * cleared at the end of each cycle.
     */
    private ArrayList<BluetoothDeviceModel> currentlyDiscoveredBluetoothDevices;
    /**
     * Devices that were present at the end of the last cycle. Lost and new devices are worked out
     * against this list.
     */
    private ArrayList<BluetoothDeviceModel> previouslyDiscoveredBluetoothDevices;

    /**
     * Holds the callback most recently passed to startScan, because stopScan must receive that
     * same instance.
     */
    private static GetScanCallback getScanCallback = null;

    /**
     * Maps a device MAC to its running info/location task. A null value, or a missing key, means
     * no request is in flight for that MAC, so a new one may start.
     */
    private static HashMap<String, AsyncTask_InfoLocation> asyncTask_InfoLocation_HashMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        MyBugfender.Log.d(TAG, "onCreate " + BLEService.this.getClass().getSimpleName());

        // Initiate the preference object
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", android.content.Context.MODE_PRIVATE);

        // Each early return below calls stopSelf and leaves both device lists and the adapter
        // unset. onStartCommand then does nothing more, because mBluetoothAdapter stays null
        // unless an earlier instance set it.
        try {


            // Use this check to determine whether Bluetooth LE is supported on the device.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                MyBugfender.Log.d(TAG, "BLE Not Supported => " + BLEService.this.getClass().getSimpleName());
                stopSelf();
                return;
            }

            // Initiate the preference object
            SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", android.content.Context.MODE_PRIVATE);

            // Only employees are scanned for. For anyone else the service stops before any
            // Bluetooth state is touched.
            if (!LogoutUtils.isEmployee(mSharedPreferences_Private)) {
                stopSelf();
                return;
            }

            previouslyDiscoveredBluetoothDevices = new ArrayList<BluetoothDeviceModel>();
            currentlyDiscoveredBluetoothDevices = new ArrayList<BluetoothDeviceModel>();

            // Initializes a Bluetooth adapter.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on every start request. It re-checks the employee status, then starts the scan loop if
     * Bluetooth is on or can be turned on directly. Returning START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyBugfender.Log.d(TAG, "onStartCommand " + BLEService.this.getClass().getSimpleName());

        try {
            // Initiate the preference object
            SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

            if (!LogoutUtils.isEmployee(mSharedPreferences_Private)) {
                stopSelf();
                return START_NOT_STICKY;
            }

            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    //Bluetooth is enabled, do something
                    InitBLE();

                } else {
                    // enable() turns the adapter on without asking the user and returns false when
                    // it cannot. Only then is the system enable dialog launched, and in that case
                    // no scan starts on this call.
                    if (mBluetoothAdapter.enable()) {
                        InitBLE();
                    } else {
                        //Bluetooth is not enabled
                        // Bluetooth is not enabled. Request to turn it ON, thought the seetings.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                    /** WE SET THIS THINGS BECAUSE WE ARE USING SERVICE NOT A ACTIVITY*/
                        enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(enableBtIntent);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    /**
     * Stops the scan loop, then cancels every in-flight request. A cancelled AsyncTask never
     * reaches onPostExecute, so its map entry would otherwise keep blocking new requests for that
     * MAC.
     */
    @Override
    public void onDestroy() {
        MyBugfender.Log.d(TAG, "onDestroy" + BLEService.this.getClass().getSimpleName());

        try {
            onDestoryBLE();

            if (asyncTask_InfoLocation_HashMap != null) {
                for (Map.Entry<String, AsyncTask_InfoLocation> e : asyncTask_InfoLocation_HashMap.entrySet()) {
                    String key = e.getKey();
                    AsyncTask_InfoLocation value = e.getValue();

                    // AsyncTask_InfoLocation
                    StopAsyncTask_InfoLocation(value);
                    // Replacing the value of a key that already exists does not structurally
                    // change the HashMap, so this put does not break the ongoing entrySet
                    // iteration.
                    asyncTask_InfoLocation_HashMap.put(key, null);

                    MyBugfender.Log.d(TAG, "onDestroy StopAsyncTask_InfoLocation => " + key);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when a live, uncancelled task was cancelled. It returns false for a null
     * task or for one that was already cancelled.
     */
    private synchronized boolean StopAsyncTask_InfoLocation(AsyncTask_InfoLocation asyncTask_InfoLocation) {
        boolean Flag = true;
        if (asyncTask_InfoLocation != null) {
            if (!asyncTask_InfoLocation.isCancelled()) {
                asyncTask_InfoLocation.cancel(true);
            } else {
                Flag = false;
            }
        } else {
            Flag = false;
        }
        return Flag;
    }

    /**
     * Starts the scan and schedules the cycle. The first call to performRepeatingTask comes
     * SCAN_PERIOD after this, and the Runnable reposts itself every SCAN_PERIOD while mHandler is
     * non-null.
     */
    private synchronized void InitBLE() {
        try {
            // A loop is already running, so a second start request must not schedule a second
            // Runnable.
            if (mHandler != null) return;
            // The Handler binds to the calling thread's Looper. Here that is the main thread,
            // because onStartCommand runs there.
            mHandler = new Handler();

            // Start to scan
            startBLEScan();

            if (mHandler != null) {
                // Tell the mHandler to call the method
                // performRepeatingTask() repeatedly with a SCAN_PERIOD interval
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable stays queued after onDestoryBLE, so this null check is what
                        // ends the loop. When the check fails, the Runnable neither runs the cycle
                        // nor posts itself again.
                        if (mHandler != null) {
                            performRepeatingTask();
                            mHandler.postDelayed(this, SCAN_PERIOD);
                        }
                    }
                }, SCAN_PERIOD);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling mHandler first ends the periodic Runnable at its next tick. Stopping the scan then
     * halts callbacks right away.
     */
    private synchronized void onDestoryBLE() {
        try {
            mHandler = null;

            // Stop to scan
            stopBLEScan();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the legacy adapter callback below Lollipop and BluetoothLeScanner from Lollipop on. On
     * Marshmallow and later it returns without scanning only when both location permissions are
     * missing. Any one of them is enough to continue.
     */
    private synchronized void startBLEScan() {
        try {
            {
                if (mBluetoothAdapter != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (mLeScanCallback != null) {
                            mBluetoothAdapter.startLeScan(mLeScanCallback);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                MyBugfender.Log.d(TAG, "Bluetooth ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION PERMISSION NOT GRANTED " + BLEService.this.getClass().getSimpleName());
                                return;
                            } else {
                                MyBugfender.Log.d(TAG, "Bluetooth ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION PERMISSION GRANTED " + BLEService.this.getClass().getSimpleName());
                            }
                        }

                        mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        // Low-latency mode gives the most scan results within the short 5-second
                        // window.
                        settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                        // An empty filter list means every advertising device is reported. The MAC
                        // prefix and name checks come later, in checkValidation.
                        filters = new ArrayList<ScanFilter>();

                        if (mLEScanner != null && settings != null && filters != null) {
                            // A fresh callback is made on every cycle and kept in getScanCallback,
                            // so stopBLEScan stops the one that was actually started.
                            getScanCallback = new GetScanCallback();
                            mLEScanner.startScan(filters, settings, getScanCallback);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void stopBLEScan() {
        try {
            // Stopping is skipped unless the adapter is fully on. If Bluetooth was turned off,
            // there is no running scan to stop.
            if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (mLeScanCallback != null) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                } else {
                    if (mLEScanner != null && getScanCallback != null) {
                        mLEScanner.stopScan(getScanCallback);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy scan callback used below Lollipop. It handles each address once per cycle, and when
     * the device reports no name it takes one from the raw advertisement record through
     * BleUtil.parseAdertisedData.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public synchronized void onLeScan(BluetoothDevice device, int rssi,
                                          byte[] scanRecord) {
            try {
                // The scanner reports the same device many times per cycle. Only its first report
                // in the cycle is turned into a model.
                if (!IsContains(device, currentlyDiscoveredBluetoothDevices)) {
                    BluetoothDeviceModel bluetoothDeviceModel = new BluetoothDeviceModel();
                    bluetoothDeviceModel.setBluetoothDevice(device);

                    String strBluetoothName = device.getName();
                    if (TextUtils.isEmpty(strBluetoothName)) {
                        BleAdvertisedData bleAdvertisedData = BleUtil.parseAdertisedData(scanRecord);
                        bluetoothDeviceModel.setBluetoothName(bleAdvertisedData.getName());
                    } else {
                        bluetoothDeviceModel.setBluetoothName(strBluetoothName);
                    }

                    MyBugfender.Log.d(TAG, "BluetoothName : " + bluetoothDeviceModel.getBluetoothName());

                    handleDiscoveredBluetoothDevice(bluetoothDeviceModel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Scan callback for Lollipop and later. It takes the name from the advertisement data when
     * the device reports none.
     */
    private class GetScanCallback extends ScanCallback {
        @Override
        public synchronized void onScanResult(int callbackType, ScanResult result) {
            try {
                MyBugfender.Log.d("callbackType", String.valueOf(callbackType));
                MyBugfender.Log.d("result", "" + result.toString());
                BluetoothDevice device = result.getDevice();

                if (!IsContains(device, currentlyDiscoveredBluetoothDevices)) {
                    BluetoothDeviceModel bluetoothDeviceModel = new BluetoothDeviceModel();
                    bluetoothDeviceModel.setBluetoothDevice(device);

                    String strBluetoothName = device.getName();
                    if (TextUtils.isEmpty(strBluetoothName)) {
                        bluetoothDeviceModel.setBluetoothName(result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null);
                    } else {
                        bluetoothDeviceModel.setBluetoothName(strBluetoothName);
                    }

                    MyBugfender.Log.d(TAG, "BluetoothName : " + bluetoothDeviceModel.getBluetoothName());

                    handleDiscoveredBluetoothDevice(bluetoothDeviceModel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFailed(int errorCode) {

        }
    }

    /**
     * Called when a device appears in this cycle that was not present in the last one. It runs the
     * address, tag and rate checks that may lead to a server request.
     */
    private synchronized void notifyObserversOfNewBluetoothDevice(BluetoothDeviceModel bluetoothDeviceModel) {
        MyBugfender.Log.d(TAG, "New => " + bluetoothDeviceModel.getBluetoothDevice().getAddress());

        checkValidation(bluetoothDeviceModel);

        RefreshData();
    }

    /**
     * Example: address "1C:CA:E3:12:34:56" gives the prefix "1C:CA:E3", which matches. The name
     * then has to give a non-empty tag id before the request is queued.
     */
    private synchronized void checkValidation(BluetoothDeviceModel bluetoothDeviceModel) {
        if (bluetoothDeviceModel != null && bluetoothDeviceModel.getBluetoothDevice() != null) {


            final String MacAddress = bluetoothDeviceModel.getBluetoothDevice().getAddress();
            // The length check keeps substring(0, 8) in range. Any address shorter than 10
            // characters is ignored.
            if (!TextUtils.isEmpty(MacAddress) && MacAddress.length() > 9) {
                String strAddressPreText = MacAddress.substring(0, START_ADREESS_WITH.length());

                MyBugfender.Log.d(TAG, "strAddressPreText => " + strAddressPreText);

                if (START_ADREESS_WITH.equalsIgnoreCase(strAddressPreText)) {
                    final String TagId = getTagId(bluetoothDeviceModel.getBluetoothName());

                    if (!TextUtils.isEmpty(TagId)) {
                        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
                        // Employee status can change between scan cycles, so it is checked again
                        // before any request is queued.
                        if (LogoutUtils.isEmployee(mSharedPreferences_Private)) {

                            if (mHandler != null) {
                                // Posting defers the rate check and the request until after the
                                // scan callback returns. Both then run on the Handler's thread.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        if (getOnceInADay()) {
                                            // A MAC with no stored timestamp reads as 0. The
                                            // timestamp is written only when a reply had no single
                                            // matching location, or when feedback was shown.
                                            long HoursOld = getDateTimeWithMacAddress(MacAddress);
                                            long Hours = DateUtils.getHours(HoursOld, System.currentTimeMillis());

                                            MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Hours => " + Hours);

                                            // With sp_onceinaday on, a request for the MAC is sent
                                            // only when at least 24 hours have passed since its
                                            // stored timestamp. With it off, every new sighting
                                            // sends one.
                                            if (Hours >= 24) {
                                                MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Greater Then 24 Hours");
                                                callAsyncTask_InfoLocation(bluetoothDeviceModel, TagId);
                                            } else {
                                                MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Less Then 24 Hours");
                                            }
                                        } else {
                                            callAsyncTask_InfoLocation(bluetoothDeviceModel, TagId);
                                        }
                                    }
                                });
                            }


                        }

                    } else {
                        MyBugfender.Log.d(TAG, "TagId Not Found for Device => " + bluetoothDeviceModel.getBluetoothName());
                    }
                }
            }
        }
    }

    /**
     * Called for a device that was present in the last cycle but missing from this one. It only
     * logs and refreshes.
     */
    private synchronized void notifyObserversOfLostBluetoothDevice(BluetoothDeviceModel bluetoothDeviceModel) {
        MyBugfender.Log.d(TAG, "Lost => " + bluetoothDeviceModel.getBluetoothDevice().getAddress());

        RefreshData();
    }

    private synchronized void RefreshData() {
    }

    // These methods check the current states of bluetooth devices and add them to appropriate listsArrays
    // Handler to discovery Bluetooth Devices
    private synchronized void handleDiscoveredBluetoothDevice(BluetoothDeviceModel bluetoothDeviceModel) {
        currentlyDiscoveredBluetoothDevices.add(bluetoothDeviceModel);

        if (!IsContains(bluetoothDeviceModel.getBluetoothDevice(), previouslyDiscoveredBluetoothDevices)) {
            notifyObserversOfNewBluetoothDevice(bluetoothDeviceModel);
        }
    }

    /**
     * Starts a request for the MAC only when none is in flight and the network check passes.
     * Otherwise the sighting is dropped, and a later cycle can try again once the device has been
     * lost and seen again.
     */
    private synchronized void callAsyncTask_InfoLocation(BluetoothDeviceModel bluetoothDeviceModel, String TagId) {
        String MacAddress = bluetoothDeviceModel.getBluetoothDevice().getAddress();

        AsyncTask_InfoLocation asyncTask_InfoLocation = asyncTask_InfoLocation_HashMap.get(MacAddress);

        if (asyncTask_InfoLocation == null && CommonUtils.CheckNetworkNoMessage(this)) {
            // AsyncTask_InfoLocation
            asyncTask_InfoLocation = new AsyncTask_InfoLocation(bluetoothDeviceModel, TagId);

            asyncTask_InfoLocation_HashMap.put(MacAddress, asyncTask_InfoLocation);

            // Uses the thread pool executor so that requests for several beacons run in parallel
            // rather than one after another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asyncTask_InfoLocation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "InfoLocation");
            else
                asyncTask_InfoLocation.execute("InfoLocation");

            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation Start => " + MacAddress);
        } else {
            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation in Queue => " + MacAddress);
        }
    }

    /**
     * Matches devices by Bluetooth address only. The model objects in the list may be different
     * instances for the same device.
     */
    private synchronized boolean IsContains(BluetoothDevice oldBluetoothDevice, List<BluetoothDeviceModel> bluetoothDeviceListsArrayModel) {
        boolean isContain = false;
        for (BluetoothDeviceModel newBluetoothDeviceModel : bluetoothDeviceListsArrayModel) {
            if (oldBluetoothDevice.getAddress().equals(newBluetoothDeviceModel.getBluetoothDevice().getAddress())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Closes one scan cycle. It stops the scan, removes and reports devices missing from this
     * cycle, adds the newly seen ones to the previous list, clears the current list, and scans
     * again. If the user is no longer an employee, it stops the service and does not restart the
     * scan.
     */
    private synchronized void performRepeatingTask() {
        stopBLEScan();

        // Initiate the preference object
        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        if (!LogoutUtils.isEmployee(mSharedPreferences_Private)) {
            stopSelf();
        } else {
            // Lost devices are removed from a shallow copy, because removing from the list being
            // looped over would throw ConcurrentModificationException. The copy holds the same
            // objects, so remove finds them.
            ArrayList<BluetoothDeviceModel> tempArrayList = (ArrayList<BluetoothDeviceModel>) previouslyDiscoveredBluetoothDevices.clone();

            // Now we check who is lost
            for (BluetoothDeviceModel previousBluetoothDeviceModel : previouslyDiscoveredBluetoothDevices) {
                if (!IsContains(previousBluetoothDeviceModel.getBluetoothDevice(), currentlyDiscoveredBluetoothDevices)) {
                    tempArrayList.remove(previousBluetoothDeviceModel);
                    notifyObserversOfLostBluetoothDevice(previousBluetoothDeviceModel);
                }
            }

            // Example: last cycle held A and B and this one saw B and C. A is reported lost, and
            // the list becomes B then C. C was already reported as new when it was first seen in
            // this cycle.
            previouslyDiscoveredBluetoothDevices = (ArrayList<BluetoothDeviceModel>) tempArrayList.clone();

            // Now we Check who is new
            for (BluetoothDeviceModel currentlyBluetoothDeviceModel : currentlyDiscoveredBluetoothDevices) {
                if (!IsContains(currentlyBluetoothDeviceModel.getBluetoothDevice(), previouslyDiscoveredBluetoothDevices)) {
                    previouslyDiscoveredBluetoothDevices.add(currentlyBluetoothDeviceModel);
                }
            }

            // Clearing the list lets the next cycle re-detect every device, so a device that stays
            // in range is treated as new only once until it goes missing for a whole cycle.
            currentlyDiscoveredBluetoothDevices.clear();

            startBLEScan();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        MyBugfender.Log.d(TAG, "onBind " + BLEService.this.getClass().getSimpleName());
        return null;
    }

    /**
     * Sends one info/location POST for one beacon tag and acts on the reply. onPreExecute and
     * onPostExecute run on the main thread and doInBackground runs on a pool thread. The result is
     * either a LocationListModel or null.
     */
    private class AsyncTask_InfoLocation extends AsyncTask<String, String, Object> {
        private RequestBody formBody = null;
        private String jsonResponse = null;

        private String MacAddress = null;
        private String TagId = null;

        private BluetoothDeviceModel bluetoothDeviceModel = null;

        public AsyncTask_InfoLocation(BluetoothDeviceModel bluetoothDeviceModel, String TagId) {
            this.bluetoothDeviceModel = bluetoothDeviceModel;
            this.MacAddress = bluetoothDeviceModel.getBluetoothDevice().getAddress();
            this.TagId = TagId;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Initiate the preference object
            SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            formBody_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            formBody_Builder.add("IsByTagId", String.valueOf(1));
            formBody_Builder.add("OutletCode", String.valueOf(0));
            formBody_Builder.add("TagId", TagId);
            formBody = formBody_Builder.build();

            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation onPreExecute => " + MacAddress);
        }

        @Override
        protected Object doInBackground(String... params) {

            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation doInBackground => " + MacAddress);

            // Reads the class field set in onCreate to pick the URL prefix index, which defaults
            // to 0.
            String response = new CommonUtils().OKHTTP_PostConnection(InfoLocation.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "info/location"), formBody);

            if (!TextUtils.isEmpty(response)) {
                try {
                    // A no-permission reply is turned into a failed model with a fixed message, so
                    // onPostExecute logs it like any other failure.
                    if (WebConfig.NoPermission(response)) {
                        LocationListModel locationListModel = new LocationListModel();
                        locationListModel.setSuccess(false);
                        locationListModel.setMessage("Token not valid");
                        return locationListModel;
                    } else {
                        // Create JSON Object
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject != null) {
                            jsonResponse = jsonObject.toString();

                            Gson gson = new Gson();
                            LocationListModel locationListModel = gson.fromJson(jsonResponse, LocationListModel.class);

                            return locationListModel;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            MyBugfender.Log.d(TAG, "AsyncTask_InfoLocation onPostExecute => " + MacAddress);

            if (result != null) {
                try {
                    if (result instanceof LocationListModel) {
                        LocationListModel locationListModel = (LocationListModel) result;

                        if (locationListModel.getSuccess()) {

                            if (locationListModel != null) {
                                if (locationListModel.getLocations() != null) {
                                    // Only a reply with exactly one location is acted on. Zero,
                                    // several, or a null list instead records the MAC timestamp,
                                    // which, while sp_onceinaday is on, holds off a new request
                                    // for that MAC for 24 hours.
                                    if (locationListModel.getLocations().size() == 1) {

                                        for (int i = 0; i < locationListModel.getLocations().size(); i++) {
                                            LocationModel locationModel = locationListModel.getLocations().get(i);

                                            // Feedback is offered only when the location allows it
                                            // and gives no FeedbackAvailableFrom value.
                                            if (locationModel != null &&
                                                    locationModel.getIsFeedbackAvailable() &&
                                                    TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {

                                                // Check For 24 hour Feedback Notification
                                                if (getOnceInADay()) {
                                                    // This second 24-hour gate is per location, so
                                                    // different beacons at the same location share one
                                                    // limit.
                                                    long HoursOld = getDateTimeWithLocationId(locationModel.getLocationId());
                                                    long Hours = DateUtils.getHours(HoursOld, System.currentTimeMillis());

                                                    if (Hours >= 24) {
                                                        MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Greater Then 24 Hours");

                                                        FeedbackOpen(locationModel,MacAddress,((CocoColaApp)getApplicationContext()).isActivityInForeground());
                                                    } else {
                                                        MyBugfender.Log.d(TAG, MacAddress + " => ONCE_IN_A_DAY_TIME_STAMP Time Less Then 24 Hours");
                                                    }
                                                } else {
                                                    FeedbackOpen(locationModel,MacAddress,((CocoColaApp)getApplicationContext()).isActivityInForeground());
                                                }
                                            }
                                        }
                                    } else {
                                        MyBugfender.Log.d(TAG, "Device TagId wrong because not associate with backend.");
                                        MyBugfender.Log.d(TAG, "LocationModel Record Not Available So Store DateTime for 24 Hours based on Mac.");

                                        storeDateTimeWithMacAddress(MacAddress);
                                    }
                                } else {
                                    MyBugfender.Log.d(TAG, "LocationModel Record Not Available So Store DateTime for 24 Hours based on Mac.");

                                    storeDateTimeWithMacAddress(MacAddress);
                                }
                            }

                            MyBugfender.Log.d(TAG, "InfoLocation Parsing Successfully.");
                        } else {
                            MyBugfender.Log.d(TAG, "Error => " + locationListModel.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Clears the in-flight marker for this MAC, whatever the result was, so later
            // sightings can start a new request.
            if (asyncTask_InfoLocation_HashMap != null) {
                asyncTask_InfoLocation_HashMap.put(MacAddress, null);
            }
        }
    }

    /**
     * Builds the tag id from the last 8 characters of the name. Names of 10 characters or fewer,
     * and null names, give "", which checkValidation skips. Example: "BEACON12345678" gives major
     * "1234" and minor "5678", so the tag id is the fixed UUID string followed by "-1234-5678".
     */
    private String getTagId(String DeviceName) {
        String TAGID = "";

        if (!TextUtils.isEmpty(DeviceName) && DeviceName.length() > 10) {
            String strMajor = DeviceName.substring(DeviceName.length() - 8, DeviceName.length() - 4);
            String strMinor = DeviceName.substring(DeviceName.length() - 4, DeviceName.length());

            String UUIDString = "48F8C9EF-AEF9-482D-987F-3752F1C51DA1";

            TAGID = UUIDString + "-" + strMajor + "-" + strMinor;

            MyBugfender.Log.d(TAG, "TAGID => " + TAGID);
        }

        return TAGID;
    }

    /**
     * Does nothing while FeedbackActivity is in the foreground. Otherwise it opens BeaConActivity
     * when an app activity is visible, and posts a notification when none is.
     */
    private synchronized void FeedbackOpen(LocationModel locationModel, String MacAddress, boolean isActivityInForeground) {
        if (((CocoColaApp) getApplicationContext()).isActivityFeedbackInForeground()) {
            MyBugfender.Log.d(TAG, "ActivityFeedbackInForeground True");
        } else {
            MyBugfender.Log.d(TAG, "ActivityFeedbackInForeground False");

            if (isActivityInForeground) {
                MyBugfender.Log.d(TAG, "isActivityInForeground True");

                goToBeaCon(locationModel, MacAddress);
            } else {
                MyBugfender.Log.d(TAG, "isActivityInForeground False");

                generateNotification(locationModel, MacAddress);
            }
        }
    }

    /**
     * Skips the launch when BeaConActivity is already showing or the app reports a state for this
     * location id. The foreground flag is set before startActivity, so results that arrive in the
     * meantime do not open a second copy.
     */
    private synchronized void goToBeaCon(LocationModel locationModel, String MacAddress) {
        if (locationModel != null && !((CocoColaApp) getApplicationContext()).isActivityBeaConActivityInForeground()) {

            if (!((CocoColaApp) getApplicationContext()).getBeaconActivityState(locationModel.getLocationId())) {
                ((CocoColaApp) getApplicationContext()).setActivityBeaConActivityInForeground(true);

                // store Date Time
                storeDateTimeWithLocationId(locationModel.getLocationId());
                storeDateTimeWithMacAddress(MacAddress);

                MyBugfender.Log.d(TAG, "Activity Open Mac = > " + MacAddress);
                Intent intent = new Intent(this, BeaConActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_locationmodel", locationModel);
                startActivity(intent);
            } else {
                MyBugfender.Log.d(TAG, "Sorry Duplicate BeaConActivity => " + locationModel.getLocationId());
            }
        }
    }

    private synchronized void storeDateTimeWithLocationId(int LocationId) {
        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        if (mSharedPreferences_Private != null) {
            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
            // The key is the location id after "splid". Example: location 42 uses the key
            // "splid42".
            editor.putLong(String.format("splid%s", LocationId), System.currentTimeMillis());
            editor.apply();
        }
    }

    private synchronized Long getDateTimeWithLocationId(int LocationId) {
        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        if (mSharedPreferences_Private != null) {
            // Returns 0 when the location has never been stored.
            return mSharedPreferences_Private.getLong(String.format("splid%s", LocationId), 0);
        }
        return Long.valueOf(0);
    }

    /**
     * Removes the colons and adds "Mac" in front. Example: "1C:CA:E3:12:34:56" becomes
     * "Mac1CCAE3123456".
     */
    private synchronized String getMacWithoutComma(String MacAddress) {
        MyBugfender.Log.d(TAG, "Mac With Comma => " + MacAddress);
        MacAddress = "Mac" + MacAddress.replace(":", "");
        MyBugfender.Log.d(TAG, "Mac Without Comma => " + MacAddress);

        return MacAddress;
    }

    private synchronized void storeDateTimeWithMacAddress(String MacAddress) {
        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        if (mSharedPreferences_Private != null) {
            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
            editor.putLong(getMacWithoutComma(MacAddress), System.currentTimeMillis());
            editor.apply();
        }
    }

    private synchronized Long getDateTimeWithMacAddress(String MacAddress) {
        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        if (mSharedPreferences_Private != null) {
            return mSharedPreferences_Private.getLong(getMacWithoutComma(MacAddress), 0);
        }
        return Long.valueOf(0);
    }

    /**
     * Returns true when the flag was never written, so the 24-hour limits apply by default.
     */
    private boolean getOnceInADay() {
        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        if (mSharedPreferences_Private != null) {
            return mSharedPreferences_Private.getBoolean("sp_onceinaday",true);
        }
        return true;
    }

    /**
     * Records both timestamps first, so the 24-hour limits count from the moment the notification
     * was shown. Tapping it opens FeedbackActivity with the key_beacon flag and the location.
     */
    private synchronized void generateNotification(LocationModel locationModel, String MacAddress) {
        MyBugfender.Log.d(TAG, "Notification Open Mac = > " + MacAddress);

        // store Date Time
        storeDateTimeWithLocationId(locationModel.getLocationId());
        storeDateTimeWithMacAddress(MacAddress);

        Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_beacon", true);
        intent.putExtra("key_locationmodel", locationModel);

        // Initiate the preference object
        SharedPreferences mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        Notification notification = getTextNotification(getApplicationContext(), R.drawable.ic_smallappicon, R.drawable.ic_appicon, getString(R.string.app_name),
                String.format(getApplicationContext().getString(R.string.beacon_notification_alert_message), mSharedPreferences_Private.getString("sp_firstname", ""), locationModel.getLocationName()), intent);
        CreateNotification(getApplicationContext(), locationModel.getLocationId(), notification);
    }

    /**
     * Does nothing for a null notification, which getTextNotification returns when building fails.
     */
    private static final synchronized void CreateNotification(Context context, int Id, Notification notification) {
        if (notification != null) {
            NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationmanager.notify(Id, notification);
        }
    }

    /**
     * Builds an auto-cancelling notification that alerts once, uses the default sound, vibration
     * and lights, and opens the given intent. It returns null when any step throws.
     */
    private static final synchronized Notification getTextNotification(Context context, int SmallIcon, int LargeIcon, String ContentTitle, String ContentText, Intent NotificationIntent) {
        Notification notification = null;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(SmallIcon)
                    .setContentTitle(ContentTitle)
                    .setContentText(ContentText)
                    .setColor(Color.TRANSPARENT).setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(), LargeIcon))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true);

            PendingIntent pendingIntent = null;
            // Each notification uses its own request code, so it keeps its own PendingIntent and
            // the extras of its own location.
            pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    NotificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);

            notification = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notification;
    }
}
