/*
 * Creates an editable action whose log parameter is "app_auto_trace".
 */
package com.netease.cbgbase.statis.action;

/**
 * 自动统计
 */
public class AutoTraceAction extends Action {
    public AutoTraceAction() {
        setLog("app_auto_trace");
    }
}
