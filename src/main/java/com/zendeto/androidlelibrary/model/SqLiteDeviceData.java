/*
 * Maps a row of the DeviceData table, tying a blob of data and its raw text to an asset and a
 * smart device MAC address. GetColumnValues writes four columns without Id, and fetch reads Id
 * plus the same four columns by position.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteDeviceData extends SqLiteModel<SqLiteDeviceData> {
    private int assetId;
    private byte[] data;
    private String jsonData;
    /* Mac address of connected smart device */
    private String macAddress;
    private String rawData;

    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Raw data string stored in the RawData column
     */
    String getRawData() {
        return this.rawData;
    }

    void setRawData(String value) {
        this.rawData = value;
    }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("AssetId", assetId);
        values.put("MacAddress", macAddress);
        values.put("Data", data);
        // A null rawData is written as an empty string, so the RawData column receives "" rather
        // than NULL.
        values.put("RawData", rawData == null ? "" : rawData);

        return values;
    }

    @Override
    protected String getTableName() {
        return "DeviceData";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected SqLiteDeviceData create() {
        return new SqLiteDeviceData();
    }

    /**
     * The cursor order differs from the put order: RawData is read at column 3, before Data at
     * column 4. GetColumnValues puts Data before RawData, but ContentValues is keyed by name, so
     * only the cursor order matters here.
     */
    @Override
    protected void fetch(SqLiteDeviceData model, Cursor cursor) {
        model.setId(cursor.getLong(0));
        model.setAssetId(cursor.getInt(1));
        model.setMacAddress(cursor.getString(2));
        model.setRawData(cursor.getString(3));
        model.setData(cursor.getBlob(4));
    }
}
