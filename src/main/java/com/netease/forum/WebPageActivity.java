/*
 * Shows a web page in a WebView. It loads the "url" intent extra and takes its title from the
 * "title" extra or a default. The page's own title replaces that title once it arrives. The system
 * back key walks back through WebView history before finishing, while the action-bar back button
 * finishes at once. Download links are handed to an outside app through ACTION_VIEW.
 */
package com.netease.forum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.forum.view.WindowHelper;
import com.netease.forum.widget.RIdentifier;

public class WebPageActivity extends ActionBarPage {

	private WebView webView;
	private String title2;
	private String url;

	public WebPageActivity(Activity activity) {
		super(activity);
	}

	private void applyTitle() {
		super.setTitle(title2);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void applyStatusBar(Bundle savedInstanceState) {
		// Extras are read before the base setup, so a missing url finishes the page before any
		// layout is set.
		Intent intent = activity.getIntent();

		url = intent.getStringExtra("url");
		if (url == null) {
			activity.finish();
			return;
		}
		title2 = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title2)) {
			title2 = "示例游戏论坛";
		}

		super.applyStatusBar(savedInstanceState);
		activity.setContentView(RIdentifier.layout.forum_sdk__web_page);
		WindowHelper.apply(activity);
		applyTitle();

		webView = (WebView) activity
				.findViewById(RIdentifier.id.netease_mpay__login_web_page);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		// The file-URL access settings exist only from API 16, hence the check for above 15.
		if (Build.VERSION.SDK_INT > 15) {
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// A plain WebViewClient keeps link clicks inside this WebView instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new TitleChromeClient());
		webView.setDownloadListener(new ExternalDownloadListener());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.loadUrl(url);
	}

	@Override
	public boolean onBackPressed() {
		goBack();
		return true;
	}

	private void goBack() {
		if (webView.canGoBack())
			webView.goBack();
		else
			activity.finish();
	}

	@Override
	public boolean onBackClick() {
		// The superclass result is ignored; the page always finishes.
		super.onBackClick();
		activity.finish();
		return true;
	}

	class ExternalDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// If no installed app handles the intent the exception is swallowed; either way the
			// WebView then steps back one page when it can.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this link; the download is not started.
			}
			if (webView.canGoBack())
				webView.goBack();
		}
	}

	class TitleChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Each received page title replaces the title taken from the intent.
			setTitle(title);
		}
	}

}
