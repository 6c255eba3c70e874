/*
 * Reacts to each broadcast it receives by bringing UploadDataService in line with the stored
 * preferences. It first sets up logging, then makes sure the smart device type table is seeded and
 * hands that list to SmartDevice, and only then starts or stops the service. The service is
 * started only when the user is logged in, run-as-service is on, Bluetooth is on, Bluetooth LE is
 * supported and the service is not already running. It is stopped when it is running and either
 * the user is logged out or run-as-service is off.
 */
package com.melretia.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melretia.common.ConfigureLog4J;
import com.melretia.common.preferences;
import com.melretia.services.UploadDataService;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import galvoRix.BluetoothUtils;
import galvoRix.SmartDevice;

import java.util.ArrayList;
import java.util.List;

public class AppReceiver extends BroadcastReceiver {

    /**
     * Built anew at the start of every onReceive call, so checkBluetooth always queries it with
     * the current context.
     */
    private BluetoothUtils mBluetoothUtils;

    /**
     * Runs the whole check on the caller's thread. Any exception, including one from the database
     * work in initConfig, is printed and swallowed, so the broadcast never fails, but the
     * remaining steps of the try block are skipped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConfigureLog4J.configure(context);
            mBluetoothUtils = new BluetoothUtils(context);
            // Runs before the login check, so the device type list is seeded and published to
            // SmartDevice even when the user is logged out.
            initConfig(context);

            if(preferences.getIsLogin(context)==true){
                if (preferences.getRunAsService(context)) {
                    // If Bluetooth is off or LE is unsupported, nothing is started or stopped, and
                    // an already running service keeps running.
                    if(checkBluetooth()==true) {
                        // Skipping startService while the service runs avoids sending it another
                        // start command.
                        if (isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName()) == false) {
                            context.getApplicationContext().startService(new Intent(context.getApplicationContext(), UploadDataService.class));
                        }
                    }
                }
                else {
                    // Logged in with run-as-service off: a running upload service is stopped.
                    if (isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName()) == true) {
                        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
                    }
                }
            }
            else {
                // Logged out: a running upload service is stopped whatever the other settings are.
                if (isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName()) == true) {
                    context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks the running services the ActivityManager reports, asking for up to Integer.MAX_VALUE
     * entries. It returns true at the first whose component class name equals serviceClassName
     * exactly, and false for an empty list. Callers pass the full name from
     * UploadDataService.class.getName().
     */
    private boolean isServiceRunning(Context context, String serviceClassName) {
        boolean isRunning = false;
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }


    /**
     * True only when Bluetooth is on and Bluetooth LE is supported. Both queries run on every
     * call.
     */
    private boolean checkBluetooth() {
        boolean mIsBluetoothOn = false, mIsBluetoothLePresent = false;
        mIsBluetoothOn = mBluetoothUtils.isBluetoothOn();
        mIsBluetoothLePresent = mBluetoothUtils.isBluetoothLeSupported();
        return mIsBluetoothOn && mIsBluetoothLePresent;
    }


    /**
     * Loads the stored device types. When the load returns an empty list, it builds five defaults
     * and saves each one. When rows exist, they are used as they are and nothing is saved. Either
     * way, the resulting list is published to SmartDevice.
     */
    public static void initConfig(Context context) {
        List<SqLiteSmartDeviceTypeModel> smartDeviceTypeData = (new SqLiteSmartDeviceTypeModel()).load(context, "");
        ArrayList<SqLiteSmartDeviceTypeModel> smartDeviceTypes = new ArrayList<>();

        // Seed the default device types when none are stored yet
        if (smartDeviceTypeData.size() == 0) {
            // The loop index selects one switch case, and each case fills in one default type, so
            // the list ends up with five entries in case order.
            for (int i = 0; i < 5; i++) {
                SqLiteSmartDeviceTypeModel objSmartDeviceType = new SqLiteSmartDeviceTypeModel();

                switch (i) {
                    case 0:
                        objSmartDeviceType.Reference = "ST";
                        objSmartDeviceType.Name = "SmartTrackV1";
                        objSmartDeviceType.HwMajor = 2;
                        objSmartDeviceType.HwMinor = 1;
                        objSmartDeviceType.SerialNumberPrefix = "SBB-ST1021";
                        objSmartDeviceType.HasGPS = false;
                        objSmartDeviceType.HasVision = false;
                        objSmartDeviceType.HasCabinetHealth = true;
                        objSmartDeviceType.HasPowerSensor = false;
                        // FileName joins the serial prefix and the firmware version, for example
                        // SBB-ST1021 and 2.36 give SBB-ST1021.2.36.hex.
                        objSmartDeviceType.LatestFirmware = 2.36f;
                        objSmartDeviceType.FileName = "SBB-ST1021.2.36.hex";
                        // Each seeded type gets its own negative SmartDeviceTypeId, from -1 for
                        // case 0 down to -5 for case 4.
                        objSmartDeviceType.SmartDeviceTypeId = -1;
                        break;

                    case 1:
                        objSmartDeviceType.Reference = "ST";
                        objSmartDeviceType.Name = "Smart TagV3R3";
                        objSmartDeviceType.HwMajor = 3;
                        objSmartDeviceType.HwMinor = 3;
                        objSmartDeviceType.SerialNumberPrefix = "SBB-ST2033";
                        objSmartDeviceType.HasGPS = false;
                        objSmartDeviceType.HasVision = false;
                        objSmartDeviceType.HasCabinetHealth = true;
                        objSmartDeviceType.HasPowerSensor = false;
                        objSmartDeviceType.LatestFirmware = 2.43f;
                        objSmartDeviceType.FileName = "SBB-ST2033.2.43.hex";
                        objSmartDeviceType.SmartDeviceTypeId = -2;
                        break;

                    case 2:
                        objSmartDeviceType.Reference = "SV";
                        objSmartDeviceType.Name = "SmartVisionV2R1";
                        objSmartDeviceType.HwMajor = 2;
                        objSmartDeviceType.HwMinor = 1;
                        objSmartDeviceType.SerialNumberPrefix = "SBB-SV1021";
                        objSmartDeviceType.HasGPS = false;
                        objSmartDeviceType.HasVision = true;
                        objSmartDeviceType.HasCabinetHealth = true;
                        objSmartDeviceType.HasPowerSensor = false;
                        objSmartDeviceType.LatestFirmware = 1.45f;
                        objSmartDeviceType.FileName = "SBB-SV1021.1.45.hex";
                        objSmartDeviceType.SmartDeviceTypeId = -3;
                        break;

                    case 3:
                        objSmartDeviceType.Reference = "SV";
                        objSmartDeviceType.Name = "SmartVisionV5R1";
                        objSmartDeviceType.HwMajor = 5;
                        objSmartDeviceType.HwMinor = 1;
                        objSmartDeviceType.SerialNumberPrefix = "SBB-SV1051";
                        objSmartDeviceType.HasGPS = false;
                        objSmartDeviceType.HasVision = true;
                        objSmartDeviceType.HasCabinetHealth = true;
                        objSmartDeviceType.HasPowerSensor = false;
                        objSmartDeviceType.LatestFirmware = 1.61f;
                        objSmartDeviceType.FileName = "SBB-SV1051.1.61.hex";
                        objSmartDeviceType.SmartDeviceTypeId = -4;
                        break;

                    case 4:
                        objSmartDeviceType.Reference = "SH";
                        objSmartDeviceType.Name = "SmartHub";
                        objSmartDeviceType.HwMajor = 1;
                        objSmartDeviceType.HwMinor = 3;
                        objSmartDeviceType.SerialNumberPrefix = "SBB-SH1013";
                        objSmartDeviceType.HasGPS = true;
                        objSmartDeviceType.HasVision = true;
                        objSmartDeviceType.HasCabinetHealth = true;
                        objSmartDeviceType.HasPowerSensor = true;
                        objSmartDeviceType.LatestFirmware = 1.70f;
                        objSmartDeviceType.FileName = "SBB-SH1013.1.70.hex";
                        objSmartDeviceType.SmartDeviceTypeId = -5;
                        break;

                }

                smartDeviceTypes.add(objSmartDeviceType);
            }
        } else {
            // Copies the loaded rows into a new list of the same type the seeding branch builds.
            smartDeviceTypes = new ArrayList<>(smartDeviceTypeData);
        }

        // Repeats the earlier empty test, so saving runs only for freshly built defaults and never
        // rewrites loaded rows.
        if (smartDeviceTypeData.size() == 0) {
            for (SqLiteSmartDeviceTypeModel item : smartDeviceTypes) {
                // Items are saved one at a time. When called from onReceive, a save that throws
                // leaves the earlier items saved and skips the rest.
                item.setId(0L);
                item.save(context);
            }
        }

        // SmartDevice receives its own copy, so later changes to smartDeviceTypes do not reach it.
        ArrayList<SqLiteSmartDeviceTypeModel> smartDeviceTypeModels = new ArrayList<>(smartDeviceTypes);

        // Runs on every call, seeded or loaded, so SmartDevice is refreshed with the current types
        // after each broadcast.
        SmartDevice.setSmartDeviceTypeList(smartDeviceTypeModels);

    }

}
