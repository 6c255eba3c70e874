// Stand-in for uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice of the Bluetooth LE Library
// for Android (alt236), which no registry serves: a device seen in a BLE scan, with the signal
// strength, the raw advertisement and the time it was first seen.
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;
    private final long mFirstTimestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
        mFirstTimestamp = timestamp;
    }

    public BluetoothLeDevice(BluetoothLeDevice device) {
        this(device.mDevice, device.mRssi, device.mScanRecord, device.mFirstTimestamp);
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getName() {
        return mDevice.getName();
    }

    public int getRssi() {
        return mRssi;
    }

    /**
     * Milliseconds since 1970 when the device was first seen.
     */
    public long getFirstTimestamp() {
        return mFirstTimestamp;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }
}
