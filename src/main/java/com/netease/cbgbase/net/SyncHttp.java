/*
 * Sends blocking HTTP requests through HttpURLConnection, so callers must run it off the main
 * thread. Each helper builds a Request subclass and passes it to send, which opens the connection
 * and sets the method and headers. It then lets the request set timeouts and write its body,
 * connects, and lets the request turn the connection into a Response. A malformed URL or any
 * IOException yields the request's own fail() value, and the connection is always disconnected
 * afterwards.
 */
package com.netease.cbgbase.net;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cbgbase.common.LogHelper;
import com.netease.cbgbase.net.entity.ByteEntity;
import com.netease.cbgbase.net.request.GetRequest;
import com.netease.cbgbase.net.request.HeadRequest;
import com.netease.cbgbase.net.request.PostRequest;
import com.netease.cbgbase.net.request.Request;
import com.netease.cbgbase.net.response.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * urlConnection实现的服务接口
 */
public class SyncHttp {
    /**
     * Read once from the http.agent system property; it can be null, in which case applyHeaders
     * sets no agent.
     */
    public static String USER_AGENT = System.getProperty("http.agent");

    /**
     * @param url    访问的地址
     * @param params 请求头
     * @return 服务端返回
     */
    public static Response get(Context context, String url, Map<String, String> params) {
        GetRequest req = new GetRequest(url, params);
        return send(context, req);
    }

    public static Response get(Context context, String url) {
        GetRequest req = new GetRequest(url, null);
        return send(context, req);
    }

    public static Response head(Context context, String url) {
        HeadRequest req = new HeadRequest(url, null);
        return send(context, req);
    }

    /**
     * The string is wrapped as the only ByteEntity, so PostRequest writes it as the raw body
     * without a form content type.
     */
    public static Response post(Context context, String url, String param) {
        PostRequest req = new PostRequest(url);
        req.addEntity(new ByteEntity(param));
        return send(context, req);
    }

    public static Response post(Context context, String url, Map<String, String> params) {
        PostRequest req = new PostRequest(url, params);
        return send(context, req);
    }

    public static Response send(Context context, Request request) {
        URL url;
        String urlStr = request.getUrl();
        HttpURLConnection conn = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            // The request is never opened, so fail() is returned without touching the network.
            return request.fail();
        }
        LogHelper.d("SyncHttp", "url=" + urlStr);
        Response result = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(request.getMethod());

            applyHeaders(conn, request.getHeaders());
            // Headers must be applied before this call, because PostRequest writes the body here
            // and request properties can no longer change once the output stream is open.
            request.handRequest(conn);

            conn.connect();

            result = request.handleResponse(conn);

        } catch (IOException e) {
            // Covers network errors and also error statuses, because HttpURLConnection throws from
            // getInputStream for codes of 400 and above.
            result = request.fail();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;

    }

    /**
     * Copies each header onto the connection. The User-agent header is set only when the map is
     * non-null and the property is non-empty, and it overrides any User-agent entry in the map.
     */
    private static void applyHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
            if (!TextUtils.isEmpty(USER_AGENT)) {
                conn.setRequestProperty("User-agent", USER_AGENT);
            }
        }
    }


}
