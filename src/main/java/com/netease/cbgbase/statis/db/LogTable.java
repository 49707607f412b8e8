/*
 * Maps LogEntity objects to rows of tb_log_msg, which has message and time columns, through one
 * shared instance held by a Singleton wrapper. Writes go through generateContentValues, which also
 * stamps create and modify times. Reads go through parserCursor, which rebuilds each entity from
 * _id, message and time. Deletes work only by the entity id.
 */
package com.netease.cbgbase.statis.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.netease.cbgbase.db.table.AbsTable;
import com.netease.cbgbase.statis.entity.LogEntity;
import com.netease.cbgbase.utils.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * LogTable
 */

public class LogTable extends AbsTable<LogEntity> {
    public static final String NAME = "tb_log_msg";

    public static final String LOGMSG = "log_message";
    public static final String LOGTIME = "log_time";

    private static Singleton<LogTable> instance = new Singleton<LogTable>() {

        @Override
        protected LogTable init() {
            return createInstance();
        }

        protected LogTable createInstance() {
            return new LogTable();
        }
    };

    /**
     * The constructor is private, so getInstance is the only way in. The column names declared
     * here must match the keys used in generateContentValues and parserCursor.
     */
    private LogTable() {
        super(NAME);
        addColumn(LOGMSG, "text not null");
        addColumn(LOGTIME, "integer");
    }

    public static LogTable getInstance() {
        return instance.get();
    }

    @Override
    public void deleteItem(LogEntity entity) {
        delete(entity.id);
    }

    @Override
    public void deleteItem(List<LogEntity> entityList) {
        // Collects the ids so that one delete call removes the whole batch. Entities built with
        // the two-argument constructor still carry id 0.
        final List<Integer> ids = new ArrayList<Integer>();
        for (LogEntity entity : entityList) {
            ids.add(entity.id);
        }
        delete(ids);
    }

    @Override
    protected ContentValues generateContentValues(LogEntity logEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOGMSG, logEntity.logStr);
        contentValues.put(LOGTIME, logEntity.time);

        // Both stamps take the wall-clock time at the moment of writing, separate from the
        // entity's own log_time.
        contentValues.put("create_time", System.currentTimeMillis());
        contentValues.put("last_modify_time", System.currentTimeMillis());

        return contentValues;
    }

    @Override
    protected LogEntity parserCursor(Cursor cursor) {

        // _id is never put into the ContentValues here, so its value comes from the database row
        // itself.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String message = cursor.getString(cursor.getColumnIndexOrThrow(LOGMSG));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(LOGTIME));

        return new LogEntity(id, time, message);
    }
}
