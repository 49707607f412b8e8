/*
 * Opens a web page whose address arrives in the launching intent's "url" extra, with JavaScript
 * enabled. A progress bar tracks the page load and is hidden once loading reaches 100 percent.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.netease.cbg.common.NewActivityBase;

public class ProductWebviewActivity extends NewActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_webview);
        Intent intent = getIntent();
        intent.getStringExtra("title");
        String url = intent.getStringExtra("url");

        WebView webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressBar = findViewById(R.id.progressBar1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView reports progress as 0 to 100, so it is scaled to the bar's own
                // maximum. For example, a max of 200 and progress 45 give 200 * 45 / 100 = 90.
                // Multiplying first keeps integer division from truncating to zero.
                progressBar.setProgress(progressBar.getMax() * newProgress / 100);
                // Any value below 100 keeps the bar visible, so a load that finishes hides it.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);
    }
}
