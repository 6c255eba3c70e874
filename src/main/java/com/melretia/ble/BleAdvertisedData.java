package com.melretia.ble;

/**
 * What BleUtil reads from a device's advertisement: its local name, or null when it sends none.
 */
public class BleAdvertisedData {

    private String name;

    public BleAdvertisedData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
