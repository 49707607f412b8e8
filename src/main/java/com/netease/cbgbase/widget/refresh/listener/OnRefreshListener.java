/*
 * Callback with no arguments, run by CbgRefreshLayout when a refresh starts.
 */
package com.netease.cbgbase.widget.refresh.listener;

public interface OnRefreshListener {
    void onRefresh();
}
