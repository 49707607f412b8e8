/*
 * Fragment that shows a page in a `WebView` and copies the page title into the toolbar. The URL
 * can be set before the view exists, in which case `onViewCreated` loads it, or afterwards, in
 * which case `setUrl` loads it at once. Back presses step through web history before falling
 * through to the base fragment, and `onDestroy` detaches and destroys the `WebView`.
 */
package com.netease.cbg.urssdk.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.cbg.urssdk.R;
import com.netease.cbg.urssdk.ui.fragment.UrsBaseFragment;

public class UrsWebFragment extends UrsBaseFragment {

    private WebView webView;
    private String url;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setLayerType(WebView.LAYER_TYPE_NONE, null);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        webView.setBackgroundColor(Color.TRANSPARENT);

        // `setAcceptThirdPartyCookies` exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)
                        && !url.toLowerCase().startsWith("http")
                        && !url.toLowerCase().startsWith("intent")
                        && !url.toLowerCase().startsWith("ftp")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception ignored) {
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning `true` every time means the `WebView` never navigates by itself; each
                // load happens explicitly in one of the two branches.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uses `mToolbarHelper`, which the base class creates only when the root view
                // contains `toolbar_layout`.
                mToolbarHelper.setTitle(view.getTitle());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mToolbarHelper.setTitle(title);
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    public void setUrl(String url) {
        this.url = url;
        // `hasInit` is set in the base `onViewCreated`; before that `webView` is `null`, so the
        // URL is only stored and loaded later.
        if (hasInit) {
            webView.loadUrl(url);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.urs_fragment_web, container, false);
    }

    @Override
    public boolean onBackPressed(boolean next) {
        boolean ret;
        // The toolbar back button passes `next` as `true` and skips web history. A `false` back
        // press goes back one page if it can; otherwise the base class handles it.
        if (webView.canGoBack() && !next) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onBackPressed(next);
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        } catch (Exception e) {

        }
    }
}
