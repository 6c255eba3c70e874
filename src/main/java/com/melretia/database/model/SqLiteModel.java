/*
 * Gives subclasses generic create, read, update, delete and count operations on a single SQLite
 * table. A subclass supplies the table name, the key column, a factory for blank instances, a
 * mapping from fields to ContentValues and a mapping from a cursor row back onto an instance. The
 * query methods call create and then fetch for each row, and save combines GetColumnValues with
 * the id field to choose between update and insert. Every operation is synchronized on the model
 * instance and catches and logs its own errors, returning an empty list, zero, false or nothing
 * instead of throwing.
 */
package com.melretia.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.bugfender.MyBugfender;

import com.melretia.database.sqlite.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FeedbackDataModel passes itself as T, so create and fetch build and fill instances of the same
 * class that runs the query.
 */
public abstract class SqLiteModel<T> {
    private static final String TAG = SqLiteModel.class.getName();
    /**
     * Zero means not yet stored: save and delete use the key column only when it is nonzero and
     * fall back to getOtherUpdateCondition otherwise, and save overwrites it with the row id
     * returned by insert.
     */
    protected long id;
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    protected abstract String getTableName();
    protected abstract String getKeyColumn();

    /**
     * This is the override function
     */
    protected String getOtherUpdateCondition() {
        // Returns a raw WHERE clause that save and delete use only when id is zero; the default
        // null makes save insert and makes delete(Context) return false.
        return null;
    }
    protected abstract T create();
    protected abstract ContentValues GetColumnValues();
    protected abstract void fetch(T t, Cursor cursor);

    /**
     * A limit of 0 means every row of the table is returned.
     */
    public synchronized List<T> list(Context context) {
        return list( context, 0);
    }

    public synchronized List<T> list(Context context, int limit) {
        List<T> list = new ArrayList<T>();
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            String[] columns = null;
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String sLimit = null;
            // Zero leaves LIMIT out of the query; for example, a limit of 10 becomes the string
            // "10".
            if (limit != 0)
                sLimit = Integer.toString(limit);
            Cursor cursor = null;
            try {
                cursor = db.query(table, columns, selection, selectionArgs,
                        groupBy, having, orderBy, sLimit);
                // moveToFirst is false on an empty result, which leaves the list empty; otherwise
                // each row gets a fresh instance from create that fetch then fills.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        T t = create();
                        fetch(t, cursor);
                        list.add(t);
                        cursor.moveToNext();
                    }
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error rather than an Exception, so it needs its own
                // catch; rows added before the failure stay in the returned list.
                MyBugfender.Log.e(TAG,e);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            } finally {
                // Runs whether or not the query or a fetch threw, so the cursor is released on
                // every path once it has been opened.
                if (cursor != null)
                    cursor.close();
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return list;
    }

    /**
     * Works like list(Context, int), with where as the selection and selectionArgs filling its ?
     * placeholders in order; a null where returns every row.
     */
    public synchronized List<T> list(Context context, int limit, String where, String[] selectionArgs) {
        List<T> list = new ArrayList<T>();
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            String[] columns = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String sLimit = null;
            if (limit != 0)
                sLimit = Integer.toString(limit);
            Cursor cursor = null;
            try {
                cursor = db.query(table, columns, where, selectionArgs,
                        groupBy, having, orderBy, sLimit);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        T t = create();
                        fetch(t, cursor);
                        list.add(t);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return list;
    }

    /**
     * Runs arbitrary SQL and returns each row as a JSONObject keyed by column name, with every
     * value read as a string and null cells turned into empty strings.
     */
    protected synchronized JSONArray list(Context context, String sql) {
        JSONArray resultSet = new JSONArray();
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                // Move to first row
                cursor.moveToFirst();
                // On an empty result isAfterLast is already true, so the array comes back empty.
                while (!cursor.isAfterLast()) {
                    int totalColumn = cursor.getColumnCount();
                    JSONObject rowObject = new JSONObject();
                    for (int i = 0; i < totalColumn; i++) {
                        if (cursor.getColumnName(i) != null) {
                            // A failure on one cell is logged and skipped, so the row is still
                            // added with its remaining columns; two columns with the same name
                            // share one key, and the later value wins.
                            try {
                                if (cursor.getString(i) != null) {
                                    rowObject.put(cursor.getColumnName(i),
                                                    cursor.getString(i));
                                } else {
                                    rowObject.put(cursor.getColumnName(i),
                                            "");
                                }
                            } catch (OutOfMemoryError e) {
                                MyBugfender.Log.e(TAG,e);
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG,e);
                            }
                        }
                    }
                    resultSet.put(rowObject);
                    cursor.moveToNext();
                }
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG,ex);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
        return resultSet;
    }

    /**
     * Upserts this object. With a nonzero id it updates the row whose key equals the id and
     * inserts only if no row matched; with id zero it updates by getOtherUpdateCondition or, if
     * that is null, inserts. For example, id 5 with no row 5 gives an update count of 0, so it
     * inserts, and setId takes the new row id, which for FeedbackDataModel comes from SQLite
     * because Id is not among the values.
     */
    public synchronized void save(Context context) {
        try {
            ContentValues values = GetColumnValues();
            Boolean insert = false;
            String table = getTableName();
            String idColumn = getKeyColumn();
            long id = getId();
            SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);

            try {

                if (id != 0) {
                    // Try update first
                    if (db.update(table, values, idColumn + " = "
                            + id, null) == 0)
                        insert = true;
                } else {
                    // Update by the other condition if there is one, else insert
                    String query = getOtherUpdateCondition();
                    // The subclass clause is used verbatim as the WHERE clause, so if it matches
                    // several rows, all of them receive the same values.
                    if (query != null) {
                        if (db.update(table, values, query, null) == 0)
                            insert = true;
                    } else {
                        insert = true;
                    }
                }
                if (insert) {
                    // insert returns the new row id, or -1 if it fails, and either value becomes
                    // this object's id.
                    id = db.insert(table, null, values);
                    setId(id);
                }
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG,ex);
            }
        }
        catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
    }

    /**
     * Performs the same upsert as save(Context), but against a database handle the caller
     * supplies, so it runs on that connection and inside any transaction open on it; a null handle
     * makes the call do nothing.
     */
    public synchronized void save(Context context, SQLiteDatabase db) {
        try {
            ContentValues values = GetColumnValues();
            Boolean insert = false;
            String table = getTableName();
            String idColumn = getKeyColumn();
            long id = getId();
            if(db!=null) {
                try {

                    if (id != 0) {
                        // Try update first
                        if (db.update(table, values, idColumn + " = "
                                + id, null) == 0)
                            insert = true;
                    } else {
                        // Update by the other condition if there is one, else insert
                        String query = getOtherUpdateCondition();
                        if (query != null) {
                            if (db.update(table, values, query, null) == 0)
                                insert = true;
                        } else {
                            insert = true;
                        }
                    }
                    if (insert) {
                        id = db.insert(table, null, values);
                        setId(id);
                    }
                } catch (OutOfMemoryError e) {
                    MyBugfender.Log.e(TAG, e);
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        }
        catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
    }

    /**
     * Deletes by key when id is nonzero, otherwise by the subclass condition. If that is null too,
     * nothing is deleted and false is returned.
     */
    public synchronized Boolean delete(Context context) {
        String idColumn = getKeyColumn();
        long id = getId();
        String sql;
        if (id != 0) {
            // For example, key column Id and id 7 give the clause Id = 7.
            sql = idColumn + " = " + id;
        }
        else
        {
            sql = getOtherUpdateCondition();
            if (sql == null)
                return false;
        }
        // id is not reset after a successful delete, so a later save first tries an update on the
        // old key and then inserts.
        return delete(context, sql);
    }

    /**
     * Returns true only if at least one row was removed; errors and zero matches both give false.
     * A null whereClause deletes every row in the table.
     */
    public synchronized Boolean delete(Context context, String whereClause) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            String table = getTableName();

            db = SQLiteHelper.getWritableDatabaseInstance(context);
            try {
                if (db.delete(table, whereClause, null) > 0)
                    result = true;
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG,ex);
            }
        }
        catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
        return result;
    }

    /**
     * Works like delete(Context, String), but binds selectionArgs to the ? placeholders in
     * whereClause.
     */
    public synchronized Boolean delete(Context context, String whereClause, String [] selectionArgs) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            String table = getTableName();

            db = SQLiteHelper.getWritableDatabaseInstance(context);
            try {
                if (db.delete(table, whereClause, selectionArgs) > 0)
                    result = true;
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG,ex);
            }
        }
        catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
        return result;
    }

    /**
     * Returns a list rather than a single object; it is empty when no row matches or the query
     * fails.
     */
    public synchronized List<T> load(Context context, int id) {
        List<T> list = new ArrayList<T>();
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            String idColumn = getKeyColumn();
            String[] columns = null;
            String selection;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String sLimit = null;
            // The id is concatenated into the clause as a number, for example Id = 3.
            selection = idColumn + " = " + id;
            try {
                // Table , Columns , Selection , SelectionArgs , GroupBy , Having ,
                // OrderBy , Limit
                Cursor cursor = db.query(table, columns, selection, selectionArgs,
                        groupBy, having, orderBy, sLimit);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        T t = create();
                        fetch(t, cursor);
                        list.add(t);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return list;
    }

    /**
     * where is raw SQL with no bound arguments; a null where returns all rows.
     */
    public synchronized List<T> load(Context context, String where) {
        List<T> list = new ArrayList<T>();
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            String[] columns = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String sLimit = null;
            try {
                Cursor cursor = db.query(table, columns, where, selectionArgs,
                        groupBy, having, orderBy, sLimit);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        T t = create();
                        fetch(t, cursor);
                        list.add(t);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return list;
    }

    /**
     * Counts all rows of the table through DatabaseUtils; on any error the result stays 0, which
     * looks the same as an empty table.
     */
    public synchronized long count(Context context) {
        long id = 0;
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            try {
                id = DatabaseUtils.queryNumEntries(db,table);
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return id;
    }

    /**
     * where is passed as the selection, so a null where counts all rows; errors return 0.
     */
    public synchronized long count(Context context, String where) {
        long id = 0;
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            try {
                id = DatabaseUtils.queryNumEntries(db,table,where);
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return id;
    }

    /**
     * Filters the same way as list(Context, int, String, String[]) with a limit of 0, closing the
     * cursor on every path.
     */
    public synchronized List<T> load(Context context, String where, String [] selectionArgs) {
        List<T> list = new ArrayList<T>();
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            String[] columns = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String sLimit = null;
            Cursor cursor = null;
            try {
                cursor = db.query(table, columns, where, selectionArgs,
                        groupBy, having, orderBy, sLimit);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        T t = create();
                        fetch(t, cursor);
                        list.add(t);
                        cursor.moveToNext();
                    }
                }
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return list;
    }

    /**
     * Counts the rows matching where, with selectionArgs bound to its placeholders; returns 0 on
     * any error.
     */
    public synchronized long count(Context context, String where, String [] selectionArgs) {
        long id = 0;
        try {
            SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
            String table = getTableName();
            try {
                id = DatabaseUtils.queryNumEntries(db,table,where,selectionArgs);
            } catch (OutOfMemoryError e) {
                MyBugfender.Log.e(TAG,e);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG,e);
            }
        }
        catch (Exception ex) {
            MyBugfender.Log.e(TAG,ex);
        }
        return id;
    }
}
