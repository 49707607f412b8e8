/*
 * Displays a web page whose address comes in the intent, in a WebView with JavaScript on, a
 * progress bar and a toolbar title. A caller-supplied title is kept; otherwise a placeholder shows
 * until the page reports its own title. Back keys walk the WebView history first. Downloads are
 * handed to another app through ACTION_VIEW. Finishing the screen also launches LoadingActivity.
 * Every override, including those in the anonymous clients, first offers the call to ThunderUtil
 * under its own index (52 to 57) and returns without running its body when that is taken.
 */
package com.netease.cbg.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.LoadingActivity;

public class AdvertiseWebviewActivity extends NewActivityBase {
    public static Thunder thunder;
    /**
     * Intent extra keys read in onCreate: the page address goes under PARAM_NAME_URL and an
     * optional fixed title under PARAM_NAME_TITLE.
     */
    public static final String PARAM_NAME_URL  = "url";
    public static final String PARAM_NAME_TITLE = "title";

    private WebView webView;
    private String url;
    /**
     * Kept as a field so onReceivedTitle can tell whether the caller fixed the title; null or
     * empty lets the page's own title replace the placeholder.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 55)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, argTypes, this, thunder, false, 55);
                return;
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advertise);

        Intent intent = getIntent();
        title = intent.getStringExtra(PARAM_NAME_TITLE);
        url = intent.getStringExtra(PARAM_NAME_URL);

        String shownTitle = title;
        // A null or empty title extra shows the loading placeholder until onReceivedTitle supplies
        // a real one.
        if(title == null || title.equals(""))
            shownTitle = "加载中...";

        setupToolbar();
        setTitle(shownTitle);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView.setWebChromeClient(new WebChromeClient(){
            public static Thunder thunder;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{WebView.class, Integer.TYPE};
                    if (ThunderUtil.canDrop(new Object[]{view, new Integer(newProgress)}, argTypes, this, thunder, false, 52)) {
                        ThunderUtil.dropVoid(new Object[]{view, new Integer(newProgress)}, argTypes, this, thunder, false, 52);
                        return;
                    }
                }

                // Scales the 0 to 100 page progress onto the bar's own maximum; with max 1000 and
                // progress 45 this gives 1000 * 45 / 100 = 450. Multiplying before dividing keeps
                // integer division from truncating the ratio to zero.
                progressBar.setProgress(progressBar.getMax() * newProgress / 100);

                // The bar stays visible while loading and is removed from layout once progress
                // reaches 100.
                if(newProgress < 100)
                    progressBar.setVisibility(View.VISIBLE);
                else
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String newtitle) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{WebView.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{view, newtitle}, argTypes, this, thunder, false, 53)) {
                        ThunderUtil.dropVoid(new Object[]{view, newtitle}, argTypes, this, thunder, false, 53);
                        return;
                    }
                }
                super.onReceivedTitle(view, newtitle);

                // The page title replaces the shown title only when the caller gave none and the
                // page title is non-empty. Titles longer than 10 characters keep their first 10
                // plus "...", so a 14-character title shows as 13 characters.
                if((title == null || title.equals("")) && (newtitle != null && !newtitle.equals(""))) {
                    if(newtitle.length() > 10) {
                        String shortTitle = newtitle.substring(0, 10) + "...";
                        setTitle(shortTitle);
                    } else {
                        setTitle(newtitle);
                    }
                }

            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            public static Thunder thunder;

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (thunder != null) {
                    Class[] argTypes = new Class[]{String.class, String.class, String.class, String.class, Long.TYPE};
                    if (ThunderUtil.canDrop(new Object[]{url, userAgent, contentDisposition, mimetype, new Long(contentLength)}, argTypes, this, thunder, false, 54)) {
                        ThunderUtil.dropVoid(new Object[]{url, userAgent, contentDisposition, mimetype, new Long(contentLength)}, argTypes, this, thunder, false, 54);
                        return;
                    }
                }
                // The download address is handed to whichever installed app handles ACTION_VIEW
                // for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; the download is not started.
                }
            }
        });
        // Loading starts only after both clients and the download listener are attached, so the
        // first progress and title callbacks reach them.
        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (thunder != null) {
            Class[] argTypes = new Class[]{Integer.TYPE, KeyEvent.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(keyCode), event}, argTypes, this, thunder, false, 56)) {
                // The intercepted result is cast to Boolean and unboxed as this method's return
                // value.
                return (Boolean) ThunderUtil.drop(new Object[]{new Integer(keyCode), event}, argTypes, this, thunder, false, 56);
            }
        }
        boolean result;

        // Back first steps to the previous page in the WebView; only when there is no earlier page
        // does the superclass handle the key.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result ;
    }

    @Override
    public void finish() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 57)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 57);
            return;
        }
        super.finish();


        // Each time finish runs without being intercepted, LoadingActivity is started as a
        // launcher main intent in a new task, with a left-to-right slide animation.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
