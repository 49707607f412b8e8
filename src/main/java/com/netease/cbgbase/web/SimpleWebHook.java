/*
 * No-op WebHook base so subclasses override only the callbacks they need; both boolean methods
 * return false, meaning the URL or method was not handled.
 */
package com.netease.cbgbase.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public class SimpleWebHook implements WebHook {

    @Override
    public void onWebInit(WebView view) {

    }

    @Override
    public boolean handleUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public boolean loadMethod(WebView view, String method, String json) {
        return false;
    }
}
