/*
 * Plain holder that pairs a BluetoothDevice with a name kept as its own string, separate from
 * anything read off the device object.
 */
package com.melretia.ble;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceModel {

    private BluetoothDevice bluetoothDevice;
    private String bluetoothName;

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }
}
