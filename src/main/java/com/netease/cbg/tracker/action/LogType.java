/*
 * Log-type values that actions store under their log param.
 */
package com.netease.cbg.tracker.action;

public interface LogType {
    String TYPE_CLICK_EVENT = "click_event";
    String TYPE_APP_REQUEST = "app_request";
    String TYPE_APP_ERROR = "app_error";
    String TYPE_AUTO_TRACE = "app_auto_trace";
}
