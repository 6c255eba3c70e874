// Stand-in for uk.co.alt236.bluetoothlelib.device.IBeaconDevice of the Bluetooth LE Library for
// Android (alt236), which no registry serves: the iBeacon fields of a device's advertisement
// (manufacturer data 4C 00 02 15, then UUID, major, minor and calibrated tx power).
package uk.co.alt236.bluetoothlelib.device;

import uk.co.alt236.bluetoothlelib.util.ByteUtils;
import uk.co.alt236.bluetoothlelib.util.IBeaconUtils;

public class IBeaconDevice extends BluetoothLeDevice {
    private final String mUuid;
    private final int mMajor;
    private final int mMinor;
    private final int mCalibratedTxPower;

    /**
     * The device must be an iBeacon (IBeaconUtils.isThisAnIBeacon).
     */
    public IBeaconDevice(BluetoothLeDevice device) {
        super(device);
        byte[] record = device.getScanRecord();
        int offset = IBeaconUtils.findIBeaconData(record);
        StringBuilder uuid = new StringBuilder(36);
        for (int i = 0; i < 16; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10)
                uuid.append('-');
            uuid.append(String.format("%02x", ByteUtils.getIntFromByte(record[offset + i])));
        }
        mUuid = uuid.toString();
        mMajor = ByteUtils.getIntFromByte(record[offset + 16]) * 256 + ByteUtils.getIntFromByte(record[offset + 17]);
        mMinor = ByteUtils.getIntFromByte(record[offset + 18]) * 256 + ByteUtils.getIntFromByte(record[offset + 19]);
        mCalibratedTxPower = record[offset + 20];
    }

    public String getUUID() {
        return mUuid;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    /**
     * The signal strength (dBm) the beacon reports for one metre.
     */
    public int getCalibratedTxPower() {
        return mCalibratedTxPower;
    }

    /**
     * Estimated distance in metres from the signal strength, by free-space path loss against the
     * one-metre power; -1 when there is no reading.
     */
    public double getAccuracy() {
        if (getRssi() == 0)
            return -1;
        return Math.pow(10, (mCalibratedTxPower - getRssi()) / 20.0);
    }

    public IBeaconUtils.IBeaconDistanceDescriptor getDistanceDescriptor() {
        double accuracy = getAccuracy();
        if (accuracy < 0)
            return IBeaconUtils.IBeaconDistanceDescriptor.UNKNOWN;
        if (accuracy < 0.5)
            return IBeaconUtils.IBeaconDistanceDescriptor.IMMEDIATE;
        if (accuracy <= 3)
            return IBeaconUtils.IBeaconDistanceDescriptor.NEAR;
        return IBeaconUtils.IBeaconDistanceDescriptor.FAR;
    }
}
