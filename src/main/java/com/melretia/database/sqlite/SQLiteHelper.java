/*
 * Opens the app's single SQLite database through one lazily created helper and one cached writable
 * connection, both kept in static volatile fields and guarded by synchronized static methods.
 * Callers use getWritableDatabaseInstance or getReadableDatabaseInstance; on first use either one
 * creates the helper and then the connection, which both methods then share. When the database
 * file is first opened, the framework calls onCreate, which builds the FeedbackData table from the
 * names held in FeedbackData.
 */
package com.melretia.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.bugfender.MyBugfender;

import com.melretia.database.table.FeedbackData;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String TAG = SQLiteHelper.class.getName();
	public static volatile SQLiteHelper sqLiteHelper = null;
	public static volatile SQLiteDatabase dbWritableDatabase = null;
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "smartdatabase.db";

	/**
	 * If construction throws while no helper exists yet, the stack trace is printed and null is
	 * returned, so the callers also end up returning null.
	 */
	private static synchronized SQLiteHelper getInstance(Context context) {
		try {
			if (sqLiteHelper == null)
				sqLiteHelper = new SQLiteHelper(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sqLiteHelper;
	}

	/**
	 * initialize instance of SQLiteHelper
	 */
	private SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the shared writable database, also used for reading.
	 */
	public synchronized static SQLiteDatabase getReadableDatabaseInstance(Context context) {
		try {
			// Once set, this connection is handed back on every later call and is never closed or
			// reset here.
			if (dbWritableDatabase == null)
				dbWritableDatabase = getInstance(context).getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbWritableDatabase;
	}

	/**
	 * Returns the shared writable database.
	 */
	public synchronized static SQLiteDatabase getWritableDatabaseInstance(Context context) {
		try {
			if (dbWritableDatabase == null)
				dbWritableDatabase = getInstance(context).getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dbWritableDatabase;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Id is an auto-incrementing integer key and the other three columns hold text; IF NOT
			// EXISTS lets the statement run against an existing table without failing.
			String sqlCreateDefault_Edetailing = "create table IF NOT EXISTS " + FeedbackData.TABLE_NAME + "(" + FeedbackData.COLUMN_ID + " integer primary key autoincrement" + "," + FeedbackData.COLUMN_JSONRESPONSE
					+ " text" + "," + FeedbackData.COLUMN_TIMESTAMP + " text" + "," + FeedbackData.COLUMN_USERID + " text" + ");";
			db.execSQL(sqlCreateDefault_Edetailing);

		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}

	/**
	 * Only logs a warning; no table is dropped or altered, so the existing schema and rows stay as
	 * they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyBugfender.Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
	}
}
