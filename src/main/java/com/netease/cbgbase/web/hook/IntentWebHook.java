/*
 * Intercepts page navigations that should leave the WebView: direct APK links over http, https or
 * ftp, and URLs whose scheme was registered with addScheme, both opened through an ACTION_VIEW
 * intent. handleUrlLoading tries the APK check first, then the registered schemes, and otherwise
 * reports the URL as unhandled. One shared instance from getDefault is placed in every
 * WebHookDispatcher, so its scheme set, WebView and Activity are shared and overwritten by
 * whichever dispatcher initialized it last.
 */
package com.netease.cbgbase.web.hook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.cbgbase.utils.Singleton;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通过系统Intent打开apk链接以及已注册协议的url
 */
public class IntentWebHook extends SimpleWebHook {
    private static Singleton<IntentWebHook> instance = new Singleton<IntentWebHook>() {
        @Override
        protected IntentWebHook init() {
            return createHook();
        }

        IntentWebHook createHook() {
            return new IntentWebHook();
        }
    };
    private Set<String> schemes = new HashSet<>();
    private List<String> defaultSchemes = Arrays.asList("http", "https", "ftp");

    public static IntentWebHook getDefault() {
        return instance.get();
    }

    @Override
    public boolean handleUrlLoading(String url) {
        Context context = getContext();
        if (tryOpenApk(context, url))
            return true;
        String scheme = getScheme(url);
        if (TextUtils.isEmpty(scheme))
            return false;
        for (String s : schemes) {
            if (s != null && s.equalsIgnoreCase(scheme)) {
                openInExternalApp(context, url);
                return true;
            }
        }
        return super.handleUrlLoading(url);
    }

    private boolean tryOpenApk(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.contains(".apk")) {
            return false;
        }

        url = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = getScheme(url);
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (!defaultSchemes.contains(scheme)) {
            return false;
        }
        if (!url.endsWith(".apk")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Takes the text before the first "://", or null when there is none; "://x" gives an empty
     * scheme, which callers treat as no scheme.
     */
    private String getScheme(String url) {
        return TextUtils.isEmpty(url) ? null : url.contains("://") ? url.substring(0, url.indexOf("://")) : null;
    }

    private void openInExternalApp(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加一个通过系统Intent打开的协议。
     */
    public void addScheme(String scheme) {
        schemes.add(scheme);
    }

    public void addAllScheme(Collection<String> scheme) {
        schemes.addAll(scheme);
    }

    public void removeScheme(String scheme) {
        schemes.remove(scheme);
    }
}
