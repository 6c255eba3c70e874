package galvoRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * The devices found by one scan, one per address, each kept as a SmartDevice read from its latest
 * advertisement. A device seen again keeps the time it was first seen and moves to the end of the
 * list, so the last entry is the latest one seen. The scanner adds from the Bluetooth thread while
 * the list is read on the main thread.
 */
public class BluetoothLeDeviceStore {
    private final Map<String, SmartDevice> mDevices = new LinkedHashMap<>();

    public synchronized void addDevice(BluetoothLeDevice device) {
        SmartDevice previous = mDevices.remove(device.getAddress());
        long firstTimestamp = previous == null ? device.getFirstTimestamp() : previous.getFirstTimestamp();
        mDevices.put(device.getAddress(), new SmartDevice(device.getDevice(), device.getRssi(), device.getScanRecord(), firstTimestamp));
    }

    public synchronized void clear() {
        mDevices.clear();
    }

    /**
     * A copy, so a list taken at the end of a scan stays as it is when the next scan clears the
     * store.
     */
    public synchronized List<BluetoothLeDevice> getDeviceList() {
        return new ArrayList<BluetoothLeDevice>(mDevices.values());
    }
}
