/*
 * Holds the log-type strings that the scan and click actions hand to their base classes as their
 * type.
 */
package com.netease.cbg.statis;

import com.netease.cbg.tracker.action.LogType;

public class CbgLogType implements LogType {

    /**
     * 查看装备详情
     */
    public static final String TYPE_SHOW_EQUIP_DETAIL = "show_equip_detail";

    /**
     * 点击
     */
    public static final String TYPE_CLICK_EVENT = "click_event";

}
