/*
 * Names the FeedbackData table and its four columns, which SQLiteHelper uses when it builds the
 * table.
 */
package com.melretia.database.table;

public class FeedbackData {
	// Database table
	public static final String TABLE_NAME = "FeedbackData";
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_JSONRESPONSE = "JSONResponse";
	public static final String COLUMN_TIMESTAMP = "TimeStamp";
	public static final String COLUMN_USERID = "UserId";
}
