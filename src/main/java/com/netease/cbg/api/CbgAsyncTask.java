/*
 * Sends one CbgRequest as a GET on the current product's HTTP client and passes the decoded reply
 * to a subclass. execute first stores the request's cookies in the shared HttpCookieManager under
 * the CGI's host. It then builds a handler whose onSuccess converts the JSON through toMap and
 * toValue, and adds a progress dialog only if setProgressMessage gave a message. progressMessage
 * and cancelable are read when execute runs, so setProgressMessage affects only later executes.
 */
package com.netease.cbg.api;

import android.app.Activity;

import com.netease.cbg.common.ProductFactory;
import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbg.network.ConfigAsyncHttp;
import com.netease.cbgbase.net.cookie.HttpCookieManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a CbgRequest against the current product's CGI root, with an optional progress dialog. A
 * reply with status 1 reaches onSuccess as a map (nested objects as maps, arrays as lists, every
 * other value as its string); other replies go through the usual error handling of
 * CbgAsyncHttpResponseHandler.
 */
public abstract class CbgAsyncTask {
    /**
     * Handed to each response handler and kept for subclasses.
     */
    protected Activity activity;
    private String progressMessage;
    private boolean cancelable;

    public CbgAsyncTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes effect only on executes called after it; a null message means no dialog.
     */
    public void setProgressMessage(String message, boolean cancelable) {
        this.progressMessage = message;
        this.cancelable = cancelable;
    }

    public void execute(CbgRequest request) {
        ConfigAsyncHttp http = ProductFactory.getCurrent().Http;
        // Cookies are saved into the cookie store under the host of the CGI's full URL rather than
        // added to the request. If that URL can't be parsed, they are skipped and the request
        // still goes out.
        if (!request.getCookies().isEmpty()) {
            HttpUrl url = HttpUrl.parse(http.getHttpUrl(request.getCgi()));
            if (url != null) {
                List<Cookie> cookies = new ArrayList<Cookie>();
                for (Map.Entry<String, String> entry : request.getCookies().entrySet()) {
                    cookies.add(new Cookie.Builder().name(entry.getKey()).value(entry.getValue())
                            .domain(url.host()).build());
                }
                HttpCookieManager.getInstance().saveFromResponse(url, cookies);
            }
        }
        CbgAsyncHttpResponseHandler handler = new CbgAsyncHttpResponseHandler(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                CbgAsyncTask.this.onSuccess(toMap(result));
            }
        };
        // Set only when setProgressMessage gave a non-null message.
        if (progressMessage != null) {
            handler.setDialog(progressMessage, cancelable);
        }
        http.get(request.getCgi(), request.getParams(), handler);
    }

    protected abstract void onSuccess(Map bean);

    /**
     * Copies every key into a new HashMap, so the JSON's key order is not kept.
     */
    static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    /**
     * Recurses through nested objects and arrays. JSON null, and a null slot, become null. Numbers
     * and booleans become strings, so 3 becomes "3" and true becomes "true".
     */
    static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        } else if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(value);
    }
}
