/*
 * Maps one SmartDevicePing row to fields and back, using an Id column held in the base class id.
 * fetch reads columns 0 to 9 by position, so it depends on the table's column order.
 * GetColumnValues writes by column name and leaves Id out, so save never writes the key itself and
 * takes the new id from what insert returns.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteSmartDevicePingModel extends SqLiteModel<SqLiteSmartDevicePingModel> {
	private byte[] data;
	private String deviceMacAddress;
	/**
	 * Boxed so it can be written as SQL NULL, but fetch always sets it from getDouble, so a loaded
	 * model never holds null here.
	 */
	private Double firmwareVersion;
	private double longitude;
	private double latitude;
	private long firstSeen;
	private long lastSeen;
	private int rssi;
	private int advertisementInfo;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] value) {
		data = value;
	}

	public String getDeviceMacAddress() {
		return deviceMacAddress;
	}

	public void setDeviceMacAddress(String value) {
		deviceMacAddress = value;
	}

	public Double getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(Double value) {
		firmwareVersion = value;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double value) {
		longitude = value;
	}

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double value) {
		latitude = value;
	}

	public long getFirstSeen() {
		return firstSeen;
	}

	public void setFirstSeen(long value) {
		firstSeen = value;
	}

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long value) {
        lastSeen = value;
    }

	public int getRSSI() {
		return rssi;
	}

	public void setRSSI(int value) {
		rssi = value;
	}

	public int getAdvertisementInfo() { return advertisementInfo; }
	public void setAdvertisementInfo(int value) { advertisementInfo = value; }

	@Override
	protected String getTableName() {
		return "SmartDevicePing";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteSmartDevicePingModel create() {
		return new SqLiteSmartDevicePingModel();
	}

	@Override
	protected void fetch(SqLiteSmartDevicePingModel model, Cursor cursor) {
		model.setId(cursor.getLong(0));
		model.setData(cursor.getBlob(1));
		model.setDeviceMacAddress(cursor.getString(2));
		model.setFirmwareVersion(cursor.getDouble(3));
		model.setRSSI(cursor.getInt(4));
		model.setAdvertisementInfo(cursor.getInt(5));
		model.setFirstSeen(cursor.getLong(6));
		model.setLastSeen(cursor.getLong(7));
		model.setLatitude(cursor.getDouble(8));
		model.setLongitude(cursor.getDouble(9));
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is omitted, so an update by key never rewrites the key and an insert stores no Id
		// value.
		ContentValues values = new ContentValues();

		values.put("Data", data);
		values.put("DeviceMacAddress", deviceMacAddress);
		values.put("FirmwareVersion", firmwareVersion);
		values.put("Rssi", rssi);
		values.put("AdvertisementInfo", advertisementInfo);
		values.put("FirstSeen", firstSeen);
		values.put("LastSeen", lastSeen);
		values.put("Latitude", latitude);
		values.put("Longitude", longitude);

		return values;
	}
}
