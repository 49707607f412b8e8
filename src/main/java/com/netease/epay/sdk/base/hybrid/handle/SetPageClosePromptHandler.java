/*
 * Lets a web page turn a close-confirmation prompt on or off: the JSON request becomes a
 * SetPageClosePromptMsg, and handleRequest forwards it to the hosting BaseWebView, then confirms
 * the callback.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.SetPageClosePromptMsg;
import com.netease.epay.sdk.base.view.BaseWebView;

import org.json.JSONObject;

public class SetPageClosePromptHandler extends FinanceHandler<SetPageClosePromptMsg> {

    @Override
    protected SetPageClosePromptMsg buildMsgFromJson(JSONObject jsonObject) {
        return new SetPageClosePromptMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView view, Context context, SetPageClosePromptMsg msg, JsCallback callback) {
        // A status of 1 enables the prompt with msg.title, and any other value disables it; a
        // plain WebView is left untouched, but the callback is still confirmed with code 0.
        if (view != null && view instanceof BaseWebView) {
            ((BaseWebView) view).setPageClosePrompt(msg.status == 1, msg.title);
        }
        callback.confirm(createRep(0, null));
    }
}
