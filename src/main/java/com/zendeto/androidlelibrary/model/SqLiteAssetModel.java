package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Row of table "Asset": a whitelisted device with the password used to connect to it, keyed by
 * Id. The server sends the whole whitelist on every device-list call.
 */
public class SqLiteAssetModel extends SqLiteModel<SqLiteAssetModel> {
    private int assetId;
    private String macAddress;
    private String password;

    /**
     * Removes every stored asset with its password, before the whitelist from the server is
     * stored again.
     */
    public static void clearPasswords(Context context) {
        new SqLiteAssetModel().delete(context, null, null);
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    /**
     * As the server sends it: hex digits without colons.
     */
    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("AssetId", assetId);
        values.put("MacAddress", macAddress);
        values.put("Password", password);
        return values;
    }

    @Override
    protected String getTableName() {
        return "Asset";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected SqLiteAssetModel create() {
        return new SqLiteAssetModel();
    }

    /**
     * Columns in table order: Id, AssetId, LastSeen, MacAddress, Password.
     */
    @Override
    protected void fetch(SqLiteAssetModel model, Cursor cursor) {
        model.setId(cursor.getLong(0));
        model.setAssetId(cursor.getInt(1));
        model.setMacAddress(cursor.getString(3));
        model.setPassword(cursor.getString(4));
    }
}
