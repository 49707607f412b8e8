/*
 * Runs a script on the WebView after every page finishes, asking the getter for it each time so
 * the script may differ per page; with no getter it does nothing.
 */
package com.netease.cbgbase.web.hook;

import android.annotation.TargetApi;
import android.os.Build;

public class JsLoadedWebHook extends SimpleWebHook {
    private LoadedJavascriptGetter getter = null;

    public JsLoadedWebHook() {

    }

    public JsLoadedWebHook(LoadedJavascriptGetter getter) {
        setLoadedJSGetter(getter);
    }

    public void setLoadedJSGetter(LoadedJavascriptGetter getter) {
        this.getter = getter;
    }

    @Override
    public void onPageFinished(String url) {
        super.onPageFinished(url);
        if (getter != null) {
            runJavascript(getter.getLoadedJS());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void runJavascript(String javascript) {
        // From KitKat the script goes to evaluateJavascript with no result callback; older
        // versions pass the string to loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(javascript, null);
        } else {
            mWebView.loadUrl(javascript);
        }
    }

    public interface LoadedJavascriptGetter {
        String getLoadedJS();
    }
}
