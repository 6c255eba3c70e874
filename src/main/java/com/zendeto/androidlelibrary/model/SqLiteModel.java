/*
 * Gives each table model a shared SQLite layer. Subclasses supply the table name, the key column,
 * a blank instance, a row-to-object mapper and a values builder, and the base class runs the
 * queries and writes. Every typed list and load method queries through a readable database from
 * SQLiteHelper and, for each cursor row, calls create and then fetch. Because no column list is
 * passed, fetch reads columns by position in the table's own order. save and delete use the
 * writable database and pick their row by id, falling back to getOtherUpdateCondition when id is
 * zero.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SqLiteModel<T> {
	private static final String TAG = SqLiteModel.class.getName();

	/**
	 * An id of zero marks a record with no known key, so save and delete fall back to
	 * getOtherUpdateCondition.
	 */
	protected long id;

	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id = id;
	}

	protected abstract ContentValues GetColumnValues();
	protected abstract String getTableName();
	protected abstract String getKeyColumn();
	protected abstract T create();
	protected abstract void fetch(T model, Cursor cursor);
	/**
	 * A raw where clause that save and delete use when id is zero. The default null makes save
	 * insert and delete return false in that case.
	 */
	protected String getOtherUpdateCondition()
	{
		return null;
	}

	public List<T> list(Context context) {
		return list(context, 0);
	}

	/**
	 * A limit of 0 adds no LIMIT clause, while a limit of 5, for example, passes "5" to query.
	 */
	public List<T> list(Context context, int limit) {
		List<T> types = new ArrayList<T>();
		SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
		String columns[] = null;
		String tableName = getTableName();
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limitStr = null;
		if (limit != 0)
			limitStr = Integer.toString(limit);
		Cursor cursor = db.query(tableName, columns, null, selectionArgs, groupBy, having, orderBy, limitStr);

		// moveToFirst returns false on an empty result, so an empty list is returned.
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				T type = create();

				fetch(type, cursor);
				types.add(type);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return types;
	}

	/**
	 * Any ? placeholders in whereQuery are filled from selectionArgs in order, and a null
	 * whereQuery returns every row.
	 */
	public List<T> list(Context context, int limit, String whereQuery, String[] selectionArgs ) {
		List<T> types = new ArrayList<T>();
		SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
		String columns[] = null;
		String tableName = getTableName();
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limitStr = null;
		if (limit != 0)
			limitStr = Integer.toString(limit);
		Cursor cursor = db.query(tableName, columns, whereQuery, selectionArgs, groupBy, having, orderBy, limitStr);

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				T type = create();

				fetch(type,cursor);
				types.add(type);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return types;
	}

	/**
	 * Runs arbitrary SQL and turns each row into a JSONObject keyed by column name. Every value is
	 * read as a string, and SQL NULL becomes an empty string.
	 */
	protected JSONArray list(Context context, String sqlQuery) {
		SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);

		JSONArray resultSet	= new JSONArray();
		Cursor cursor = db.rawQuery(sqlQuery, null);
		// The result of moveToFirst is not checked here. On an empty result isAfterLast is already
		// true, so the loop body never runs.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();

			for (int i = 0; i < totalColumn; i++)
				if (cursor.getColumnName(i) != null) {
					// If putting one column fails, it is logged and skipped, and the rest of the
					// row is still added.
					try {
						if (cursor.getString(i) != null)
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						else
							rowObject.put(cursor.getColumnName(i), "");
					} catch (Exception e) {
						MyBugfender.Log.e(TAG, e);
					}
				}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}
		cursor.close();

		return resultSet;
	}

	/**
	 * Works as an upsert: it updates by key when id is non-zero, otherwise by
	 * getOtherUpdateCondition, and inserts when no row matched or there is no condition. For
	 * example, with id 7 and no row where Id = 7, the update touches 0 rows, so the values are
	 * inserted and id becomes the new row id.
	 */
	public void save(Context context) {
		ContentValues values = GetColumnValues();

		Boolean doInsert = false;

		String tableName = getTableName();
		String key = getKeyColumn();
		long id = getId();

		SQLiteDatabase db= SQLiteHelper.getWritableDatabaseInstance(context);

		if (id != 0) {
			// The clause is built by concatenation, so key Id and id 7 give "Id = 7".
			int affectedRows = db.update(tableName, values, key + " = " + id, null);

			if (affectedRows == 0)
				doInsert = true;
		} else {
			//special update for records that don't have the update column
			//eg update model2 where model1 = 1
			String otherUpdateCondition = getOtherUpdateCondition();
			if (otherUpdateCondition != null)
			{
				int affectedRows = db.update(tableName, values, otherUpdateCondition, null);
				if (affectedRows == 0)
					doInsert = true;
			}else
				doInsert = true;
		}

		if (doInsert) {
			long rowID = db.insert(tableName, null, values);

			// Stores the row id returned by insert, which is -1 if the insert fails.
			setId(rowID);
		}
	}

	/**
	 * Deletes by key when the id is non-zero, else by getOtherUpdateCondition. If that is null
	 * nothing is deleted and false is returned.
	 */
	public Boolean delete(Context context) {
		long id = getId();
		String whereStr;

		if (id != 0)
		{
			whereStr = getKeyColumn() + " = " + id;
		}
		else
		{
			whereStr = getOtherUpdateCondition();
			if (whereStr == null)
				return false;
		}

		return delete(context, whereStr);
	}

	/**
	 * Returns true only when at least one row was deleted. A null where deletes every row of the
	 * table.
	 */
	public Boolean delete(Context context, String where) {
		String table = getTableName();
		SQLiteDatabase db= SQLiteHelper.getWritableDatabaseInstance(context);

		int result = db.delete(table, where, null);

		return (result > 0);
	}

	public Boolean delete(Context context, String where, String[] selections) {
		String table = getTableName();
		SQLiteDatabase db= SQLiteHelper.getWritableDatabaseInstance(context);

		int result = db.delete(table, where, selections);

		return (result > 0);
	}

	/**
	 * Loads rows whose key column equals id, so a unique key gives zero or one element.
	 */
	public List<T> load(Context context, int id)
	{
		List<T> types = new ArrayList<T>();
		SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);

		String columns[] = null;
		String tableName = getTableName();
		String key = getKeyColumn();
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limitStr = null;

		Cursor cursor = db.query(tableName, columns, key + " = " + id, selectionArgs, groupBy, having, orderBy, limitStr);

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				T type = create();

				fetch(type, cursor);
				types.add(type);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return types;
	}

	/**
	 * where is used as raw SQL with no bound arguments, and null loads the whole table.
	 */
	public List<T> load(Context context, String where)
	{
		List<T> types = new ArrayList<T>();
		SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);

		String columns[] = null;
		String tableName = getTableName();
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limitStr = null;

		Cursor cursor = db.query(tableName, columns, where, selectionArgs, groupBy, having, orderBy, limitStr);

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				T type = create();

				fetch(type, cursor);
				types.add(type);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return types;
	}

	/**
	 * Fills ? placeholders in where from selections, in order.
	 */
	public List<T> load(Context context, String where, String[] selections)
	{
		List<T> types = new ArrayList<T>();
		SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);

		String columns[] = null;
		String tableName = getTableName();
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limitStr = null;

		Cursor cursor = db.query(tableName, columns, where, selections, groupBy, having, orderBy, limitStr);

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				T type = create();

				fetch(type, cursor);
				types.add(type);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return types;
	}
}
