/*
 * Holds one row of the UnassignedDevice table: a device's ids, serial number, MAC address, iBeacon
 * and Eddystone identifiers, two SAS tokens and a user id. GetColumnValues turns the fields into a
 * ContentValues for writing, and fetch copies a cursor row back into a model by column position.
 * SmartDeviceId is both the key column and the value getId returns. The SqLiteModel base works
 * with these overrides through getTableName, getKeyColumn, getId and create. The fields are
 * public, so callers can also set them directly without the setters.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteUnassignedDeviceModel extends SqLiteModel<SqLiteUnassignedDeviceModel> {
    public String SerialNumber;
    public int SmartDeviceId;
    public int SmartDeviceTypeId;
    public String MacAddress;
    public String IBeaconUuid;
    public int IBeaconMajor;
    public int IBeaconMinor;
    public String EddystoneUid;
    public String EddystoneNameSpace;
    public String EddystoneURL;
    public String PrimarySASToken;
    /**
     * Spelled SecondrySASToken here but written to the column named SecondarySASToken, so renaming
     * either one means updating GetColumnValues as well.
     */
    public String SecondrySASToken;
    public int UserId;

    public int getSmartDeviceId() {
        return SmartDeviceId;
    }

    public void setSmartDeviceId(int smartDeviceId) {
        this.SmartDeviceId = smartDeviceId;
    }

    public int getSmartDeviceTypeId() {
        return SmartDeviceTypeId;
    }

    public void setSmartDeviceTypeId(int smartDeviceTypeId) {
        SmartDeviceTypeId = smartDeviceTypeId;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getMacAddress() {
        return MacAddress;
    }

    public void setMacAddress(String macAddress) {
        MacAddress = macAddress;
    }

    public String getIBeaconUuid() {
        return IBeaconUuid;
    }

    public void setIBeaconUuid(String iBeaconUuid) {
        IBeaconUuid = iBeaconUuid;
    }

    public int getIBeaconMajor() {
        return IBeaconMajor;
    }

    public void setIBeaconMajor(int iBeaconMajor) {
        IBeaconMajor = iBeaconMajor;
    }

    public int getIBeaconMinor() {
        return IBeaconMinor;
    }

    public void setIBeaconMinor(int iBeaconMinor) {
        IBeaconMinor = iBeaconMinor;
    }

    public String getEddystoneUid() {
        return EddystoneUid;
    }

    public void setEddystoneUid(String eddystoneUid) {
        EddystoneUid = eddystoneUid;
    }

    public String getEddystoneNameSpace() {
        return EddystoneNameSpace;
    }

    public void setEddystoneNameSpace(String eddystoneNameSpace) {
        EddystoneNameSpace = eddystoneNameSpace;
    }

    public String getEddystoneURL() {
        return EddystoneURL;
    }

    public void setEddystoneURL(String eddystoneURL) {
        EddystoneURL = eddystoneURL;
    }

    public String getPrimarySASToken() {
        return PrimarySASToken;
    }

    public void setPrimarySASToken(String primarySASToken) {
        PrimarySASToken = primarySASToken;
    }

    public String getSecondrySASToken() {
        return SecondrySASToken;
    }

    public void setSecondrySASToken(String secondrySASToken) {
        SecondrySASToken = secondrySASToken;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    @Override
    protected ContentValues GetColumnValues() {
        // Keys must match the table's column names exactly. Int fields go in as Integer values,
        // and a null String field is stored as a null entry for its column.
        ContentValues values = new ContentValues();

        values.put("SmartDeviceId", SmartDeviceId);
        values.put("SmartDeviceTypeId", SmartDeviceTypeId);
        values.put("SerialNumber", SerialNumber);
        values.put("MacAddress", MacAddress);
        values.put("IBeaconUuid", IBeaconUuid);
        values.put("IBeaconMajor", IBeaconMajor);
        values.put("IBeaconMinor", IBeaconMinor);
        values.put("EddystoneUid", EddystoneUid);
        values.put("EddystoneNameSpace", EddystoneNameSpace);
        values.put("EddystoneURL", EddystoneURL);
        values.put("PrimarySASToken", PrimarySASToken);
        // The column name differs from the field name SecondrySASToken.
        values.put("SecondarySASToken", SecondrySASToken);
        values.put("UserId", UserId);
        return values;
    }

    @Override
    protected String getTableName() {
        return "UnassignedDevice";
    }

    @Override
    protected String getKeyColumn() {
        return "SmartDeviceId";
    }

    @Override
    public long getId() {
        // The int id is widened to long, so a SmartDeviceId of 42 gives 42L.
        return getSmartDeviceId();
    }

    @Override
    protected SqLiteUnassignedDeviceModel create() {
        return new SqLiteUnassignedDeviceModel();
    }

    @Override
    protected void fetch(SqLiteUnassignedDeviceModel model, Cursor cursor) {
        model.setSmartDeviceId(cursor.getInt(0));
        model.setSmartDeviceTypeId(cursor.getInt(1));
        model.setSerialNumber(cursor.getString(2));
        model.setMacAddress(cursor.getString(3));
        model.setIBeaconUuid(cursor.getString(4));
        model.setIBeaconMajor(cursor.getInt(5));
        model.setIBeaconMinor(cursor.getInt(6));
        model.setEddystoneUid(cursor.getString(7));
        model.setEddystoneNameSpace(cursor.getString(8));
        model.setEddystoneURL(cursor.getString(9));
        model.setPrimarySASToken(cursor.getString(10));
        model.setSecondrySASToken(cursor.getString(11));
        model.setUserId(cursor.getInt(12));
    }
}
