/*
 * Intercepts WebView navigations and hands selected URLs to the system as ACTION_VIEW intents
 * instead of loading them in the WebView. handleUrlLoading first tries the APK-download rule, then
 * compares the URL's scheme against the registered scheme set, and otherwise defers to
 * SimpleWebHook, which returns false. The scheme set is mutable state on the shared default
 * instance returned by getDefault.
 */
package com.netease.cbgbase.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.cbgbase.utils.Singleton;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Web：拦截url加载，交给系统Intent处理
 */
public class IntentWebHook extends SimpleWebHook {
    private static Singleton<IntentWebHook> singleton = new Singleton<IntentWebHook>() {
        @Override
        protected IntentWebHook init() {
            // Supplies the single instance that getDefault hands out through the Singleton holder.
            return create();
        }

        protected IntentWebHook create() {
            return new IntentWebHook();
        }
    };

    // 所有应该独立处理的scheme
    private Set<String> schemes = new HashSet<String>();
    // 可以直接使用下载链接并直接打开的scheme
    private List<String> downloadSchemes = Arrays.asList("http", "https", "ftp");

    public static IntentWebHook getDefault() {
        return singleton.get();
    }

    @Override
    public boolean handleUrlLoading(WebView view, String url) {
        // 优先处理apk下载，使用系统默认程序打开
        if (tryOpenApk(view.getContext(), url)) {
            // True whenever the URL qualifies as an APK download, even if starting the activity
            // threw, so the WebView never loads it.
            return true;
        }
        String scheme = extractScheme(url);
        if (TextUtils.isEmpty(scheme)) {
            //无法识别协议的url，都不处理掉，返回 false
            return false;
        }

        for (String s : schemes) {
            if (s != null && s.equalsIgnoreCase(scheme)) {
                //已注册的scheme交给系统打开
                openUrl(view.getContext(), url);
                // Returns true even when openUrl failed to start an activity.
                return true;
            }
        }
        //大多普通网页会落入此处
        return super.handleUrlLoading(view, url);
    }

    /**
     * 将http/https/ftp的apk下载链接交给系统打开
     *
     * @param context
     * @param url
     * @return 是否属于apk下载并进行了url处理
     */
    private boolean tryOpenApk(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.contains(".apk")) {
            return false;
        }
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        // A URL starting with "?" leaves an empty string here.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = extractScheme(url);
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (!downloadSchemes.contains(scheme) || !url.endsWith(".apk")) {
            return false;
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 提取出URL的scheme
     *
     * @param url
     * @return null if invalid
     */
    private String extractScheme(String url) {
        if (TextUtils.isEmpty(url)) return null;

        if (url.contains("://")) {
            return url.substring(0, url.indexOf("://"));
        } else {
            return null;
        }
    }


    private void openUrl(Context ctx, String url) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // Failures such as no matching activity are printed and swallowed.
            e.printStackTrace();
        }
    }

    public void addScheme(String scheme) {
        schemes.add(scheme);
    }

    public void addAllScheme(Collection<String> c) {
        schemes.addAll(c);
    }

    /**
     * Removal uses exact case, while lookup in handleUrlLoading ignores case.
     */
    public void removeScheme(String scheme) {
        schemes.remove(scheme);
    }

}
