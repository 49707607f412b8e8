/* Stand-in for the closed payment SDK's base class com.netease.epay.sdk.base.network.HttpClient: there
 * is no payment server here, so every request fails, later on the main thread, as unreachable. It
 * keeps each request it is asked to send (sent), for tests. */
package com.netease.epay.sdk.base.network;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HttpClient {
    private static final String CODE_UNREACHABLE = "-1";
    private static final String DESC_UNREACHABLE = "无法连接支付服务";

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The requests asked for so far, oldest first.
     */
    public static final List<Request> sent = new ArrayList<>();

    public static class Request {
        public final String api;
        public final JSONObject params;

        Request(String api, JSONObject params) {
            this.api = api;
            this.params = params;
        }
    }

    public static <T> void startRequest(String api, JSONObject params, boolean showLoading,
                                        FragmentActivity activity, NetCallback<T> callback) {
        startRequest(api, params, showLoading, activity, callback, true);
    }

    /**
     * The two flags change nothing here: the answer is always the unreachable failure, given first to
     * parseFailureBySelf and, when that does not handle it, to onUnhandledFail.
     */
    public static <T> void startRequest(String api, JSONObject params, boolean showLoading,
                                        final FragmentActivity activity, final NetCallback<T> callback,
                                        boolean outsideEpayApp) {
        sent.add(new Request(api, params));
        handler.post(new Runnable() {
            @Override
            public void run() {
                NewBaseResponse response = new NewBaseResponse(CODE_UNREACHABLE, DESC_UNREACHABLE);
                if (!callback.parseFailureBySelf(response)) {
                    callback.onUnhandledFail(activity, response);
                }
            }
        });
    }

    /**
     * Drops every answer not yet delivered.
     */
    public static void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }
}
