/*
 * Stores statistics log entries in a single-table SQLite database until they are uploaded. The
 * database is built once, on first get(), through a lazy singleton, and its constructor registers
 * the log table. Each public method passes straight to that table's query or delete helpers.
 * Callers save entries, read them all back, then delete them by id or by the list they read.
 */
package com.netease.cbgbase.statis.db;

import android.content.Context;

import com.netease.cbgbase.CommApp;
import com.netease.cbgbase.db.AbsDatabaseHelper;
import com.netease.cbgbase.statis.entity.LogEntity;
import com.netease.cbgbase.utils.Singleton;

import java.util.List;

/**
 * Store of the statistics logs waiting for upload; one LogTable.
 */
public class LogDB extends AbsDatabaseHelper {
    public static final String DB_NAME = "cbgbase_statis_log.db";
    public static final int DB_VERSION_CODE = 1;

    /**
     * Reads CommApp.getContext() when the first get() happens, so that context has to be available
     * by then.
     */
    private static Singleton<LogDB> instance = new Singleton<LogDB>() {

        @Override
        protected LogDB init() {
            return createInstance();
        }

        protected LogDB createInstance() {
            return new LogDB(CommApp.getContext());
        }
    };

    private LogDB(Context context) {
        super(context, DB_NAME, DB_VERSION_CODE);
        addTable(LogTable.getInstance());
    }

    public static LogDB get() {
        return instance.get();
    }

    public void saveMsgLog(LogEntity entity) {
        LogTable.getInstance().getQuery().addItem(entity);
    }

    public List<LogEntity> queryMsgLog() {
        return LogTable.getInstance().getQuery().queryAll();
    }

    public void deleteMsgLogByID(int id) {
        LogTable.getInstance().delete(id);
    }

    public void deletePartMsgLogByID(List<LogEntity> list) {
        LogTable.getInstance().deleteItem(list);
    }
}
