/*
 * Supplies fixed logging limits keyed on whether a request uses POST: 100 entries and 1024000
 * characters per POST, 10 entries and 2048 per GET, plus a ten-day keep time and one constant
 * trace URL.
 */
package com.netease.cbgbase.statis.config;

/**
 * </p>
 * Log配置文件，也可作为配置文件基类
 * <p/>
 */
public class DefaultLogConfig implements LogConfig {
    protected static int LOG_NUM_GET = 10; // 每次请求时发送的日志条数，
    protected static int LOG_NUM_POST = 100; // 每次请求时发送的日志条数，
    /**
     * 86400000 ms is one day, so this is 864000000 ms, which still fits in an int; logKeepTime
     * widens it to long.
     */
    protected static final int LOG_10DAY = 86400000 * 10; // 日志保存最长时间
    protected static final int LOG_MAX_SIZE_2K = 2048; // 最大日志长度，
    protected static final int LOG_MAX_SIZE_1M = 1024000; // 最大日志长度，
    public static final String HTTP_TRACE_URL_BASE = "http://log-tracer.example/1.gif";
    @Override
    public int getMaxNum(boolean isPostMethod) {
        return isPostMethod ? LOG_NUM_POST : LOG_NUM_GET;
    }

    @Override
    public long logKeepTime() {
        return LOG_10DAY;
    }

    @Override
    public int getMaxSize(boolean isPostMethod) {
        return isPostMethod ? LOG_MAX_SIZE_1M : LOG_MAX_SIZE_2K;
    }

    @Override
    public String getTraceUrl() {
        return HTTP_TRACE_URL_BASE;
    }
}
