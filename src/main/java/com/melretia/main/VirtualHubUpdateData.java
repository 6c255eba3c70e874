/*
 * Public-field holder for one hub update's color, statuses and data counters.
 */
package com.melretia.main;

public class VirtualHubUpdateData {
    public String Color;
    public String DeviceStatus;
    public String ImageStatus;
    public int DataCount;
    public int DataIndex;
}
