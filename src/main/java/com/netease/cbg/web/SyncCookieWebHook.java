/*
 * Copies the cookies held by the app's HTTP cookie store into the WebView CookieManager, so pages
 * loaded in a WebView receive the cookies stored for those hosts. onWebInit runs the base setup
 * and then syncCookie. syncCookie syncs the root HTTPS host and, when a current product exists,
 * that product's HTTPS host. The static methods can also be called directly without a hook
 * instance. ThunderUtil takes over a call when the static thunder field is set and canDrop accepts
 * it.
 */
package com.netease.cbg.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.config.GlobalConfig;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.net.cookie.HttpCookieManager;
import com.netease.cbgbase.web.hook.SimpleWebHook;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SyncCookieWebHook extends SimpleWebHook {

    @Override
    public void onWebInit(WebView webView) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{webView}, new Class[]{WebView.class}, this, thunder, false, 2165)) {
            ThunderUtil.dropVoid(new Object[]{webView}, new Class[]{WebView.class}, this, thunder, false, 2165);
            return;
        }

        super.onWebInit(webView);
        syncCookie(webView.getContext());
    }


    public static void syncCookie(Context context) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{context}, new Class[]{Context.class}, null, thunder, true, 2166)) {
            ThunderUtil.dropVoid(new Object[]{context}, new Class[]{Context.class}, null, thunder, true, 2166);
            return;
        }

        try {
            WebView webView = new WebView(context);

            // The URL built from an empty argument is used both to look the cookies up and to set
            // them.
            String defaultHost = GlobalConfig.getInstance().mRootHttp.getHttpsUrl("");
            syncCookieForUrl(defaultHost);

            ProductFactory factory = ProductFactory.getCurrent();
            if (factory != null) {
                defaultHost = factory.Http.getHttpsUrl("");
                syncCookieForUrl(defaultHost);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void syncCookieForUrl(String url) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{url}, new Class[]{String.class}, null, thunder, true, 2167)) {
            ThunderUtil.dropVoid(new Object[]{url}, new Class[]{String.class}, null, thunder, true, 2167);
            return;
        }

        // loadForRequest returns the cookies that match this URL. Each one is written with
        // OkHttp's Cookie.toString, which gives the Set-Cookie form including its domain, path and
        // expiry attributes.
        List<Cookie> list = HttpCookieManager.getInstance().loadForRequest(HttpUrl.parse(url));
        CookieManager cm = CookieManager.getInstance();
        for (Cookie cookie : list) {
            cm.setCookie(url, cookie.toString());
        }
    }
    public static Thunder thunder;
}
