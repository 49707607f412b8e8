/*
 * Shows the wallet page in a WebView with JavaScript enabled. Links within the wallet site stay in
 * the WebView, other links open through ACTION_VIEW, and a progress bar tracks loading. The
 * session id is set as a cookie before the first load. The back key steps back through the WebView
 * history before it closes the screen.
 */
package com.netease.cbg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.netease.cbg.common.BaseListActivity;
import com.netease.tx2cbg.R;

public class MyEpayActivity extends BaseListActivity {
	/**
	 * Serves both as the start page and as the prefix that decides which links stay inside the
	 * WebView.
	 */
	private final String url = "https://pay.shop.example/";

	private WebView webView = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_epay);

		this.setHeaderTitle("我的钱包");

		webView = (WebView) this.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the page itself. Any other address is
                // handed to ACTION_VIEW, and returning true stops the WebView from loading it.
                if(url.startsWith(MyEpayActivity.this.url)) {
                    return false;
                }
                // 显示系统自带的浏览器
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MyEpayActivity.this.startActivity(intent);
                return true;
			}
		});

        final ProgressBar progressBar = (ProgressBar)this.findViewById(R.id.progressBar1);

        //set running animation indicator
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view,int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at 100 and reappears for any lower value, so each new page
                // load shows it again.
                if(newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The cookie is set and synced before loadUrl, so the first request already carries the
        // session. Without a session id, the page loads with no cookie.
        if(CbgApp.sessionId != null){
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = "NTES_SESS" + "=" + CbgApp.sessionId + "; domain=" + "shop.example";

            cookieManager.setCookie("shop.example", cookie);
            CookieSyncManager.getInstance().sync();
        }
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the default handling
		// closes the activity.
		if ((keyCode ==KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();//返回上一页面
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
