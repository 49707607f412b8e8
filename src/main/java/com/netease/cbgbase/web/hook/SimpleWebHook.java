/*
 * Base WebHook that records the WebView and Activity it is given and otherwise does nothing, so
 * subclasses override only the events they need. Every boolean method returns false, meaning not
 * handled, which lets a dispatcher keep offering the event to later hooks.
 */
package com.netease.cbgbase.web.hook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class SimpleWebHook implements WebHook {
    protected WebView mWebView;
    protected Activity mActivity;

    public Context getContext() {
        // Prefers the Activity; otherwise it falls back to the WebView's context, so onWebInit
        // must have run first.
        return mActivity == null ? mWebView.getContext() : mActivity;
    }

    /**
     * Starting an activity for a result needs mActivity, so hooks such as the file chooser check
     * this before acting.
     */
    protected boolean isInActivity() {
        return mActivity != null;
    }

    @Override
    public void onWebInit(WebView webView) {
        mWebView = webView;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> uriValueCallback, WebChromeClient.FileChooserParams acceptType) {
        return false;
    }

    @Override
    public boolean handleUrlLoading(String url) {
        return false;
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedError(WebResourceRequest request, WebResourceError error) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public boolean loadMethod(String url, String call) {
        return false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }
}
