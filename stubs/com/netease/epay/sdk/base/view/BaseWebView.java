/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.view.BaseWebView: the SDK's
 * web view, which keeps what its page asks to be told before it is closed. */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {
    private boolean pageClosePrompt;
    private String pageClosePromptTitle;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether to ask before the page is closed, and the question to ask.
     */
    public void setPageClosePrompt(boolean prompt, String title) {
        pageClosePrompt = prompt;
        pageClosePromptTitle = title;
    }
}
