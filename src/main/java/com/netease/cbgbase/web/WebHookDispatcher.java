/*
 * Fans WebView and Activity events out to an ordered list of WebHook instances, and acts as one
 * hook itself so a page host only talks to this object. Notification callbacks reach every hook in
 * list order, while the boolean callbacks stop at the first hook that returns true. A new
 * dispatcher already holds the shared IntentWebHook, so that hook is asked first. Once onWebInit
 * has run, hooks added later receive the stored WebView at once.
 */
package com.netease.cbgbase.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.netease.cbgbase.web.hook.IntentWebHook;
import com.netease.cbgbase.web.hook.SimpleWebHook;
import com.netease.cbgbase.web.hook.WebHook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WebHookDispatcher extends SimpleWebHook {
    private List<WebHook> hooks = new ArrayList<>();
    /**
     * Set only after every current hook has seen onWebInit; from then on addWebHook and
     * addWebHooks pass the WebView to each hook as it is added.
     */
    private boolean initialized = false;

    public WebHookDispatcher() {
        addWebHook(IntentWebHook.getDefault());
    }

    @Override
    public WebHookDispatcher clone() {
        WebHookDispatcher dispatcher = new WebHookDispatcher();
        // Clearing drops the IntentWebHook the constructor added, since the source list already
        // holds it if it was kept, so it is not registered twice. The clone shares the same hook
        // instances but starts uninitialized, with no WebView.
        dispatcher.clear();
        dispatcher.addWebHooks(getWebHooks());
        return dispatcher;
    }

    public void addWebHook(WebHook hook) {
        hooks.add(hook);
        if (initialized) {
            hook.onWebInit(mWebView);
        }
    }

    public void addWebHooks(Collection<WebHook> hook) {
        hooks.addAll(hook);
        if (initialized && hook != null) {
            for (WebHook webHook : hook) {
                webHook.onWebInit(mWebView);
            }
        }
    }

    public void removeWebHook(WebHook hook) {
        hooks.remove(hook);
    }

    public void clear() {
        hooks.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter which hooks are called
     * and in what order.
     */
    public List<WebHook> getWebHooks() {
        return hooks;
    }

    @Override
    public boolean handleUrlLoading(String url) {
        // Registration order is priority: with the default IntentWebHook first, a URL it opens
        // externally is never seen by later hooks.
        for (WebHook hook : hooks) {
            if (hook.handleUrlLoading(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onWebInit(WebView webView) {
        // The base call stores the WebView so that hooks added after init can be given it.
        super.onWebInit(webView);
        for (WebHook hook : hooks) {
            hook.onWebInit(webView);
        }
        initialized = true;
    }

    @Override
    public void onActivityCreate(Activity activity) {
        for (WebHook hook : hooks) {
            hook.onActivityCreate(activity);
        }
    }

    @Override
    public void onActivityDestroy() {
        for (WebHook hook : hooks) {
            hook.onActivityDestroy();
        }
    }

    @Override
    public void onPageFinished(String url) {
        for (WebHook hook : hooks) {
            hook.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        for (WebHook hook : hooks) {
            hook.onReceivedTitle(title);
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        for (WebHook hook : hooks) {
            hook.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        for (WebHook hook : hooks) {
            hook.onPageStarted(url, favicon);
        }
    }

    @Override
    public boolean loadMethod(String url, String call) {
        for (WebHook hook : hooks) {
            if (hook.loadMethod(url, call))
                return true;
        }
        return false;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        for (WebHook hook : hooks) {
            if (hook.openFileChooser(uriValueCallback, acceptType, capture))
                return true;
        }
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        for (WebHook hook : hooks) {
            if (hook.onShowFileChooser(filePathCallback, fileChooserParams))
                return true;
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code is taken by the first hook that claims it, and the remaining hooks are
        // not told.
        for (WebHook hook : hooks) {
            if (hook.onActivityResult(requestCode, resultCode, data))
                return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        for (WebHook hook : hooks) {
            hook.onReceivedError(errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebResourceRequest request, WebResourceError error) {
        for (WebHook hook : hooks) {
            hook.onReceivedError(request, error);
        }
    }
}
