/*
 * Holds one log row as a numeric id, a timestamp and the message text; the two-argument
 * constructor leaves id at 0 for entries not yet stored.
 */
package com.netease.cbg.tracker.entity;

public class LogEntity {
    public int id;
    public long time;
    public String logStr;

    public LogEntity(long time, String logStr) {
        this.time = time;
        this.logStr = logStr;
    }

    public LogEntity(int id, long time, String logStr) {
        this.time = time;
        this.logStr = logStr;
        this.id = id;
    }
}
