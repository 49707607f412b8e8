/*
 * Handles a web page's request to open another app: the JSON request becomes an OpenOuterAPPMsg,
 * then handleRequest opens openURL with an ACTION_VIEW intent when the named package is installed,
 * otherwise falls back to backupURL, and finally confirms the callback.
 */
package com.netease.epay.sdk.base.hybrid.handle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.epay.sdk.base.hybrid.JsCallback;
import com.netease.epay.sdk.base.hybrid.common.FinanceHandler;
import com.netease.epay.sdk.base.hybrid.msg.OpenOuterAPPMsg;
import com.netease.epay.sdk.base.util.AppUtils;

import org.json.JSONObject;

public class OpenOuterAPPHandler extends FinanceHandler<OpenOuterAPPMsg> {
    @Override
    protected OpenOuterAPPMsg buildMsgFromJson(JSONObject jsonObject) {
        return new OpenOuterAPPMsg(jsonObject);
    }

    @Override
    protected void handleRequest(WebView webview, Context context, OpenOuterAPPMsg msg,
                                 JsCallback callback) {
        // openURL is used only when the package check passes and the URL is non-empty, so an
        // installed app with an empty openURL still falls through to backupURL; if both URLs are
        // empty nothing is started.
        if (AppUtils.isPackageInstalled(msg.packageName, context) &&
                !TextUtils.isEmpty(msg.openURL)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.openURL));
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(msg.backupURL)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.backupURL)));
        }

        // Reached on every path, even when no activity was started, so the page always gets a
        // reply with code 0.
        callback.confirm(createRep(0, null));
    }
}
