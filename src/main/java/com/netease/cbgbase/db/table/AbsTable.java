/*
 * Base for a table definition: collects column definitions and creates the table when the helper
 * creates or upgrades the database. It also exposes a lazily built AbsQuery whose abstract hooks
 * call back into this class. Subclasses add their columns with addColumn and implement the
 * object-to-row and row-to-object mappings.
 */
package com.netease.cbgbase.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.db.query.AbsQuery;
import com.netease.cbgbase.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbsTable<T> implements IAbsTable {
    protected String tableName;
    protected SQLiteOpenHelper dbHelper;
    protected List<String> mColumnList = new ArrayList<String>();
    protected Set<String> columnCache = new HashSet<String>();

    /**
     * Every table starts with _id as an autoincrement primary key plus two integer time columns;
     * subclass columns follow in the order they are added.
     */
    public AbsTable(String name) {
        tableName = name;
        addColumn(_ID, "integer primary key autoincrement");
        addColumn(LAST_MODIFY_TIME, "integer");
        addColumn(CREATE_TIME, "integer");
    }

    public final String getTableName() {
        return tableName;
    }

    public final SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    public void onCreate(SQLiteDatabase db) {
        checkAndCreateTable(db);
    }

    /**
     * Upgrade only runs the create-if-missing statement, so an existing table keeps its old
     * columns.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        checkAndCreateTable(db);
    }

    protected void checkAndCreateTable(SQLiteDatabase db) {
        // E.g. a table "t" with only the base columns gives CREATE TABLE IF NOT EXISTS t(_id
        // integer primary key autoincrement,last_modify_time integer,create_time integer).
        String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + StringUtil.join(mColumnList, ",") + ")";
        LogHelper.d("suntest", "CREATE_SQL:" + CREATE_SQL);
        db.execSQL(CREATE_SQL);
    }

    /**
     * Names are checked against columnCache; a repeated name throws IllegalArgumentException
     * before anything is added.
     */
    protected void addColumn(String name, String defination) {
        if (columnCache.contains(name)) {
            throw new IllegalArgumentException("duplicate column:" + name);
        } else {
            columnCache.add(name);
        }
        mColumnList.add(String.format("%s %s", name, defination));
    }

    public void setDbHelper(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    private AbsQuery<T> query;

    /**
     * Row access for this table. Built on first use, so the table must already be added to its
     * AbsDatabaseHelper.
     */
    public AbsQuery<T> getQuery() {
        // Built once and reused; because AbsQuery copies the helper when constructed, a
        // setDbHelper call after this point does not reach it.
        if (query == null) {
            query = new AbsQuery<T>(this) {
                @Override
                public void deleteItem(T data) {
                    AbsTable.this.deleteItem(data);
                }

                @Override
                public void deleteItem(List<T> datas) {
                    AbsTable.this.deleteItem(datas);
                }

                @Override
                protected ContentValues generateContentValues(T data) {
                    return AbsTable.this.generateContentValues(data);
                }

                @Override
                protected T parserCursor(Cursor cursor) {
                    return AbsTable.this.parserCursor(cursor);
                }
            };
        }
        return query;
    }

    public abstract void deleteItem(T data);

    public abstract void deleteItem(List<T> datas);

    protected abstract ContentValues generateContentValues(T data);

    protected abstract T parserCursor(Cursor cursor);

    public void delete(int id) {
        getQuery().delete(id);
    }

    public void delete(List<Integer> ids) {
        getQuery().delete(ids);
    }
}
