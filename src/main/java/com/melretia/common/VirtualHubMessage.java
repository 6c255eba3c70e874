/*
 * Mutable record describing one device: its MAC address and name, signal strength, tags and
 * colour, plus data and image values that each carry a status string. Every value is held as a
 * string except the updating flag.
 */
package com.melretia.common;

import com.zendeto.androidlelibrary.Utils;

public class VirtualHubMessage {
	
	private boolean isUpdating;
	private String color;
	private String macAddress;
	private String deviceName;
	private String tags;
	/**
	 * Stored as text, so any comparison of signal strengths needs parsing first.
	 */
	private String rssi;
	private String deviceData;
	private String deviceDataStatus;
	private String deviceImage;
	private String deviceImageStatus;
	private String deviceStatus;
	
	public boolean isUpdating() {
		return isUpdating;
	}
	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setMacAddress(String mac) {
		this.macAddress = mac;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public String getDeviceName() {
		return deviceName;
	}
	/**
	 * When deviceName is null, the name is derived from the MAC address already stored here and
	 * the given type id. So setMacAddress must run first, or the lookup gets a null MAC.
	 */
	public void setDeviceName(String deviceName, int deviceTypeId) {
		this.deviceName = deviceName == null ? Utils.getDeviceSerialFromMac(getMacAddress(), deviceTypeId) : deviceName;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public String getRssi() {
		return rssi;
	}
	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
	public String getDeviceData() {
		return deviceData;
	}
	public void setDeviceData(String deviceData) {
		this.deviceData = deviceData;
	}
	public String getDeviceDataStatus() {
		return deviceDataStatus;
	}
	public void setDeviceDataStatus(String deviceDataStatus) {
		this.deviceDataStatus = deviceDataStatus;
	}
	public String getDeviceImage() {
		return deviceImage;
	}
	public void setDeviceImage(String deviceImage) {
		this.deviceImage = deviceImage;
	}
	public String getDeviceImageStatus() {
		return deviceImageStatus;
	}
	public void setDeviceImageStatus(String deviceImageStatus) {
		this.deviceImageStatus = deviceImageStatus;
	}
	public String getDeviceStatus() {
		return deviceStatus;
	}
	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	
}
