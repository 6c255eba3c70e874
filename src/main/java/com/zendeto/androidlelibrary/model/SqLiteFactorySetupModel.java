/*
 * Maps a row of the table named FactoySetup, which holds a serial number with room temperature,
 * humidity and light values alongside the same three quantities as retrieved. GetColumnValues
 * writes the seven fields by column name and leaves out the Id key. fetch fills an instance made
 * by create, reading Id at column 0 and the rest in put order.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteFactorySetupModel extends SqLiteModel<SqLiteFactorySetupModel> {
    private int serialNumber;
    /**
     * Room readings and retrieved readings pair up by quantity. All six are doubles, stored as
     * such and read back with getDouble.
     */
    private double roomTemperature;
    private double roomHumidity;
    private double roomLight;
    private double retrievedTemperature;
    private double retrievedHumidity;
    private double retrievedLight;

    /**
     * Only calls the superclass constructor, so a new instance starts with serial 0 and all
     * readings at 0.0.
     */
    public SqLiteFactorySetupModel() {
        super();
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public double getRoomTemperature() {
        return roomTemperature;
    }

    public void setRoomTemperature(double roomTemperature) {
        this.roomTemperature = roomTemperature;
    }

    public double getRetrievedTemperature() {
        return retrievedTemperature;
    }

    public void setRetrievedTemperature(double retrievedTemperature) {
        this.retrievedTemperature = retrievedTemperature;
    }

    public double getRetrievedHumidity() {
        return retrievedHumidity;
    }

    public void setRetrievedHumidity(double retrievedHumidity) {
        this.retrievedHumidity = retrievedHumidity;
    }

    public double getRetrievedLight() {
        return retrievedLight;
    }

    public void setRetrievedLight(double retrievedLight) {
        this.retrievedLight = retrievedLight;
    }

    public double getRoomHumidity() {
        return roomHumidity;
    }

    public void setRoomHumidity(double roomHumidity) {
        this.roomHumidity = roomHumidity;
    }

    public double getRoomLight() {
        return roomLight;
    }

    public void setRoomLight(double roomLight) {
        this.roomLight = roomLight;
    }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("SerialNumber", serialNumber);
        values.put("RoomTemperature", roomTemperature);
        values.put("RoomHumidity", roomHumidity);
        values.put("RoomLight", roomLight);
        values.put("RetrievedTemperature", retrievedTemperature);
        values.put("RetrievedHumidity", retrievedHumidity);
        values.put("RetrievedLight", retrievedLight);

        return values;
    }

    @Override
    protected String getTableName() {
        return "FactoySetup";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected SqLiteFactorySetupModel create() {
        return new SqLiteFactorySetupModel();
    }

    /**
     * Reads by position: Id at 0, SerialNumber at 1, then the six readings at 2 to 7, in the same
     * order GetColumnValues puts them. A cursor whose columns were reordered would fill the wrong
     * fields.
     */
    @Override
    protected void fetch(SqLiteFactorySetupModel model, Cursor cursor) {
        model.setId(cursor.getLong(0));
        model.setSerialNumber(cursor.getInt(1));
        model.setRoomTemperature(cursor.getDouble(2));
        model.setRoomHumidity(cursor.getDouble(3));
        model.setRoomLight(cursor.getDouble(4));
        model.setRetrievedTemperature(cursor.getDouble(5));
        model.setRetrievedHumidity(cursor.getDouble(6));
        model.setRetrievedLight(cursor.getDouble(7));
    }
}
