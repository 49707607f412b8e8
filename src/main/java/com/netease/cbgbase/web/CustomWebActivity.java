/*
 * Shows either a URL or an inline HTML string in a CustomWebView, chosen by intent extras, and can
 * force landscape or portrait. A WebHookDispatcher from WebHookManager is bound to the view. The
 * activity adds its own hook, which sets the title, drives the progress bar and shows an error
 * layout with a retry button. URL, title and content come from the intent on first creation, and
 * after recreation from the saved state together with the web view's own state.
 */
package com.netease.cbgbase.web;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.Button;
import android.widget.ProgressBar;

import com.netease.cbgbase.R;
import com.netease.cbgbase.common.BaseActivity;
import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.utils.NetworkUtil;
import com.netease.cbgbase.utils.ToastUtils;
import com.netease.cbgbase.web.hook.SimpleWebHook;
import com.netease.cbgbase.web.hook.WebHook;

public class CustomWebActivity extends BaseActivity {

    /**
     * Keys shared by intent extras and saved state; KEY_PARAM_IS_HTML_CONTENT decides whether
     * KEY_PARAM_CONTENT is loaded instead of KEY_PARAM_URL.
     */
    public static final String KEY_PARAM_TITLE = "key_param_title";
    public static final String KEY_PARAM_URL = "key_param_url";
    public static final String KEY_PARAM_CONTENT = "key_param_content";
    public static final String KEY_PARAM_ORIENTATION = "key_params_orientation";
    public static final String KEY_PARAM_IS_HTML_CONTENT = "key_param_is_html_content";

    /**
     * Values read from KEY_PARAM_ORIENTATION; any other value leaves the orientation as declared.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

    protected String mUrl;
    protected String mTitle;
    protected boolean mIsHtmlContent = false;
    protected String mHtmlContent;

    protected CustomWebView mWebView;
    protected WebHookDispatcher mWebHookDispatcher;

    protected ProgressBar mProgressBar;

    private View errorLayout;
    private Button errorButton;

    /**
     * Set when a received page title contains an error keyword; the retry button reads it to
     * choose between a not-found toast and a reload.
     */
    private boolean mErrorPage = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Orientation is requested before super.onCreate and setContentView, and only when the
        // extra is present.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_PARAM_ORIENTATION)) {
            int screenOrientation = getIntent().getExtras().getInt(KEY_PARAM_ORIENTATION,SCREEN_ORIENTATION_LANDSCAPE);
            if (screenOrientation == SCREEN_ORIENTATION_LANDSCAPE) {
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenOrientation == SCREEN_ORIENTATION_PORTRAIT) {
               setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayout());

        setupToolbar();
        initWebView();

        // A null state means a fresh start: parameters come from the intent, and a page is loaded
        // only when the network is available; otherwise the error layout and a network toast are
        // shown.
        if (savedInstanceState == null) {
            initParams();
            if (!TextUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            }

            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                showErrorTip();
                ToastUtils.show(getContext(), getString(R.string.check_network));
            } else {
                setHtml();
            }

        } else {
            // After recreation the parameters are read back from the bundle written by
            // onSaveInstanceState, and the page history is restored instead of reloaded.
            onRestoreParams(savedInstanceState);
            if (!TextUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            }

            mWebView.restoreState(savedInstanceState);
        }
    }

    protected void onRestoreParams(Bundle savedInstanceState) {
        mUrl = savedInstanceState.getString(KEY_PARAM_URL);
        mTitle = savedInstanceState.getString(KEY_PARAM_TITLE);
        mIsHtmlContent = savedInstanceState.getBoolean(KEY_PARAM_IS_HTML_CONTENT, false);
        mHtmlContent = savedInstanceState.getString(KEY_PARAM_CONTENT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mWebView.saveState(outState);
        outState.putString(KEY_PARAM_URL, mUrl);
        outState.putString(KEY_PARAM_TITLE, mTitle);
        outState.putString(KEY_PARAM_CONTENT, mHtmlContent);
        outState.putBoolean(KEY_PARAM_IS_HTML_CONTENT, mIsHtmlContent);
        super.onSaveInstanceState(outState);
    }

    protected void initParams() {
        mUrl = getIntent().getStringExtra(KEY_PARAM_URL);
        LogHelper.d("WebActivity", "mUrl=" + mUrl);
        mTitle = getIntent().getStringExtra(KEY_PARAM_TITLE);
        mIsHtmlContent = getIntent().getBooleanExtra(KEY_PARAM_IS_HTML_CONTENT, false);
        mHtmlContent = getIntent().getStringExtra(KEY_PARAM_CONTENT);
    }

    /**
     * The layout from getContentViewLayout must contain comm_web_view, layout_error_tip,
     * btn_error_tip and comm_progress_bar.
     */
    protected void initWebView() {
        mWebHookDispatcher = WebHookManager.getInstance().createDispatcher(mWebView);
        // mWebHook is a field initializer, so it already exists when onCreate reaches this line.
        mWebHookDispatcher.addWebHook(mWebHook);

        mWebView = (CustomWebView) findViewById(R.id.comm_web_view);

        // CustomWebView's clients call the dispatcher without a null check, so it has to be
        // attached before any page loads.
        mWebView.setWebHookDispatcher(mWebHookDispatcher);

        errorLayout = findViewById(R.id.layout_error_tip);
        errorButton = (Button) findViewById(R.id.btn_error_tip);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), getString(R.string.check_network));
                } else if (mErrorPage) {
                    ToastUtils.show(getContext(), getString(R.string.page_not_found));
                    mErrorPage = false;
                } else {
                    setHtml();
                    // After starting a reload, waits 100 ms and then shows or hides the error
                    // layout according to mErrorPage, which the title callback may have set by
                    // then.
                    errorLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mErrorPage) {
                                showErrorTip();
                            } else {
                                hideErrorTip();
                            }
                        }
                    }, 100);
                }
            }
        });

        mWebHookDispatcher.onActivityCreate(this);
        mProgressBar = (ProgressBar) findViewById(R.id.comm_progress_bar);
    }

    protected void setWebTitle(CharSequence title) {
        // A title passed in the intent takes precedence, and page titles are used only when none
        // was given.
        if (TextUtils.isEmpty(mTitle)) {
            setTitle(title);
        }
    }

    protected void setHtml() {
        // mIsHtmlContent picks the source: either the URL is loaded, or the HTML string is loaded
        // as UTF-8 text/html with no base URL. An empty source only shows a toast.
        if (!mIsHtmlContent) {
            if (TextUtils.isEmpty(mUrl)) {
                ToastUtils.show(this, "url不能为空");
            } else {
                mWebView.loadUrl(mUrl);
            }
        } else {
            if (TextUtils.isEmpty(mHtmlContent)) {
                ToastUtils.show(this, "内容不能为空");
            } else {
                mWebView.loadDataWithBaseURL(null, mHtmlContent, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After the dispatcher is told, the web view is paused, emptied of child views and
        // destroyed; failures here are printed rather than thrown.
        mWebHookDispatcher.onActivityDestroy();

        try {
            mWebView.onPause();
            mWebView.removeAllViews();
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean onHomeActionPressed() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history and closes the activity only when there is nothing left
        // to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected int getContentViewLayout() {
        return R.layout.comm_web_activity;
    }

    /**
     * Activity-side hook registered with the dispatcher; it uses mWebView and mProgressBar, which
     * initWebView sets.
     */
    private WebHook mWebHook = new SimpleWebHook() {

        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            setWebTitle(mWebView.getTitle());
        }

        @Override
        public void onProgressChanged(int progress) {
            // Scales the 0–100 page progress to the bar's range, so with max 1000 a progress of 40
            // sets 400; the bar is hidden once progress reaches 100.
            mProgressBar.setProgress(mProgressBar.getMax() * progress / 100);
            if (progress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        String[] errorKeywords = new String[]{"找不到网页", "网页无法打开", "NOT FOUND", "ERROR PAGE"};

        @Override
        public void onReceivedTitle(String title) {
            super.onReceivedTitle(title);
            setWebTitle(title);
            checkErrorTitle(title);
        }

        private void checkErrorTitle(String title) {
            // Each new title first clears the flag. The title is upper-cased so "Not Found"
            // matches "NOT FOUND", and the first matching keyword shows the error layout.
            mErrorPage = false;
            if (TextUtils.isEmpty(title)) {
                return;
            }
            String titleUpperCase = title.toUpperCase();
            for (String key : errorKeywords) {
                if (titleUpperCase.contains(key)) {
                    mErrorPage = true;
                    showErrorTip();
                    break;
                }
            }
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            super.onReceivedError(errorCode, description, failingUrl);
            showErrorTip();
        }

        @Override
        public void onReceivedError(WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only main-frame errors whose URL equals the view's current URL show the error
                // layout, so failures of other frames' requests are ignored.
                if (request.isForMainFrame() && mWebView.getUrl().equals(request.getUrl().toString())) {
                    showErrorTip();
                }
            }
        }
    };

    private void showErrorTip() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void hideErrorTip() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebHookDispatcher.onActivityResult(requestCode, resultCode, data);
    }
}
