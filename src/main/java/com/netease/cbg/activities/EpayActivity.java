/*
 * Shows a payment page in a WebView, starting from the gateway passed in the epay_url extra.
 * onCreate configures the WebView and its two clients, then calls fetchEpayUrl. fetchEpayUrl asks
 * getCbgURSdkHelper for a web ticket, and only its success callback loads a page. While browsing,
 * http and https links stay in the view and other schemes go to openExternalApp. As soon as a URL
 * containing the success marker starts loading, the activity sends a local order_invalid broadcast
 * and finishes with RESULT_OK. Back presses walk the WebView history first, and a menu item
 * launches an installed package or opens a web address instead.
 */
package com.netease.cbg.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.urssdk.URSdkHelper;
import com.netease.cbg.urssdk.model.ErrorInfo;
import com.netease.cbgbase.utils.DialogUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.loginapi.expose.vo.WebTicket;

public class EpayActivity extends NewActivityBase {
    /**
     * When this static hook is non-null and ThunderUtil.canDrop accepts a call, each guarded
     * method in this class passes its arguments to ThunderUtil.drop or dropVoid. It then returns
     * that result without running its own body.
     */
    public static Thunder thunder;// thunder ptlint

    /**
     * Assigned in onCreate. The ticket callback and onBackPressed both dereference it, so they
     * rely on onCreate having run first.
     */
    private WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Bundle.class};
            if (ThunderUtil.canDrop(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 170)) {
                ThunderUtil.dropVoid(new Object[]{savedInstanceState}, paramArgsTypes, this, thunder, false, 170);
                return;
            }
        }// thunder ptlint

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epay);
        setupToolbar();
        setTitle("网易支付");
        webView = (WebView) findViewById(R.id.webView1);
        // JavaScript and DOM storage are enabled here, before any load. The first URL is only
        // loaded later, in the ticket success callback.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (thunder != null) {
                    Class[] paramArgsTypes = {WebView.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{view, url}, paramArgsTypes, this, thunder, false, 164)) {
                        return (Boolean) ThunderUtil.drop(new Object[]{view, url}, paramArgsTypes, this, thunder, false, 164);
                    }
                }// thunder ptlint

                // The scheme match is exact and case-sensitive. An https link returns false, so
                // the WebView loads it itself. A link such as tel:123 returns true, which cancels
                // the load, and is handed to openExternalApp.
                Uri uri = Uri.parse(url);
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    return false;
                openExternalApp(uri);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (thunder != null) {
                    Class[] paramArgsTypes = {WebView.class, String.class, Bitmap.class};
                    if (ThunderUtil.canDrop(new Object[]{view, url, favicon}, paramArgsTypes, this, thunder, false, 165)) {
                        ThunderUtil.dropVoid(new Object[]{view, url, favicon}, paramArgsTypes, this, thunder, false, 165);
                        return;
                    }
                }// thunder ptlint

                // Checked when a load starts rather than when it finishes, so the success page is
                // stopped and hidden before it renders. A plain substring match means the marker
                // anywhere in the URL, including its query string, ends the activity.
                if (url.contains("/__epay_notify_success__")) {
                    view.stopLoading();
                    view.setVisibility(View.INVISIBLE);
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(EpayActivity.this);
                    // Receivers registered with LocalBroadcastManager for this action in this
                    // process are notified before the activity returns RESULT_OK to its caller.
                    localBroadcastManager.sendBroadcast(new Intent("com.netease.cbg.order_invalid"));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (thunder != null) {
                    Class[] paramArgsTypes = {WebView.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{view, newProgress}, paramArgsTypes, this, thunder, false, 166)) {
                        ThunderUtil.dropVoid(new Object[]{view, newProgress}, paramArgsTypes, this, thunder, false, 166);
                        return;
                    }
                }// thunder ptlint

                // Multiplying before dividing keeps integer precision when max is not 100. For
                // example, max 1000 and progress 42 give 420, while max 100 gives 42.
                progressBar.setProgress(progressBar.getMax() * newProgress / 100);
                // The bar stays visible for every value below 100 and is removed from layout once
                // loading reports 100.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // The gateway string is never loaded directly. It only seeds the ticket request, and a
        // missing extra reaches getUrsCookie as null.
        fetchEpayUrl(getIntent().getStringExtra("epay_url"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Menu.class};
            if (ThunderUtil.canDrop(new Object[]{menu}, paramArgsTypes, this, thunder, false, 171)) {
                return (Boolean) ThunderUtil.drop(new Object[]{menu}, paramArgsTypes, this, thunder, false, 171);
            }
        }// thunder ptlint

        // Adds the action_mkey item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.action_mkey, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (thunder != null) {
            Class[] paramArgsTypes = {MenuItem.class};
            if (ThunderUtil.canDrop(new Object[]{item}, paramArgsTypes, this, thunder, false, 172)) {
                return (Boolean) ThunderUtil.drop(new Object[]{item}, paramArgsTypes, this, thunder, false, 172);
            }
        }// thunder ptlint

        boolean handled = true;
        if (item.getItemId() == R.id.action_mkey) {
            boolean installMKey = true;
            try {
                // Used only as an installed check. getPackageInfo throws NameNotFoundException
                // when the package is absent, which flips installMKey to false.
                getPackageManager().getPackageInfo("com.netease.mkey", 0);
            } catch (PackageManager.NameNotFoundException ex) {
                installMKey = false;
            }
            if (installMKey) {
                // An installed package may have no launcher entry, in which case this returns null
                // and the tap does nothing.
                Intent launch = getPackageManager().getLaunchIntentForPackage("com.netease.mkey");
                if (launch != null) {
                    startActivity(launch);
                }
            } else {
                // When the package is not installed, a fixed web address is opened with
                // ACTION_VIEW in whatever app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mkey.example/")));
            }
        } else {
            // Every other item, including toolbar navigation, falls through to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void fetchEpayUrl(String gateway) {
        if (thunder != null) {
            Class[] paramArgsTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{gateway}, paramArgsTypes, this, thunder, false, 173)) {
                ThunderUtil.dropVoid(new Object[]{gateway}, paramArgsTypes, this, thunder, false, 173);
                return;
            }
        }// thunder ptlint

        // The ticket request runs asynchronously. Until a callback arrives, the WebView stays
        // empty and only the progress bar state from onCreate shows.
        getCbgURSdkHelper().getUrsCookie(gateway, new URSdkHelper.UserTicketCallback() {
            @Override
            public void onSuccess(WebTicket webTicket) {
                if (thunder != null) {
                    Class[] paramArgsTypes = {WebTicket.class};
                    if (ThunderUtil.canDrop(new Object[]{webTicket}, paramArgsTypes, this, thunder, false, 168)) {
                        ThunderUtil.dropVoid(new Object[]{webTicket}, paramArgsTypes, this, thunder, false, 168);
                        return;
                    }
                }// thunder ptlint

                // The page shown is the ticket's recommended URL, not the gateway string passed
                // in.
                webView.loadUrl(webTicket.getRecommendUrl());
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (thunder != null) {
                    Class[] paramArgsTypes = {int.class, String.class};
                    if (ThunderUtil.canDrop(new Object[]{errorCode, message}, paramArgsTypes, this, thunder, false, 169)) {
                        ThunderUtil.dropVoid(new Object[]{errorCode, message}, paramArgsTypes, this, thunder, false, 169);
                        return;
                    }
                }// thunder ptlint

                // An invalid-token error shows a dialog and logs out but leaves this activity
                // open. Any other error shows the server message with a retry hint, then finishes
                // the activity.
                if (ErrorInfo.ERROR_URS_TOKEN_CHECK_MATCHER_TOKEN_INVALID.match(errorCode)) {
                    DialogUtil.confirm(getContext(), "登录已失效，请重新登录", "我知道了", "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (thunder != null) {
                                Class[] paramArgsTypes = {DialogInterface.class, int.class};
                                if (ThunderUtil.canDrop(new Object[]{dialog, which}, paramArgsTypes, this, thunder, false, 167)) {
                                    ThunderUtil.dropVoid(new Object[]{dialog, which}, paramArgsTypes, this, thunder, false, 167);
                                    return;
                                }
                            }// thunder ptlint

                            // The dialog button leads to ProductMainActivity.showMainMeTab, using
                            // this activity as the context.
                            ProductMainActivity.showMainMeTab(EpayActivity.this);
                        }
                    });
                    // Logout is requested right after the dialog is shown, not from its click
                    // handler. Its null callback means the outcome is never observed here.
                    getCbgURSdkHelper().logout(null);
                } else {
                    ToastUtils.show(EpayActivity.this, message + ",请重试");
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (thunder != null) {
            Class[] paramArgsTypes = null;
            if (ThunderUtil.canDrop(new Object[0], paramArgsTypes, this, thunder, false, 174)) {
                ThunderUtil.dropVoid(new Object[0], paramArgsTypes, this, thunder, false, 174);
                return;
            }
        }// thunder ptlint

        // Back steps through the payment page's own history first. It only leaves the activity
        // when the WebView has no earlier entry.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Resolves the intent before starting it, so a URI no installed activity can handle is
     * silently ignored. With zero matches, startActivity is never called and
     * ActivityNotFoundException cannot occur.
     */
    private void openExternalApp(Uri uri) {
        if (thunder != null) {
            Class[] paramArgsTypes = {Uri.class};
            if (ThunderUtil.canDrop(new Object[]{uri}, paramArgsTypes, this, thunder, false, 175)) {
                ThunderUtil.dropVoid(new Object[]{uri}, paramArgsTypes, this, thunder, false, 175);
                return;
            }
        }// thunder ptlint

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0)
            startActivity(intent);
    }
}
