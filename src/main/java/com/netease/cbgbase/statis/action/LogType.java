package com.netease.cbgbase.statis.action;

/**
 * 日志类型
 */

public interface LogType {
    //点击事件
    public static final String TYPE_CLICK_EVENT="click_event";

    //错误事件
    public static final String TYPE_APP_ERROR="app_error";

    //展示装备详情
    public static final String TYPE_SHOW_EQUIP_DETAIL="show_equip_detail";

    //请求
    public static final String TYPE_APP_REQUEST="app_request";

    //列表加载
    public static final String TYPE_APP_LIST_LOAD="app_list_load";

    //分享结果
    public static final String TYPE_SHARE_RESULT="share_result";
    //自动统计
    public static final String TYPE_AUTO_TRACE="app_auto_trace";

}
