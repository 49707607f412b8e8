package com.netease.cbgbase.statis.action;

/**
 * app错误
 */
public class AppErrorAction extends Action {
    /**
     * The no-arg super constructor makes this changeable, so addParam passes.
     */
    public AppErrorAction(String paramString1, String paramString2) {
        setLog("app_error");
        addParam("error_type", paramString1);
        addParam("info", paramString2);
    }
}
