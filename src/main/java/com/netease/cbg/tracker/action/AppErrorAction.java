/*
 * Error event with log type app_error, carrying error_type and info params; Tracker raises one
 * when a batch fails to send.
 */
package com.netease.cbg.tracker.action;

public class AppErrorAction extends Action {
    public AppErrorAction(String errorType, String errorMsg) {
        setLog(LogType.TYPE_APP_ERROR);
        addParam("error_type", errorType);
        addParam("info", errorMsg);
    }

}
