/*
 * Maps one row of the FeedbackData table onto an object holding a JSON response string, a
 * timestamp string and a user id string, using the generic persistence in SqLiteModel.
 * GetColumnValues feeds save, while create and fetch turn each cursor row back into an instance
 * for the list and load methods.
 */
package com.melretia.database.model;

import android.content.ContentValues;
import android.database.Cursor;

public class FeedbackDataModel extends SqLiteModel<FeedbackDataModel>{

    private String JSONResponse;
    private String TimeStamp;
    private String UserId;

    public String getJSONResponse() {
        return JSONResponse;
    }

    public void setJSONResponse(String JSONResponse) {
        this.JSONResponse = JSONResponse;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    @Override
    protected ContentValues GetColumnValues() {
        // Id is left out of these values, so an insert lets SQLite assign the key, and save then
        // stores that key through setId.
        ContentValues values = new ContentValues();

        values.put("JSONResponse", JSONResponse);
        values.put("TimeStamp", TimeStamp);
        values.put("UserId", UserId);

        return values;
    }

    @Override
    protected String getTableName() {
        return "FeedbackData";
    }

    @Override
    protected String getKeyColumn() {
        return "Id";
    }

    @Override
    protected FeedbackDataModel create() {
        return new FeedbackDataModel();
    }

    @Override
    protected void fetch(FeedbackDataModel model, Cursor cursor) {

        // Column names must match the ones written in GetColumnValues; a missing column makes
        // getColumnIndexOrThrow throw, which the calling list or load method catches and logs.
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        model.setJSONResponse(cursor.getString(cursor.getColumnIndexOrThrow("JSONResponse")));
        model.setTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow("TimeStamp")));
        model.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("UserId")));
    }


}
