/*
 * String values written into an action's "action" param. The two deprecated values are still
 * produced by AutoTracker's page-create and page-switch traces.
 */
package com.netease.cbg.autotracker.entity;

public class ActionType {

    public final static String APP_INIT = "app_init";
    public final static String TYPE_PAGE_STOP = "page_stop";
    public final static String TYPE_PAGE_ENTER = "page_enter";
    @Deprecated
    public final static String TYPE_PAGE_CREATE = "page_create";

    @Deprecated
    public static final String TYPE_PAGE_SWITCH = "page_switch";
    public final static String TYPE_CLICK_EVENT = "click_event";
    public final static String TYPE_LIST_ITEM_CLICK_EVENT = "list_item_click";
    public final static String TYPE_OPTIONS_ITEM_SELECT = "options_item_click";
}
