package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Row of table "Image": a picture downloaded from a smart device, kept until it is uploaded.
 * Keyed by Id.
 */
public class LocalImageModel extends SqLiteModel<LocalImageModel> {
    private String macAddress;
    private byte[] image;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("MacAddress", macAddress);
        values.put("Image", image);
        return values;
    }

    @Override
    protected String getTableName() {
        return "Image";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected LocalImageModel create() {
        return new LocalImageModel();
    }

    /**
     * Columns in table order: Id, AssetId, MacAddress, Image.
     */
    @Override
    protected void fetch(LocalImageModel model, Cursor cursor) {
        model.setId(cursor.getLong(0));
        model.setMacAddress(cursor.getString(2));
        model.setImage(cursor.getBlob(3));
    }
}
