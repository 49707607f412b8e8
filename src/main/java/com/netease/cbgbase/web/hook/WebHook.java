/*
 * Callback contract between a WebView host and pluggable hooks, covering WebView setup, Activity
 * lifecycle, navigation, page progress, file choosing and method calls from the page. Methods
 * returning boolean report whether the hook took the event, and WebHookDispatcher stops at the
 * first true, while void methods reach every hook.
 */
package com.netease.cbgbase.web.hook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface WebHook {
    void onWebInit(WebView webView);

    void onActivityCreate(Activity activity);

    void onActivityDestroy();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The single-Uri form pairs with request code 1 in DefaultFileChooserHook and the Uri[] form
     * with code 2.
     */
    boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture);

    boolean onShowFileChooser(ValueCallback<Uri[]> uriValueCallback, WebChromeClient.FileChooserParams acceptType);

    boolean handleUrlLoading(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onReceivedError(WebResourceRequest request, WebResourceError error);

    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);

    /*
     * web： 发来的method
     * arg:   参数
     */
    boolean loadMethod(String web, String arg);
}
