/*
 * Builds an editable "app_error" action carrying the error type and info parameters.
 */
package com.netease.cbgbase.statis.action;

/**
 * app错误
 */
public class AppErrorAction extends Action {
    public AppErrorAction(String errorType, String info) {
        setLog("app_error");
        addParam("error_type", errorType);
        addParam("info", info);
    }
}
