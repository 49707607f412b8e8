/*
 * Runs a script in the WebView after each page finishes loading, taking the script from an
 * optional getter that is queried again on every load. API 19 and later use evaluateJavascript;
 * older versions pass the string to loadUrl.
 */
package com.netease.cbgbase.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

/**
 * Web：页面加载完成后执行指定的JS
 */
public class JsLoadedWebHook extends SimpleWebHook {

    public interface LoadedJavascriptGetter {
        /**
         * @return Java Script String For #onPageFinished
         */
        String getLoadedJS();
    }

    private LoadedJavascriptGetter loadedJsGetter = null;

    public JsLoadedWebHook() {

    }

    public JsLoadedWebHook(LoadedJavascriptGetter loadedJavascriptGetter) {
        setLoadedJSGetter(loadedJavascriptGetter);
    }

    public void setLoadedJSGetter(LoadedJavascriptGetter loadedJSGetter) {
        this.loadedJsGetter = loadedJSGetter;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Without a getter, pages finish with no script run.
        if (loadedJsGetter != null) {
            runLoadedJs(view, loadedJsGetter.getLoadedJS());
        }
    }

    @TargetApi(19)
    private void runLoadedJs(WebView view, String js) {
        if (Build.VERSION.SDK_INT >= 19) {
            // Null callback discards the script's result.
            view.evaluateJavascript(js, null);
        } else {
            view.loadUrl(js);
        }

    }
}
