/*
 * Holds process-wide WebHookCreator factories and uses them to build a WebHookDispatcher for each
 * WebView. createDispatcher calls each creator in registration order with the given WebView, so
 * every dispatcher gets fresh hooks placed after the default IntentWebHook.
 */
package com.netease.cbgbase.web;

import android.webkit.WebView;

import com.netease.cbgbase.utils.Singleton;
import com.netease.cbgbase.web.hook.WebHook;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于配置全局默认的WebHook
 */
public final class WebHookManager {
    private static Singleton<WebHookManager> instance = new Singleton<WebHookManager>() {
        @Override
        protected WebHookManager init() {
            return createManager();
        }

        WebHookManager createManager() {
            return new WebHookManager();
        }
    };
    private List<WebHookCreator> creators = new ArrayList<>();

    private WebHookManager() {
    }

    public static WebHookManager getInstance() {
        return instance.get();
    }

    public void addWebHookCreator(WebHookCreator creator) {
        creators.add(creator);
    }

    public void removeWebHookCreator(WebHookCreator creator) {
        creators.remove(creator);
    }

    public WebHookDispatcher createDispatcher(WebView webView) {
        WebHookDispatcher dispatcher = new WebHookDispatcher();
        for (WebHookCreator creator : creators) {
            // The dispatcher is not initialized yet, so these hooks receive the WebView only when
            // the dispatcher's onWebInit runs.
            dispatcher.addWebHook(creator.create(webView));
        }
        return dispatcher;
    }

    public static interface WebHookCreator {
        WebHook create(WebView webView);
    }
}
