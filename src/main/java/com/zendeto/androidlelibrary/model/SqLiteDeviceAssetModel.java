package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * SqLite model class - maps to <b>DeviceAssetData</b> table
 * 
 * Holds data on the connection between smart device & cooler asset
 */
public class SqLiteDeviceAssetModel extends SqLiteModel<SqLiteDeviceAssetModel> {
    /* Serial number of cooler asset */
    private String assetSerialNo;
    /* Serial number of connected smart device */
    private String smartDeviceSerialNo;

    public String getAssetSerialNo() {
        return assetSerialNo;
    }

    public void setAssetSerialNo(String assetSerialNo) {
        this.assetSerialNo = assetSerialNo;
    }

    public String getSmartDeviceSerialNo() {
        return smartDeviceSerialNo;
    }

    public void setSmartDeviceSerialNo(String smartDeviceSerialNo) {
        this.smartDeviceSerialNo = smartDeviceSerialNo;
    }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("AssetSerialNo", assetSerialNo);
        values.put("SmartDeviceSerialNo", smartDeviceSerialNo);

        return values;
    }

    @Override
    protected String getTableName() {
        return "DeviceAssetData";
    }

    @Override
    protected String getKeyColumn() {
        // The key is the asset serial, not Id, so one row is expected per asset serial.
        return "AssetSerialNo";
    }

    /**
     * Restricts updates to the row with this AssetSerialNo;
     * no condition when AssetSerialNo is null or empty
     */
    @Override
    protected String getOtherUpdateCondition() {
        // Single quotes are doubled before being placed in the SQL literal, for example A'1
        // becomes 'A''1'. For a null or empty serial this returns null, meaning no extra condition
        // is added.
        return assetSerialNo == null || assetSerialNo.isEmpty() ? null : "AssetSerialNo = '" + assetSerialNo.replace("'", "''") + "'";
    }

    @Override
    protected SqLiteDeviceAssetModel create() {
        return new SqLiteDeviceAssetModel();
    }

    @Override
    protected void fetch(
            SqLiteDeviceAssetModel model,
            Cursor cursor) {

        // Columns are looked up by name, so their order in the query does not matter here. Both
        // columns must still be present in the result set. fetch never sets Id.
        model.setAssetSerialNo(
                cursor.getString(
                        cursor.getColumnIndex("AssetSerialNo")));
        model.setSmartDeviceSerialNo(
                cursor.getString(
                        cursor.getColumnIndex("SmartDeviceSerialNo")));
    }

}
