/*
 * Request whose response body is parsed into a JSONObject and handed to the abstract
 * onResponse(JSONObject). Read or parse failures go to onException instead. setSuccess is not
 * called here, so isSuccess stays false unless the subclass sets it.
 */
package com.netease.cbgbase.net.request;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *返回数据为JSON格式的Request封装类，自动封装为JSONObject
 *
 */
public abstract class JSONHttpRequest extends HttpRequest {

    public JSONHttpRequest() {
        super();
    }

    public JSONHttpRequest(String url) {
        super();
        builder.url(url);
    }

    public JSONHttpRequest(Request.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onResponse(Response response) {
        try {
            // The whole body is read as a string. A body that is not a JSON object, such as an
            // array, raises JSONException.
            JSONObject jsonObject = new JSONObject(response.body().string());
            onResponse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            onException(e);
        } catch (IOException e) {
            e.printStackTrace();
            onException(e);
        }
    }

    public abstract void onResponse(JSONObject jsonObject);

}
