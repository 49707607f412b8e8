package com.netease.cbgbase.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Web 监听
 */
public interface WebHook {
    /**
     * Called once the WebView exists, before pages load; SimpleWebHook does nothing here.
     */
    void onWebInit(WebView view);

    /**
     * 当WebView处理新页面的导航时调用。
     *
     * @param view
     * @param url
     * @return 是否已经处理url
     */
    boolean handleUrlLoading(WebView view, String url);

    /**
     * 页面加载完成
     *
     * @param view
     * @param url
     */
    void onPageFinished(WebView view, String url);

    /**
     * 页面开始加载
     *
     * @param view
     * @param url
     * @param bitmap
     */
    void onPageStarted(WebView view, String url, Bitmap bitmap);

    /**
     * 更新 web 标题
     *
     * @param view
     * @param title
     */
    void onReceivedTitle(WebView view, String title);

    /**
     * 页面加载进度
     *
     * @param view
     * @param newProgress
     */
    void onProgressChanged(WebView view, int newProgress);


    /**
     * 操作数据
     *
     * @param view
     * @param method
     * @param json
     */
    boolean loadMethod(WebView view, String method, String json);


}
