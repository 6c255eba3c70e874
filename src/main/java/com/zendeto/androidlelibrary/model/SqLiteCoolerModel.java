/*
 * Maps a row of the Cooler table to and from an object. The row carries cooler, controller and tag
 * identifiers, reference and current coordinates, store details and the attached smart device's
 * serial and MAC. GetColumnValues gathers the nineteen public fields into a ContentValues for
 * writing, and fetch copies a cursor row back into an instance made by create. The key column is
 * AssetId rather than Id, and getId is overridden to return that same value, so the row key and
 * the object's id are one number.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteCoolerModel extends SqLiteModel<SqLiteCoolerModel> {
    /**
     * AssetId doubles as the row key, as getKeyColumn and getId show.
     */
    public int AssetId;
    public String CoolerId;
    public String CoolerType;
    public String ControllerId;
    public String ControllerType;
    public String TagId;
    public String TagType;
    public String TagTypeFileName;
    public String TagTypeSTMFileName;
    /**
     * The reference and current coordinates are written as doubles but read back as text and
     * parsed in fetch.
     */
    public double ReferenceLatitude;
    public double ReferenceLongitude;
    public double CurrentLatitude;
    public double CurrentLongitude;
    public String TechnicalId;
    public String Status;
    public String StoreName;
    public int StoreId;
    public String SmartDeviceSerial;
    public String SmartDeviceMac;

    /**
     * Plain accessors follow; fetch fills the object through the setters, while GetColumnValues
     * reads the fields directly.
     */
    public int getAssetId() {
        return AssetId;
    }

    public void setAssetId(int assetId) {
        AssetId = assetId;
    }

    public String getCoolerId() {
        return CoolerId;
    }

    public void setCoolerId(String coolerId) {
        CoolerId = coolerId;
    }

    public String getCoolerType() {
        return CoolerType;
    }

    public void setCoolerType(String coolerType) {
        CoolerType = coolerType;
    }

    public String getControllerId() {
        return ControllerId;
    }

    public void setControllerId(String controllerId) {
        ControllerId = controllerId;
    }

    public String getControllerType() {
        return ControllerType;
    }

    public void setControllerType(String controllerType) {
        ControllerType = controllerType;
    }

    public String getTagId() {
        return TagId;
    }

    public void setTagId(String tagId) {
        TagId = tagId;
    }

    public String getTagType() {
        return TagType;
    }

    public void setTagType(String tagType) {
        TagType = tagType;
    }

    public String getTagTypeFileName() {
        return TagTypeFileName;
    }

    public void setTagTypeFileName(String tagTypeFileName) {
        TagTypeFileName = tagTypeFileName;
    }

    public String getTagTypeSTMFileName() {
        return TagTypeSTMFileName;
    }

    public void setTagTypeSTMFileName(String tagTypeSTMFileName) {
        TagTypeSTMFileName = tagTypeSTMFileName;
    }

    public double getReferenceLatitude() {
        return ReferenceLatitude;
    }

    public void setReferenceLatitude(double referenceLatitude) {
        ReferenceLatitude = referenceLatitude;
    }

    public double getReferenceLongitude() {
        return ReferenceLongitude;
    }

    public void setReferenceLongitude(double referenceLongitude) {
        ReferenceLongitude = referenceLongitude;
    }

    public double getCurrentLatitude() {
        return CurrentLatitude;
    }

    public void setCurrentLatitude(double currentLatitude) {
        CurrentLatitude = currentLatitude;
    }

    public double getCurrentLongitude() {
        return CurrentLongitude;
    }

    public void setCurrentLongitude(double currentLongitude) {
        CurrentLongitude = currentLongitude;
    }

    public String getTechnicalId() {
        return TechnicalId;
    }

    public void setTechnicalId(String technicalId) {
        TechnicalId = technicalId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public int getStoreId() {
        return StoreId;
    }

    public void setStoreId(int storeId) {
        StoreId = storeId;
    }

    public String getSmartDeviceSerial() {
        return SmartDeviceSerial;
    }

    public void setSmartDeviceSerial(String smartDeviceSerial) {
        SmartDeviceSerial = smartDeviceSerial;
    }

    public String getSmartDeviceMac() {
        return SmartDeviceMac;
    }

    public void setSmartDeviceMac(String smartDeviceMac) {
        SmartDeviceMac = smartDeviceMac;
    }

    /**
     * Includes AssetId among the values because here the key is an ordinary data field. The
     * nineteen puts follow the same order as the cursor columns fetch expects, from AssetId at 0
     * to SmartDeviceMac at 18.
     */
    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("AssetId", AssetId);
        values.put("CoolerId", CoolerId);
        values.put("CoolerType", CoolerType);
        values.put("ControllerId", ControllerId);
        values.put("ControllerType", ControllerType);
        values.put("TagId", TagId);
        values.put("TagType", TagType);
        values.put("TagTypeFileName", TagTypeFileName);
        values.put("TagTypeSTMFileName", TagTypeSTMFileName);
        values.put("ReferenceLatitude", ReferenceLatitude);
        values.put("ReferenceLongitude", ReferenceLongitude);
        values.put("CurrentLatitude", CurrentLatitude);
        values.put("CurrentLongitude", CurrentLongitude);
        values.put("TechnicalId", TechnicalId);
        values.put("Status", Status);
        values.put("StoreName", StoreName);
        values.put("StoreId", StoreId);
        values.put("SmartDeviceSerial", SmartDeviceSerial);
        values.put("SmartDeviceMac", SmartDeviceMac);

        return values;
    }

    @Override
    protected String getTableName() {
        return "Cooler";
    }

    /**
     * The column that identifies a Cooler row, holding the same value that getId returns.
     */
    @Override
    protected String getKeyColumn() {
        return "AssetId";
    }

    /**
     * Modify getId for cooler as not stored in 'Id' column
     */
    @Override
    public long getId() {
        // The int AssetId widens to long, so AssetId 1042 is reported as id 1042.
        return getAssetId();
    }

    @Override
    protected SqLiteCoolerModel create() {
        return new SqLiteCoolerModel();
    }

    /**
     * Reads all nineteen columns by position, in the same order GetColumnValues writes them. It
     * never calls setId, because a cooler's id comes from AssetId through getId.
     */
    @Override
    protected void fetch(SqLiteCoolerModel model, Cursor cursor) {
        model.setAssetId(cursor.getInt(0));
        model.setCoolerId(cursor.getString(1));
        model.setCoolerType(cursor.getString(2));
        model.setControllerId(cursor.getString(3));
        model.setControllerType(cursor.getString(4));
        model.setTagId(cursor.getString(5));
        model.setTagType(cursor.getString(6));
        model.setTagTypeFileName(cursor.getString(7));
        model.setTagTypeSTMFileName(cursor.getString(8));
        // Coordinates are fetched with getString and parsed, so each of columns 9 to 12 must hold
        // numeric text. A stored REAL such as 51.5 comes back as the text "51.5" and parses to
        // 51.5.
        model.setReferenceLatitude(Double.parseDouble(cursor.getString(9)));
        model.setReferenceLongitude(Double.parseDouble(cursor.getString(10)));
        model.setCurrentLatitude(Double.parseDouble(cursor.getString(11)));
        model.setCurrentLongitude(Double.parseDouble(cursor.getString(12)));
        model.setTechnicalId(cursor.getString(13));
        model.setStatus(cursor.getString(14));
        model.setStoreName(cursor.getString(15));
        // StoreId sits at column 16, after StoreName, matching the put order above.
        model.setStoreId(cursor.getInt(16));
        model.setSmartDeviceSerial(cursor.getString(17));
        // SmartDeviceMac is the last column, at index 18. Adding a column means extending both
        // this method and GetColumnValues, keeping the order matched.
        model.setSmartDeviceMac(cursor.getString(18));
    }
}
