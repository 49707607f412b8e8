/*
 * Shows a web page whose address comes from the launching intent's "url" extra. The page loads in
 * a WebView with JavaScript enabled, and a progress bar tracks the load: visible while loading,
 * hidden once progress reaches 100.
 */
package com.netease.cbg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.netease.cbg.common.CommonActivityBase;
import com.netease.cbg.common.ProductFactory;

public class SpriteActivity extends CommonActivityBase {
    private ProductFactory currentProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sprite);
        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        currentProduct = ProductFactory.getCurrent();

        setupToolbar();
        setTitle("精灵");

        WebView webView = (WebView)findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress on a 0 to 100 scale, so it is scaled to the bar's own
                // maximum; with a max of 1000 and progress 45 this gives 1000*45/100 = 450.
                // Multiplying before dividing keeps integer division from truncating small values
                // to zero.
                progressBar.setProgress(progressBar.getMax() * newProgress / 100);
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
