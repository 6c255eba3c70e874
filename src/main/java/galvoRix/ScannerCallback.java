/*
 * Is told of each device that a BluetoothLeScanner run finds and of the end of that run, each time
 * together with the store that collects the run's devices.
 */
package galvoRix;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * Listener of a BluetoothLeScanner.
 */
public interface ScannerCallback {
    void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, BluetoothLeDevice device);

    void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore);
}
