/*
 * Holds one request's URL, params and client so it can be issued later, possibly more than once,
 * through run.
 */
package com.netease.cbg.network;

import java.util.Map;

public class AsyncHttpWrap {
    private String url;
    private Map<String, String> params;
    private boolean useCenterList;
    private ConfigAsyncHttp http;

    public AsyncHttpWrap(ConfigAsyncHttp http, String url, Map<String, String> params) {
        this(http, url, params, false);
    }

    /**
     * The useCenterList flag is fixed here and makes run choose getCenterList over get; the
     * shorter constructor passes false.
     */
    public AsyncHttpWrap(ConfigAsyncHttp http, String url, Map<String, String> params, boolean useCenterList) {
        this.http = http;
        this.url = url;
        this.params = params;
        this.useCenterList = useCenterList;
    }

    /**
     * 执行网络请求
     */
    public void run(CbgAsyncHttpResponseHandler handler) {
        if (useCenterList) {
            http.getCenterList(url, params, handler);
        } else {
            http.get(url, params, handler);
        }
    }
}
