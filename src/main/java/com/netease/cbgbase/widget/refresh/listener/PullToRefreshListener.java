package com.netease.cbgbase.widget.refresh.listener;

import com.netease.cbgbase.widget.refresh.core.RefreshLayout;

/**
 * Callbacks for refresh and pull phases. CbgRefreshLayout treats the onPulling value as progress,
 * where 1 means full header height.
 */
public interface PullToRefreshListener {

    /**
     * 开始刷新
     * @param refreshLayout
     */
    void onRefresh(RefreshLayout refreshLayout);

    /**
     * 准备刷新
     * @param refreshLayout
     */
    void onAutoRefresh(RefreshLayout refreshLayout);

    /**
     * 拉动进度
     * @param refreshLayout
     * @param value
     */
    void onPulling(RefreshLayout refreshLayout, float value);

    /**
     * 释放滑动
     * @param refreshLayout
     * @param value
     */
    void onPullReleasing(RefreshLayout refreshLayout, float value);
}
