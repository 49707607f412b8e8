/*
 * Appends an app marker to each WebView's user agent when the view is initialised, giving pages
 * the app name, product, version name and version code. The product part comes from a static field
 * that setProduct replaces for WebViews initialised later. When the static thunder field is set
 * and canDrop accepts the call, ThunderUtil handles onWebInit instead.
 */
package com.netease.cbg.web;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.cbg.common.AppType;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.web.hook.SimpleWebHook;

public class UAWebHook extends SimpleWebHook {
    private static String product = AppType.getInstance().getProduct();

    public static void setProduct(String product) {
        UAWebHook.product = product;
    }

    @Override
    public void onWebInit(WebView webView) {
        if (thunder != null && ThunderUtil.canDrop(new Object[]{webView}, new Class[]{WebView.class}, this, thunder, false, 2168)) {
            ThunderUtil.dropVoid(new Object[]{webView}, new Class[]{WebView.class}, this, thunder, false, 2168);
            return;
        }

        super.onWebInit(webView);

        final String appName = AppType.getInstance().getName();
        // An empty or null product is written as the text null, so the number of slash-separated
        // fields stays the same.
        final String productName = TextUtils.isEmpty(product) ? "null" : product;
        final String appVersion = AppUtil.getVersionName(webView.getContext());
        final int versionCode = AppUtil.getVersionCode(webView.getContext());
        String userAgent;
        // On API 17 and later the base is the platform default rather than the view's current
        // string, so initialising the same view twice does not append the marker twice. With no
        // product set, the result looks like <default UA> APP_CBG/<app name>/null/<version
        // name>/<version code>.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(webView.getContext());
        } else {
            userAgent = webView.getSettings().getUserAgentString();
        }
        webView.getSettings().setUserAgentString(String.format("%s APP_CBG/%s/%s/%s/%s", userAgent,
                appName, productName, appVersion, versionCode));
    }
    public static Thunder thunder;

}
