/*
 * Lets a web page hide or restore the action menu of the WebViewFragment hosting it: the JSON
 * request becomes a SetWebViewOptionMsg, and handleRequest looks the fragment up in the
 * FragmentLayoutActivity.FRAGMENT_LAYOUT_ID container, applies hideLeftBtns to it, then confirms
 * the callback.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.SetWebViewOptionMsg;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;

import org.json.JSONObject;

public class SetWebviewOptionHandler  extends FinanceHandler<SetWebViewOptionMsg> {
    @Override
    protected SetWebViewOptionMsg buildMsgFromJson(JSONObject jsonObject) {
        return new SetWebViewOptionMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webview, Context context, SetWebViewOptionMsg msg,
                                 JsCallback callback) {
        // The lookup needs a FragmentActivity context for getSupportFragmentManager; any other
        // context, a null message, or a fragment of another type skips the change.
        if (msg != null && context instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().
                    findFragmentById(FragmentLayoutActivity.FRAGMENT_LAYOUT_ID);
            if (fragment instanceof WebViewFragment) {
                // true calls hideActionMenuAndLostBackKey and false calls
                // showAllActionMenuAndLostBackKey, so each request sets the state outright instead
                // of flipping the current one.
                if (msg.hideLeftBtns) {
                    ((WebViewFragment) fragment).hideActionMenuAndLostBackKey();
                } else {
                    ((WebViewFragment) fragment).showAllActionMenuAndLostBackKey();
                }
            }
        }
        // Sent on every path, so the page gets code 0 even when no fragment was changed.
        callback.confirm(createRep(0, null));
    }
}
