package com.melretia.ble;

import java.nio.charset.Charset;

public final class BleUtil {

    private static final int AD_TYPE_SHORTENED_LOCAL_NAME = 0x08;
    private static final int AD_TYPE_COMPLETE_LOCAL_NAME = 0x09;

    private BleUtil() {
    }

    /**
     * Walks the advertisement's AD structures (length, type, data) and takes the local name from
     * the complete or shortened name entry. A zero length ends the data; a structure that runs
     * past the end is ignored.
     */
    public static BleAdvertisedData parseAdertisedData(byte[] advertisedData) {
        String name = null;
        if (advertisedData != null) {
            int offset = 0;
            while (offset < advertisedData.length - 1) {
                int length = advertisedData[offset] & 0xFF;
                if (length == 0 || offset + length >= advertisedData.length) {
                    break;
                }
                int type = advertisedData[offset + 1] & 0xFF;
                if (type == AD_TYPE_COMPLETE_LOCAL_NAME || type == AD_TYPE_SHORTENED_LOCAL_NAME) {
                    name = new String(advertisedData, offset + 2, length - 1, Charset.forName("UTF-8")).trim();
                }
                offset += length + 1;
            }
        }
        return new BleAdvertisedData(name);
    }
}
