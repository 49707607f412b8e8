/*
 * Bundles what an HTTP request needs: its method, URL, string parameters and the handler that gets
 * the response.
 */
package com.netease.cbg.models;

import com.netease.cbg.network.CbgAsyncHttpResponseHandler;
import com.netease.cbgbase.net.HttpClient;

import java.util.Map;

public class RequestInfo {
    public HttpClient.Method mMethod;
    public String mUrl;
    public Map<String, String> mParams;
    public CbgAsyncHttpResponseHandler mCbgAsyncHttpResponseHandler;
}
