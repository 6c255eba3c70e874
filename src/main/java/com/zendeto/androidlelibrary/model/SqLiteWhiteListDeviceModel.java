/*
 * Holds one row of the WhiteListDevice table, with the same device, iBeacon, Eddystone and SAS
 * token fields as the unassigned-device row, plus a PasswordFlag in place of a user id.
 * GetColumnValues maps the fields to named columns for writing, and fetch fills a model from a
 * cursor row by position. SmartDeviceId is the key column and the value getId returns, and create
 * supplies the empty instance for the SqLiteModel base.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteWhiteListDeviceModel extends SqLiteModel<SqLiteWhiteListDeviceModel>
{
    public String SerialNumber;
    public String MacAddress;
    public String IBeaconUuid;
    public String EddystoneUid;
    public String EddystoneNameSpace;
    public String EddystoneURL;
    public int SmartDeviceTypeId;
    public int SmartDeviceId;
    public String PrimarySASToken;
    /**
     * Stored as a primitive int, while its getter and setter box and unbox it as Integer.
     */
    public int PasswordFlag;
    /**
     * The column this goes to is named SecondarySASToken, not the field's spelling.
     */
    public String SecondrySASToken;
    public int IBeaconMajor;
    public int IBeaconMinor;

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
    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getPasswordFlag() {
        return PasswordFlag;
    }

    /**
     * Unboxes on assignment, so passing null throws NullPointerException.
     */
    public void setPasswordFlag(Integer passwordFlag) {
        PasswordFlag = passwordFlag;
    }

    @Override
    protected ContentValues GetColumnValues() {
        // IBeaconMajor and IBeaconMinor are declared last among the fields but placed by column
        // name here, so field order has no effect on writing.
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
        values.put("SecondarySASToken", SecondrySASToken);
        values.put("PasswordFlag", PasswordFlag);
        return values;
    }

    @Override
    protected String getTableName() {
        return "WhiteListDevice";
    }

    @Override
    protected String getKeyColumn() {
        return "SmartDeviceId";
    }

    @Override
    public long getId() {
        // The int SmartDeviceId is widened to long for the base class's id.
        return getSmartDeviceId();
    }

    @Override
    protected SqLiteWhiteListDeviceModel create() {
        return new SqLiteWhiteListDeviceModel();
    }

    @Override
    protected void fetch(SqLiteWhiteListDeviceModel model, Cursor cursor) {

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
        model.setPasswordFlag(cursor.getInt(12));
    }
}
