package galvoRix;

import java.util.UUID;

/**
 * GATT identifiers and constants of the smart device protocol.
 */
public final class SmartDeviceUtils {
    public static final UUID CommandService = UUID.fromString("3c8e0001-6c2b-4f5d-9d3a-5b1e2f7a9c40");
    public static final UUID CommandCharacteristic = UUID.fromString("3c8e0002-6c2b-4f5d-9d3a-5b1e2f7a9c40");
    public static final UUID NotifyCharacteristic = UUID.fromString("3c8e0003-6c2b-4f5d-9d3a-5b1e2f7a9c40");

    /**
     * Three-character name prefixes of the smart device families.
     */
    public static final String[] validSmartDevices = {"SBB", "SBC", "SHH", "MBA"};

    private SmartDeviceUtils() {
    }

    /**
     * The current UTC time as the device clock takes it: seconds since 1970, four bytes little
     * endian.
     */
    public static byte[] getCurrentTimeUtc() {
        long seconds = System.currentTimeMillis() / 1000L;
        return new byte[]{(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
    }
}
