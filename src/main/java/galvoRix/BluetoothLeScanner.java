/*
 * Runs Bluetooth LE scans through the adapter's LeScanCallback, filters each advertisement and
 * reports accepted devices to a ScannerCallback. scanLeDevice records the scan type, clears the
 * shared BluetoothLeDeviceStore, optionally schedules stopScan on the handler and starts the
 * adapter scan. stopScan cancels pending posts, stops the adapter and hands the store to
 * onScanFinished. The mScanning flag turns a start during a running scan, or a stop while idle,
 * into a no-op. onLeScan decides acceptance from the device name and the current scan type,
 * querying SQLite tables by device address in the whitelist and installation modes, then adds each
 * accepted device to the store before calling onDeviceFound.
 */
package galvoRix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.model.SqLiteWhiteListDeviceModel;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class BluetoothLeScanner implements BluetoothAdapter.LeScanCallback {
    private final static String TAG = BluetoothLeScanner.class.getName();
    private final ScannerCallback mScanInterface;
    private final BluetoothUtils mBluetoothUtils;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * scanner, and the timed stop runs there.
     */
    private final Handler mHandler = new Handler();
    /**
     * True from a started scan until stopScan; keeps scanLeDevice from starting twice and stopScan
     * from reporting twice.
     */
    private boolean mScanning;
    /**
     * onLeScan reads this for every named device whose name lacks FFA; each scanLeDevice start
     * replaces any value given through setScanType.
     */
    private ScanType mScanType;
    /**
     * Collects the accepted devices of the current scan; cleared at each start and passed to both
     * callback methods.
     */
    private BluetoothLeDeviceStore mDeviceStore;
    private Context appContext;

    public BluetoothLeScanner(final ScannerCallback callback, final BluetoothUtils bluetooth, Context cntx) {
        mScanInterface = callback;
        mBluetoothUtils = bluetooth;
        mDeviceStore = new BluetoothLeDeviceStore();
        appContext = cntx;
    }

    public ScanType getScanType() {
        return mScanType;
    }

    public void setScanType(ScanType scanType) {
        this.mScanType = scanType;
    }

    public BluetoothLeDeviceStore getDeviceStore() {
        return mDeviceStore;
    }

    /**
     * @return true if there is an active scan running <br>
     * false otherwise
     */
    public boolean isScanning() {
        return mScanning;
    }

    /**
     * Starts or stops a scan. A positive timeout stops the scan after that many milliseconds.
     *
     * @param timeout
     * @param enable
     * @param scanType
     */
    public void scanLeDevice(final int timeout, final boolean enable, final ScanType scanType) {
        if (enable) {
            // A start request while a scan runs is ignored, including its scan type and timeout.
            if (!mScanning) {
                this.mScanType = scanType;
                // Cleared before the adapter starts so that results from the previous scan are not
                // mixed in.
                mDeviceStore.clear();
                MyBugfender.Log.d(TAG, "~ Starting Scan");

                // A timeout of 0 or less schedules nothing, so the scan runs until stopScan is
                // called; a timeout of 10000 stops it after ten seconds.
                if (timeout > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopScan();
                        }
                    }, timeout);
                }
                mScanning = true;


                mBluetoothUtils.getBluetoothAdapter().startLeScan(this);
            }
        } else {
            stopScan();
        }
    }

    public void stopScan() {
        if (mScanning) {
            MyBugfender.Log.d(TAG, "~ Stopping Scan");
            // Drops every pending post on this handler, including the timed stop, so the timeout
            // of an earlier scan cannot end a later one.
            mHandler.removeCallbacksAndMessages(null);
            // Cleared before the listener runs, so onScanFinished can start a new scan.
            mScanning = false;
            mBluetoothUtils.getBluetoothAdapter().stopLeScan(this);
            mScanInterface.onScanFinished(this, mDeviceStore);
        }
    }

    // ***********************************************************************************************
    // Callback
    // **********************************************************************************************

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Acceptance has three tiers: a missing or empty name and any name containing FFA go
        // straight to SmartDevice.isValid whatever the scan type, and all other names are filtered
        // by mScanType.
        final String deviceName = SmartDevice.getDeviceName(device, scanRecord);
        boolean accept = false;
        if (deviceName == null || deviceName.length() == 0) {
            accept = SmartDevice.isValid(device, scanRecord);
        } else {
            if (deviceName != null && deviceName.contains("FFA")) {
                accept = SmartDevice.isValid(device, scanRecord);
            } else {
                switch (mScanType) {
                    case All:
                        accept = true;
                        break;
                    case DfuDevices:
                        // The length check keeps substring from throwing on names shorter than
                        // three characters; only the first three characters are compared, ignoring
                        // case.
                        accept = deviceName.length() >= 3 && Utils.dfuDeviceName.equalsIgnoreCase(deviceName.substring(0, 3));
                        break;

                    case WhitelistDevices:
                        SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();
                        // A device passes only if the whitelist table holds a row for its address
                        // and SmartDevice.isValid agrees; the table is queried on every
                        // advertisement.
                        if (sqLiteWhiteListDeviceModel.load(appContext, " MacAddress = ? ", new String[]{device.getAddress()}).size() == 0) {
                            accept = false;
                        } else {
                            accept = SmartDevice.isValid(device, scanRecord);
                        }
                        break;

                    case SmartDevices:
                        accept = SmartDevice.isValid(device, scanRecord);
                        break;

                    case SmartVisionInstallation:
                        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModelForVision = new SqLiteUnassignedDeviceModel();
                        // Needs an unassigned-device row for this address whose type id is neither
                        // 4 nor 27, plus a name containing SBC-SV or SBB-SV; the beacon and tag
                        // cases below repeat this test with SB and ST.
                        if (sqLiteUnassignedDeviceModelForVision.load(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?", new String[]{device.getAddress(), "4", "27"}).size() == 0) {
                            accept = false;
                        } else if (deviceName != null) {
                            if (deviceName.indexOf("SBC-SV") > -1 || deviceName.indexOf("SBB-SV") > -1) {
                                accept = SmartDevice.isValid(device, scanRecord);
                            } else {
                                accept = false;
                            }
                        } else {
                            accept = false;
                        }
                        break;

                    case SmartBeaconInstallation:
                        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModelForBeacon = new SqLiteUnassignedDeviceModel();
                        if (sqLiteUnassignedDeviceModelForBeacon.load(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?", new String[]{device.getAddress(), "4", "27"}).size() == 0) {
                            accept = false;
                        } else if (deviceName != null) {
                            if (deviceName.indexOf("SBC-SB") > -1 || deviceName.indexOf("SBB-SB") > -1) {
                                accept = SmartDevice.isValid(device, scanRecord);
                            } else {
                                accept = false;
                            }
                        } else {
                            accept = false;
                        }
                        break;
                    case SmartTagInstallation:
                        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
                        if (sqLiteUnassignedDeviceModel.load(appContext, " MacAddress = ? AND SmartDeviceTypeId != ? AND SmartDeviceTypeId != ?", new String[]{device.getAddress(), "4", "27"}).size() == 0) {
                            accept = false;
                        } else if (deviceName != null) {
                            if (deviceName.indexOf("SBC-ST") > -1 || deviceName.indexOf("SBB-ST") > -1) {
                                accept = SmartDevice.isValid(device, scanRecord);
                            } else {
                                accept = false;
                            }
                        } else {
                            accept = false;
                        }
                        break;
                    case SmartHubInstallation:
                        // only allow unassigned devices whose type id is one of the two listed
                        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModelForSmartHub = new SqLiteUnassignedDeviceModel();
                        if (sqLiteUnassignedDeviceModelForSmartHub.load(appContext, " MacAddress = ? AND (SmartDeviceTypeId = ? OR SmartDeviceTypeId = ?)", new String[]{device.getAddress(), "4", "27"}).size() == 0) {
                            accept = false;
                        } else {
                            accept = SmartDevice.isValid(device, scanRecord);
                        }
                        break;
                    case NewDevices:
                        // only allow devices with specific address but any name
                        if (SmartDevice.isValid(device, scanRecord) && (device.getAddress().equals("6C:19:8F:0D:59:2A") || device.getAddress().equals("1C:CA:E3:20:00:01"))) {
                            accept = true;
                        } else {
                            accept = false;
                        }
                        break;
                    // Scan types without a case here leave accept false, so their named devices
                    // are dropped.
                    default:
                        break;
                }
            }

        }
        if (accept) {
            // The reception time is stamped here; each accepted packet is added and reported, so a
            // device that advertises repeatedly reaches onDeviceFound once per accepted packet.
            final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());
            mDeviceStore.addDevice(deviceLe);
            mScanInterface.onDeviceFound(this, mDeviceStore, deviceLe);
        }
    }

}
