/*
 * Holds one log message and its timestamp. The two-argument constructor leaves id at 0.
 */
package com.netease.cbgbase.statis.entity;

public class LogEntity {
  public int id;
  public long time;
  public String logStr;

  public LogEntity(long time, String logStr) {
    super();
    this.time = time;
    this.logStr = logStr;
  }

  public LogEntity(int id, long time, String desc) {
    super();
    this.time = time;
    this.logStr = desc;
    this.id = id;
  }

}
