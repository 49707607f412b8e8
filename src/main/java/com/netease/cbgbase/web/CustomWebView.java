/*
 * WebView subclass that enables JavaScript, DOM storage, wide viewport and third-party cookies and
 * sets a transparent background. It forwards page, error, title, progress and file-chooser
 * callbacks to an attached WebHookDispatcher. Pages also reach the dispatcher through a JavaScript
 * object named "Android", whose loadMethod call is replayed on the view's thread. Every callback
 * and the bridge dereference the dispatcher, so setWebHookDispatcher must be called before content
 * loads.
 */
package com.netease.cbgbase.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.cbgbase.common.LogHelper;

public class CustomWebView extends WebView {

    private WebHookDispatcher mDispatcher;

    public CustomWebView(Context context) {
        super(context);

        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Shared by all three constructors, so each one ends with the same settings and clients.
     */
    protected void initView() {
        setLayerType(View.LAYER_TYPE_NONE, null);

        // 允许Javascript执行
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        // 开启 Localstorage
        getSettings().setDomStorageEnabled(true);

        // 透明背景
        setBackgroundColor(Color.TRANSPARENT);

        // Remote debugging of web contents is turned on only in debug builds on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && LogHelper.IS_DEBUG) {
            // 允许crome调试
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are enabled for this view on Lollipop and later, where the
            // per-view setting exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        setWebViewClient(mWebViewClient);
        setWebChromeClient(mWebChromeClient);
        addJavascriptInterface(new JavascriptBridge(), "Android");
    }

    public void setWebHookDispatcher(WebHookDispatcher dispatcher) {
        mDispatcher = dispatcher;
        // Attaching the dispatcher immediately calls its onWebInit with this view.
        mDispatcher.onWebInit(this);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A true result from the dispatcher consumes the navigation; otherwise the default
            // WebViewClient handling decides.
            if (mDispatcher.handleUrlLoading(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mDispatcher.onPageFinished(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mDispatcher.onPageStarted(url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mDispatcher.onReceivedError(errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mDispatcher.onReceivedError(request, error);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mDispatcher.onReceivedTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mDispatcher.onProgressChanged(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // The dispatcher's return value tells the WebView whether it took the file chooser
            // request; when it returns true, the filePathCallback is expected to receive a value
            // later.
            return mDispatcher.onShowFileChooser(filePathCallback, fileChooserParams);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On each ACTION_DOWN, onScrollChanged gets the current scroll as both old and new values,
        // so it reports the touch without any movement; the event then reaches WebView as usual.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 接触点改变，回调返回接触点坐标
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
        return super.onTouchEvent(event);
    }

    class JavascriptBridge {

        /**
         * The private constructor means that only CustomWebView creates the instance it exposes to
         * pages.
         */
        private JavascriptBridge() {
        }

        @JavascriptInterface
        public void loadMethod(final String name, final String args) {
            // Bridge methods are called off the UI thread, so the call is posted to the view
            // before it reaches the dispatcher, with name and args passed through unchanged.
            post(new Runnable() {
                @Override
                public void run() {
                    mDispatcher.loadMethod(name, args);
                }
            });
        }
    }

}
