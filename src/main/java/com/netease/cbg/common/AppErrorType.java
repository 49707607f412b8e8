/*
 * Holds the string type keys used when reporting hot-fix patch outcomes and errors.
 */
package com.netease.cbg.common;

public class AppErrorType {
    /**
     * 热修复上报：补丁应用结果
     */
    public static final String PATCH_APPLY_RATE = "patch_apply_rate";
    /**
     * 热修复上报：补丁异常信息
     */
    public static final String PATCH_ERROR_INFO = "patch_error_info";
}
