/*
 * SQLite open helper that forwards database creation and upgrade to every registered table, in the
 * order the tables were added. addTable also hands each table this helper, which the table's
 * queries later use to open the database. Tables must therefore be added before the database is
 * first opened.
 */
package com.netease.cbgbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.cbgbase.db.table.AbsTable;

import java.util.ArrayList;
import java.util.List;

public class AbsDatabaseHelper extends SQLiteOpenHelper {

    private List<AbsTable> tables = new ArrayList<AbsTable>();

    protected AbsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public AbsDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        this(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // An exception from one table ends the loop, so tables after it are neither created
            // nor upgraded; the error is only printed.
            for (AbsTable table : tables) {
                table.onCreate(db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            for (AbsTable table : tables) {
                table.onUpgrade(db, oldVersion, newVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTable(AbsTable table) {
        table.setDbHelper(this);
        tables.add(table);
    }

}
