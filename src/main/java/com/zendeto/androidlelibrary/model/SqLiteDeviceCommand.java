/*
 * Maps a row of the DeviceCommand table to and from an object. A row holds device and command
 * identifiers, a value, raw command bytes, the outcome and the execution time. GetColumnValues
 * collects ten fields for writing and leaves out the Id key. fetch fills an instance made by
 * create, starting with Id at column 0 and reading by position up to column 11, so the table
 * layout has one more column than this class maps.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteDeviceCommand extends SqLiteModel<SqLiteDeviceCommand> {
    private int smartDeviceId;
    private int smartDeviceCommandId;
    private int smartDeviceTypeCommandId;
    private String value;
    /**
     * Stored as an integer flag; fetch treats only 1 as true.
     */
    private boolean isSuccess;
    private String result;
    private String macAddress;
    /**
     * A long stored as-is in ExecutedAt and read back by fetch from column 9.
     */
    private long executedAt;
    private byte[] commandBytes;
    private int modifiedByUserId;

    public int getSmartDeviceCommandId() {
        return smartDeviceCommandId;
    }

    public void setSmartDeviceCommandId(int smartDeviceCommandId) {
        this.smartDeviceCommandId = smartDeviceCommandId;
    }

    public int getSmartDeviceId() {
        return smartDeviceId;
    }

    public void setSmartDeviceId(int smartDeviceId) {
        this.smartDeviceId = smartDeviceId;
    }

    public int getSmartDeviceTypeCommandId() {
        return smartDeviceTypeCommandId;
    }

    public void setSmartDeviceTypeCommandId(int smartDeviceTypeCommandId) {
        this.smartDeviceTypeCommandId = smartDeviceTypeCommandId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public long getExecutedAt() {
        return executedAt;
    }

    public void setCommandBytes(byte[] value) {
        commandBytes = value;
    }

    public byte[] getCommandBytes() {
        return commandBytes;
    }

    public void setExecutedAt(long executedAt) {
        this.executedAt = executedAt;
    }

    public int getModifiedByUserId() {
        return modifiedByUserId;
    }

    public void setModifiedByUserId(int modifiedByUserId) {
        this.modifiedByUserId = modifiedByUserId;
    }

    /**
     * Puts ten columns but not Id. IsSuccess goes in as a Boolean, which SQLite stores as 1 or 0.
     * CommandBytes goes in as a blob, and a null array is stored as NULL.
     */
    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("SmartDeviceId", smartDeviceId);
        values.put("SmartDeviceCommandId", smartDeviceCommandId);
        values.put("SmartDeviceTypeCommandId", smartDeviceTypeCommandId);
        values.put("Value", value);
        values.put("IsSuccess", isSuccess);
        values.put("Result", result);
        values.put("MacAddress", macAddress);
        values.put("ExecutedAt", executedAt);
        values.put("CommandBytes", commandBytes);
        values.put("ModifiedByUserId", modifiedByUserId);

        return values;
    }

    @Override
    protected String getTableName() {
        return "DeviceCommand";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected SqLiteDeviceCommand create() {
        return new SqLiteDeviceCommand();
    }

    @Override
    protected void fetch(SqLiteDeviceCommand model, Cursor cursor) {
        // The key is expected first, at column 0, and the remaining indexes count on from there.
        model.setId(cursor.getLong(0));
        model.setSmartDeviceId(cursor.getInt(1));
        model.setSmartDeviceCommandId(cursor.getInt(2));
        model.setSmartDeviceTypeCommandId(cursor.getInt(3));
        model.setValue(cursor.getString(4));
        // Only an integer 1 counts as success, so a stored 0, or any other number such as 2, gives
        // false.
        model.setIsSuccess(cursor.getInt(5) == 1);
        model.setResult(cursor.getString(6));
        model.setMacAddress(cursor.getString(7));
        // Column 8 is not read
        model.setExecutedAt(cursor.getLong(9));
        // The blob comes back as a byte array holding the bytes that were written from
        // commandBytes.
        model.setCommandBytes(cursor.getBlob(10));
        model.setModifiedByUserId(cursor.getInt(11));
    }

}
