/*
 * Maps a row of the UserGpsLocation table that holds one byte-array Data column under an Id key.
 * Only Data is written by GetColumnValues, so the id never travels in the ContentValues. fetch
 * restores the id from column 0 through the base class's setId and the blob from column 1.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class UserGpsLocation extends SqLiteModel<UserGpsLocation> {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();

        values.put("Data", data);
        return values;
    }

    @Override
    protected String getTableName() {
        return "UserGpsLocation";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected UserGpsLocation create() {
        return new UserGpsLocation();
    }

    @Override
    protected void fetch(UserGpsLocation model, Cursor cursor) {
        model.setId(cursor.getLong(0));
        model.setData(cursor.getBlob(1));
    }

}
