/*
 * Opens a version-1 SQLite database under the given name and forwards every log operation to one
 * LogTable that holds this helper. onCreate runs the table's CREATE TABLE IF NOT EXISTS statement,
 * so tb_log_msg is created the first time a readable or writable database is requested.
 */
package com.netease.cbg.tracker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.cbg.tracker.entity.LogEntity;

import java.util.List;

public class LogDB extends SQLiteOpenHelper {
    public static final int DB_VERSION_CODE = 1;
    private LogTable table = new LogTable(this);

    public LogDB(Context context, String name) {
        super(context, name, null, DB_VERSION_CODE);
    }

    public void saveMsgLog(LogEntity entity) {
        table.add(entity);
    }

    public List<LogEntity> queryAll() {
        return table.queryAll();
    }

    public void deleteAll() {
        table.deleteAll();
    }

    public void deleteLog(int id) {
        table.delete(id);
    }

    public void deleteAll(List<LogEntity> list) {
        table.deleteItem(list);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(table.getCreateSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
