// Stand-in for uk.co.alt236.bluetoothlelib.util.IBeaconUtils of the Bluetooth LE Library for
// Android (alt236), which no registry serves: finds the iBeacon block in an advertisement.
package uk.co.alt236.bluetoothlelib.util;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class IBeaconUtils {
    private static final int MANUFACTURER_DATA_TYPE = 0xFF;
    /**
     * Apple's company id (little endian), the iBeacon type and its 21-byte length.
     */
    private static final int[] IBEACON_PREFIX = {0x4C, 0x00, 0x02, 0x15};

    public enum IBeaconDistanceDescriptor {
        IMMEDIATE, NEAR, FAR, UNKNOWN
    }

    public static boolean isThisAnIBeacon(BluetoothLeDevice device) {
        return findIBeaconData(device.getScanRecord()) >= 0;
    }

    /**
     * Walks the advertisement structures (length, type, data) and returns the offset of the UUID
     * in the iBeacon manufacturer data, or -1 when there is none.
     */
    public static int findIBeaconData(byte[] scanRecord) {
        if (scanRecord == null)
            return -1;
        int pos = 0;
        while (pos + 1 < scanRecord.length) {
            int length = ByteUtils.getIntFromByte(scanRecord[pos]);
            if (length == 0)
                break;
            int end = pos + 1 + length;
            if (ByteUtils.getIntFromByte(scanRecord[pos + 1]) == MANUFACTURER_DATA_TYPE && length >= 26 && end <= scanRecord.length) {
                boolean match = true;
                for (int i = 0; i < IBEACON_PREFIX.length; i++)
                    match &= ByteUtils.getIntFromByte(scanRecord[pos + 2 + i]) == IBEACON_PREFIX[i];
                if (match)
                    return pos + 2 + IBEACON_PREFIX.length;
            }
            pos = end;
        }
        return -1;
    }
}
