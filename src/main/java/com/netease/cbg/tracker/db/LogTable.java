/*
 * Builds the tb_log_msg schema from five column definitions and runs inserts, deletes and full
 * reads through the SQLiteOpenHelper given at construction, asking it for a writable or readable
 * database on each call. Rows go in through generateContentValues and come back as LogEntity
 * through parserCursor. Each database call is wrapped so an exception is printed instead of
 * thrown; add then returns -1 and queryAll returns null.
 */
package com.netease.cbg.tracker.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.cbg.tracker.Utils;
import com.netease.cbg.tracker.entity.LogEntity;

import java.util.ArrayList;
import java.util.List;

public class LogTable {
    public static final String _ID = "_id";
    public static final String LAST_MODIFY_TIME = "last_modify_time";
    public static final String CREATE_TIME = "create_time";
    public static final String LOGMSG = "log_message";
    public static final String LOGTIME = "log_time";

    /**
     * The table name is written out here, in LOG_TABLE_NAME and inside createSql; all three must
     * stay equal for the created table and the queried one to match.
     */
    private String tableName = "tb_log_msg";

    public static final String LOG_TABLE_NAME = "tb_log_msg";
    protected List<String> mColumnList = new ArrayList<>();
    private SQLiteOpenHelper helper;
    private String createSql;

    public LogTable(SQLiteOpenHelper helper) {
        this.helper = helper;
        mColumnList.add(String.format("%s %s", _ID, "integer primary key autoincrement"));
        mColumnList.add(String.format("%s %s", LAST_MODIFY_TIME, "integer"));
        mColumnList.add(String.format("%s %s", CREATE_TIME, "integer"));
        mColumnList.add(String.format("%s %s", LOGMSG, "text not null"));
        mColumnList.add(String.format("%s %s", LOGTIME, "integer"));
        // The column definitions go with a "," separator to Utils.join to form the statement body;
        // IF NOT EXISTS lets it run against a database that already has the table.
        createSql = "CREATE TABLE IF NOT EXISTS tb_log_msg(" + Utils.join(mColumnList, ",") + ")";
    }

    public void add(LogEntity logEntity) {
        add(generateContentValues(logEntity));
    }

    public void delete(int id) {
        try {
            // The id is passed as a bound argument rather than spliced into the where clause.
            helper.getWritableDatabase().delete(tableName, "_id=?", new String[]{id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(List<Integer> ids) {
        try {
            List<String> idList = new ArrayList<>();
            for (int i = 0; i < ids.size(); ++i) {
                idList.add(String.valueOf(ids.get(i)));
            }
            // The ids are ints turned into strings, so the inlined list holds only digits and
            // minus signs; for ids 3 and 7 the parts "3" and "7" are joined with "," inside the in
            // (...) clause.
            String allId = Utils.join(idList, ",");
            helper.getWritableDatabase().delete(tableName, String.format("_id in (%s)", allId), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            // A null where clause deletes every row in the table.
            helper.getWritableDatabase().delete(tableName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteItem(List<LogEntity> list) {
        List<Integer> integerList = new ArrayList<>();
        for (LogEntity entity : list) {
            // Each entity contributes its id field; entities made with the two-argument LogEntity
            // constructor carry the default 0.
            integerList.add(entity.id);
        }
        delete(integerList);
    }

    public long add(ContentValues contentValues) {
        long id = -1;
        try {
            // insert gives the new row id, or -1 when the row is not written; -1 also remains when
            // an exception is caught.
            id = helper.getWritableDatabase().insert(tableName, null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public List<LogEntity> queryAll() {
        List<LogEntity> list = null;
        try {
            list = new ArrayList<>();
            // All columns are requested with no filter and no ordering, so rows come back in
            // whatever order SQLite yields them.
            Cursor cursor = helper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parserCursor(cursor));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure part way through discards the partly filled list, so callers get null
            // rather than a partial result; a table with no rows gives an empty list.
            list = null;
        }
        return list;
    }

    protected ContentValues generateContentValues(LogEntity entity) {
        ContentValues cv = new ContentValues();
        // _id is left unset so the autoincrement key assigns it; log_message is declared not null,
        // so an entity with a null logStr makes the insert fail and add return -1.
        cv.put(LOGMSG, entity.logStr);
        cv.put(LOGTIME, entity.time);
        // Both bookkeeping timestamps get the current time in milliseconds, read separately, while
        // log_time keeps the entity's own time.
        cv.put(CREATE_TIME, System.currentTimeMillis());
        cv.put(LAST_MODIFY_TIME, System.currentTimeMillis());
        return cv;
    }

    protected LogEntity parserCursor(Cursor cursor) {
        // Only _id, log_message and log_time are read back; getColumnIndexOrThrow throws when a
        // column is absent, which queryAll turns into a null result.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
        String string = cursor.getString(cursor.getColumnIndexOrThrow(LOGMSG));
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(LOGTIME));
        return new LogEntity(id, time, string);
    }

    public String getCreateSQL() {
        return createSql;
    }
}
