// Stand-in for uk.co.alt236.bluetoothlelib.util.ByteUtils of the Bluetooth LE Library for Android
// (alt236), which no registry serves.
package uk.co.alt236.bluetoothlelib.util;

public class ByteUtils {
    /**
     * The byte as an unsigned value, 0 to 255.
     */
    public static int getIntFromByte(byte value) {
        return value & 0xFF;
    }
}
