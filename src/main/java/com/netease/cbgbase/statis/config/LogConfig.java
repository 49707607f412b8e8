/*
 * Declares logging limits, where entry count and size depend on POST versus GET.
 */
package com.netease.cbgbase.statis.config;

public interface LogConfig {
    int getMaxNum(boolean isPostMethod);

    int getMaxSize(boolean isPostMethod);

    long logKeepTime();

    String getTraceUrl();
}
