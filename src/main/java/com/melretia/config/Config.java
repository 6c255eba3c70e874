/*
 * Holds compile-time constants for timing, distance and update thresholds and feature switches;
 * the three boolean switches are all false, so any code they guard stays off.
 */
package com.melretia.config;

public class Config {

    public static final int SPLASH_TIME = 1000;
    public static final float HOME_LOCATION_3500DISTANCE_UPDATE = (float) 3500.0;
    public static final long HOME_LAST_UPDATE_MINUTES = 15;

    public static final boolean VH_TEST_ENABLE = false;
    public static final boolean LOCATION_TEST_ENABLE = false;
    public static final boolean FEEDBACK_BLE_ENABLE = false;

    public static final long ONCE_IN_A_DAY_TIME_HOURS = 24;
}
