/*
 * Holds the log database name and the upload limits. The post flag switches between a large batch
 * profile (100 entries, 1024000 bytes) and a small one (10 entries, 2048 bytes).
 */
package com.netease.cbg.autotracker.config;

import android.content.Context;

public class TraceConfig {

    protected final static int LOG_MAX_SIZE_1M = 1024000;
    protected final static int LOG_MAX_SIZE_2K = 2 * 1024;
    protected static int LOG_NUM_GET = 10;
    protected static int LOG_NUM_POST = 100;
    /**
     * This is 10 days in milliseconds, 864,000,000, which fits in an int.
     */
    protected final static int LOG_10DAY = 3600 * 24 * 10 * 1000;

    public long logKeepTime() {
        return LOG_10DAY;
    }

    private boolean post;

    private String dbName;

    public TraceConfig(Context context) {
        // The default name is derived from the package name, for example com.example.app.log_db.
        dbName = context.getPackageName() + ".log_db";
    }

    /**
     * dbName is used as given; ctx is not read.
     */
    public TraceConfig(Context ctx, String dbName) {
        this.dbName = dbName;
    }

    public String getTraceUrl() {
        return HTTP_TRACE_URL_BASE;
    }

    public static final String HTTP_TRACE_URL_BASE = "http://tracer.example/1.gif";

    public int getMaxNum() {
        return isPost() ? LOG_NUM_POST : LOG_NUM_GET;
    }

    public int getMaxSize() {
        return isPost() ? LOG_MAX_SIZE_1M : LOG_MAX_SIZE_2K;
    }

    public boolean isPost() {
        return post;
    }

    public String getDbName() {
        return dbName;
    }

    public void setPost(boolean post) {
        this.post = post;
    }
}
