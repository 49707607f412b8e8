/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.hybrid.common.FinanceHandler:
 * handles one kind of request a web page makes to the SDK. */
package com.netease.epay.sdk.base.hybrid.common;

import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FinanceHandler<T> {

    protected abstract T buildMsgFromJson(JSONObject json);

    protected abstract void handleRequest(WebView webView, Context context, T msg, JsCallback callback);

    /**
     * The answer to the page: its result code (0 = done) and, when given, its data.
     */
    protected JSONObject createRep(int retcode, JSONObject data) {
        JSONObject rep = new JSONObject();
        try {
            rep.put("retcode", retcode);
            rep.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rep;
    }
}
