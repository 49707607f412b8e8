/*
 * Generic row access for one table: inserts, updates, deletes and queries that run through the
 * helper's writable or readable database and turn rows into objects of type T. Subclasses supply
 * generateContentValues to map an object to columns and parserCursor to map the current cursor row
 * back. Every database call catches exceptions and prints them instead of throwing. Failures show
 * up as -1 from add, null from the query methods, or nothing at all for deletes and updates.
 */
package com.netease.cbgbase.db.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.cbgbase.db.table.AbsTable;
import com.netease.cbgbase.db.table.IAbsTable;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsQuery<T> implements IAbsTable {
    protected AbsTable mTable;
    protected String tableName;
    protected SQLiteOpenHelper dbHelper;

    /**
     * Table name and helper are copied once here, so the table needs its helper set before this
     * object is built; a null helper makes each later call fail inside its try block.
     */
    public AbsQuery(AbsTable table) {
        mTable = table;
        tableName = mTable.getTableName();
        dbHelper = mTable.getDbHelper();
    }

    /**
     * Unlike add(T), the new row id is dropped.
     */
    public void addItem(T data) {
        add(generateContentValues(data));
    }

    /**
     * One insert per item, each committed on its own; a failed insert is printed and later items
     * still run.
     */
    public void addItem(List<T> datas) {
        for (T t : datas) {
            addItem(t);
        }
    }

    public abstract void deleteItem(T data);

    public abstract void deleteItem(List<T> datas);

    protected abstract ContentValues generateContentValues(T data);

    protected abstract T parserCursor(Cursor cursor);


    public void delete(int i) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(tableName, "_id=?", new String[]{i + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids are joined into an IN list, e.g. [3, 7, 9] gives "_id in (3,7,9)"; the values are
     * inlined as text, so no whereArgs are passed.
     */
    public void delete(List<Integer> ids) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = String.format("_id in (%s)", StringUtil.join(ids, ",", new StringUtil.StringFilter() {
                @Override
                public String filter(Object obj) {
                    return toIdString((Integer) obj);
                }

                public String toIdString(Integer id) {
                    return String.valueOf(id);
                }
            }));
            db.delete(tableName, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long add(T t) {
        return add(generateContentValues(t));
    }

    /**
     * Returns the new row id; -1 comes either from insert itself on failure or from the catch
     * below.
     */
    public long add(ContentValues val) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            return database.insert(tableName, null, val);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Shorthand that matches the row by its _id through the general update.
     */
    public void update(ContentValues values, int _id) {
        update(values, _ID + " = ?", new String[]{String.valueOf(_id)});
    }

    public void update(ContentValues values, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.update(tableName, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public T query(int _id) {
        return query(null, _ID + " =?", new String[]{String.valueOf(_id)}, null, null, null);
    }

    /**
     * Reads only the first row: moveToFirst's result is ignored, so parserCursor must cope with an
     * empty cursor that is not on any row.
     */
    public T query(String sql, String[] whereArgs) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, whereArgs);
            try {
                T rs;
                cursor.moveToFirst();
                rs = parserCursor(cursor);
                return rs;
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same single-row rule as the raw form, but built from table query parts; returns null when
     * anything throws.
     */
    protected T query(String[] columns, String selection, String[] selectionArgs,
                      String groupBy, String having, String orderBy) {
        T rs = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
            try {
                cursor.moveToFirst();
                rs = parserCursor(cursor);
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            rs = null;
        }
        return rs;
    }

    /**
     * A new cursor sits before the first row, so the moveToNext loop visits every row in order; an
     * empty result gives an empty list, while an exception gives null.
     */
    protected List<T> queryList(String[] columns, String selection, String[] selectionArgs,
                                String groupBy, String having, String orderBy) {
        List<T> rs = null;
        try {
            rs = new ArrayList<T>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs,
                    groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                T t = parserCursor(cursor);
                rs.add(t);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            rs = null;
        }
        return rs;
    }

    /**
     * Raw-SQL variant of the list query, with the same empty-list versus null rule.
     */
    public List<T> queryList(String sql, String[] whereArgs) {
        List<T> rs = null;
        try {
            rs = new ArrayList<T>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, whereArgs);
            while (cursor.moveToNext()) {
                T t = parserCursor(cursor);
                rs.add(t);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            rs = null;
        }
        return rs;
    }

    /**
     * All columns of all rows in database order, with the same null-on-exception rule.
     */
    public List<T> queryAll() {
        List<T> rs = null;
        try {
            rs = new ArrayList<T>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query(tableName, null, null, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                T t = parserCursor(cursor);
                rs.add(t);
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            rs = null;
        }
        return rs;
    }

}
