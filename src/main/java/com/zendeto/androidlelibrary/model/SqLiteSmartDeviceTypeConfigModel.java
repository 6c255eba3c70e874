/*
 * Maps SmartDeviceTypeConfig rows to a model keyed by SmartDeviceTypeId, which an overridden getId
 * also returns as the base class id. The fields are public and also exposed through accessors.
 * fetch reads ten columns by position, and GetColumnValues writes the same ten by name, key
 * included. As a result, save either updates the row with that key or inserts a row that keeps it.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteSmartDeviceTypeConfigModel extends SqLiteModel<SqLiteSmartDeviceTypeConfigModel>{
	public int SmartDeviceTypeId;
    public String SmartDeviceType;
	public int ClientId;
    public String Client;
    public String Reference;
	public String SerialNumberPrefix;
	public int HwMajor;
	public int HwMinor;
	public float LatestFirmware;
	public String Configuration;

	public int getSmartDeviceTypeId() {
		return SmartDeviceTypeId;
	}
	public void setSmartDeviceTypeId(int SmartDeviceTypeId) {
		this.SmartDeviceTypeId = SmartDeviceTypeId;
	}

	public String getSmartDeviceType() {
		return SmartDeviceType;
	}
	public void setSmartDeviceType(String SmartDeviceType) {
		this.SmartDeviceType = SmartDeviceType;
	}

    /**
     * The getter and setter use Integer while the field is int, so setClientId(null) throws a
     * NullPointerException on unboxing.
     */
    public Integer getClientId() {
        return ClientId;
    }
    public void setClientId(Integer ClientId) {
        this.ClientId = ClientId;
    }

    public String getClient() {
        return Client;
    }
    public void setClient(String Client) {
        this.Client = Client;
    }

    public String getReference() {
        return Reference;
    }
    public void setReference(String Reference) {
        this.Reference = Reference;
    }

	public String getSerialNumberPrefix() {
		return SerialNumberPrefix;
	}
	public void setSerialNumberPrefix(String SerialNumberPrefix) {
		this.SerialNumberPrefix = SerialNumberPrefix;
	}

	public int getHwMajor() {
		return HwMajor;
	}
	public void setHwMajor(int HwMajor) {
		this.HwMajor = HwMajor;
	}

	public int getHwMinor() {
		return HwMinor;
	}
	public void setHwMinor(int HwMinor) {
		this.HwMinor = HwMinor;
	}

	public float getLatestFirmware() {
		return LatestFirmware;
	}
	public void setLatestFirmware(float LatestFirmware) {
		this.LatestFirmware = LatestFirmware;
	}

    /**
     * This getter's name differs from the setter's, but both read and write the Configuration
     * field.
     */
    public String getSmartDeviceTypeConfig() {
        return Configuration;
    }
    public void setConfiguration(String Configuration) {
        this.Configuration = Configuration;
    }


    @Override
	protected String getTableName() {
		return "SmartDeviceTypeConfig";
	}

	@Override
	protected String getKeyColumn() {
		return "SmartDeviceTypeId";
	}

	/**
	 * save and delete read the key through this method, so setting SmartDeviceTypeId decides which
	 * row they target. The setId call after an insert only changes the inherited field, which this
	 * method does not read.
	 */
	@Override
	public long getId() {
		return getSmartDeviceTypeId();
	}

	@Override
	protected SqLiteSmartDeviceTypeConfigModel create() {
		return new SqLiteSmartDeviceTypeConfigModel();
	}

	@Override
	protected void fetch(SqLiteSmartDeviceTypeConfigModel model, Cursor cursor) {
		// Positions 0 to 9 must follow the table's column order, which matches the order in
		// GetColumnValues.
		model.setSmartDeviceTypeId(cursor.getInt(0));
        model.setSmartDeviceType(cursor.getString(1));
        model.setClientId(cursor.getInt(2));
        model.setClient(cursor.getString(3));
        model.setReference(cursor.getString(4));
        model.setSerialNumberPrefix(cursor.getString(5));
        model.setHwMajor(cursor.getInt(6));
        model.setHwMinor(cursor.getInt(7));
        model.setLatestFirmware(cursor.getFloat(8));
        model.setConfiguration(cursor.getString(9));
    }

	@Override
	protected ContentValues GetColumnValues() {
		ContentValues values = new ContentValues();

		// Because the key is included, an update by key rewrites it with the same value, and the
		// insert fallback keeps this id. With SmartDeviceTypeId 0 and no other condition, save
		// goes straight to insert.
		values.put("SmartDeviceTypeId", SmartDeviceTypeId);
        values.put("SmartDeviceType", SmartDeviceType);
        values.put("ClientId", ClientId);
        values.put("Client", Client);
        values.put("Reference", Reference);
		values.put("SerialNumberPrefix", SerialNumberPrefix);
		values.put("HwMajor", HwMajor);
		values.put("HwMinor", HwMinor);
		values.put("LatestFirmware", LatestFirmware);
		values.put("Configuration", Configuration);

		return values;
	}
}
