/*
 * Column names shared by tables and queries; AbsTable creates all three in every table.
 */
package com.netease.cbgbase.db.table;

public interface IAbsTable {

    String _ID = "_id";
    String LAST_MODIFY_TIME = "last_modify_time";
    String CREATE_TIME = "create_time";

}
