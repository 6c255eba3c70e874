/*
 * Maps one row of the AssignedDevice table to and from an object. GetColumnValues turns the five
 * public fields into a ContentValues for writing, and fetch fills a fresh instance made by create
 * from a cursor row. Id is the key column.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteAssignedDeviceModel extends SqLiteModel<SqLiteAssignedDeviceModel> {
    public int SmartDeviceId;
    public String CoolerId;
    public String MacAddress;
    public int StoreId;
    public String AssociatedOn;

    public int getSmartDeviceId() {
        return SmartDeviceId;
    }

    public void setSmartDeviceId(int smartDeviceId) {
        SmartDeviceId = smartDeviceId;
    }

    public String getCoolerId() {
        return CoolerId;
    }

    public void setCoolerId(String coolerId) {
        CoolerId = coolerId;
    }

    public String getMacAddress() {
        return MacAddress;
    }

    public void setMacAddress(String macAddress) {
        MacAddress = macAddress;
    }

    public int getStoreId() {
        return StoreId;
    }

    public void setStoreId(int storeId) {
        StoreId = storeId;
    }

    public String getAssociatedOn() {
        return AssociatedOn;
    }

    public void setAssociatedOn(String associatedOn) {
        AssociatedOn = associatedOn;
    }

    /**
     * Puts only the five data fields under their column names and leaves out Id, so the
     * ContentValues built here never sets the key column.
     */
    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("SmartDeviceId", SmartDeviceId);
        values.put("CoolerId", CoolerId);
        values.put("MacAddress", MacAddress);
        values.put("StoreId", StoreId);
        values.put("AssociatedOn", AssociatedOn);

        return values;
    }

    @Override
    protected String getTableName() {
        return "AssignedDevice";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected SqLiteAssignedDeviceModel create() {
        return new SqLiteAssignedDeviceModel();
    }

    /**
     * Reads by position, so the cursor's columns must come in the order SmartDeviceId, CoolerId,
     * MacAddress, StoreId, AssociatedOn, Id. The key is read last, from column 5, whereas
     * DeviceCommand reads it first, from column 0.
     */
    @Override
    protected void fetch(SqLiteAssignedDeviceModel model, Cursor cursor) {
        model.setSmartDeviceId(cursor.getInt(0));
        model.setCoolerId(cursor.getString(1));
        model.setMacAddress(cursor.getString(2));
        model.setStoreId(cursor.getInt(3));
        model.setAssociatedOn(cursor.getString(4));
        model.setId(cursor.getLong(5));
    }
}
