/*
 * Wraps an OkHttp Request.Builder with chainable setters, builds the Request once on the first
 * getRequest, and receives the outcome through dispatchResponse. A successful response goes to
 * onResponse, or to onCancel if cancel was called first. A non-2xx response becomes a
 * BadHttpCodeException passed to onException. The default onResponse buffers the body bytes and
 * marks success, and subclasses override these hooks. Builder setters called after the request is
 * built no longer affect it.
 */
package com.netease.cbgbase.net.request;

import com.netease.cbgbase.common.LogHelper;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求基类 默认是GET请求
 */
public class HttpRequest {

    protected Request.Builder builder;
    private boolean cancelled;
    /**
     * Stays false until onResponse, or a subclass, sets it.
     */
    private boolean success;

    protected Request mRequest;
    protected Response mResponse;
    private byte[] responseBytes;

    public HttpRequest() {
        builder = new Request.Builder();
    }

    /**
     * Runs the no-arg constructor first so the builder exists before the url is applied.
     */
    public HttpRequest(String url) {
        this();
        this.builder.url(url);
    }

    public HttpRequest(Request.Builder builder) {
        this.builder = builder;
    }

    public HttpRequest url(String url) {
        builder.url(url);
        return this;
    }

    /**
     * Reading the tag builds and caches the request, freezing later builder changes.
     */
    public Object tag() {
        return getRequest().tag();
    }

    public HttpRequest tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public HttpRequest get() {
        builder.get();
        return this;
    }

    /**
     * A null map posts an empty form body.
     */
    public HttpRequest post(Map<String, String> params) {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        post(paramsBuilder.build());
        return this;
    }

    public HttpRequest post(RequestBody body) {
        builder.post(body);
        return this;
    }

    public HttpRequest head() {
        builder.head();
        return this;
    }
    public HttpRequest addHeaders(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public final Request getRequest() {
        // Built lazily and cached, so every caller sees the same Request instance.
        if (mRequest == null)
            mRequest = builder.build();
        return mRequest;
    }

    public final void dispatchResponse(Response response) {
        mResponse = response;
        // isSuccessful covers codes 200 to 299. The cancel flag is only consulted here in the base
        // flow, and subclasses may also poll isCancel.
        if (response.isSuccessful()) {
            if (cancelled)
                onCancel();
            else
                onResponse(response);
        } else {
            try {
                // The error body is read fully into the exception. If reading fails, that
                // exception is passed on instead.
                String content = response.body().string();
                onException(new BadHttpCodeException(response.code(), content));
                LogHelper.d(content);
            } catch (Exception e1) {
                onException(e1);
            }
        }
    }

    public final void dispatchFinish() {
        onFinish();
    }

    protected void onFinish() {

    }

    /**
     * mResponse is null until dispatchResponse runs, so call this only afterwards.
     */
    public int getResponseCode() {
        return mResponse.code();
    }

    public String getUrl() {
        return getRequest().url().toString();
    }

    public final Response getResponse() {
        return mResponse;
    }

    public void onResponse(Response response) {
        try {
            // Reads the whole body into memory.
            responseBytes = response.body().bytes();
            setSuccess(true);
        } catch (IOException e) {
            onException(e);
        }
    }

    public void onException(Throwable e) {
        e.printStackTrace();
    }

    public void onCancel() {
    }

    /**
     * Uses the default charset. responseBytes is set only by a successful default onResponse, so
     * call this only after one.
     */
    public String getResponseString() {
        return new String(responseBytes);
    }

    public byte[] getBytes() {
        return responseBytes;
    }

    /**
     * Returns null when the body is not a valid JSON object.
     */
    public JSONObject getResponseJSONObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(getResponseString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void cancel() {
        cancelled = true;
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancel() {
        return cancelled;
    }

    public static class Method {
        public static final String POST = "POST";
        public static final String HEAD = "HEAD";
        public static final String GET = "GET";
        public static final String PUT = "PUT";
    }

    public static class BadHttpCodeException extends IllegalArgumentException {
        public int httpCode;
        public String content;

        public BadHttpCodeException(int httpCode, String content) {
            // For example, code 404 with body "x" gives the message "BadHttpCodeException :404"
            // followed by a newline and "x".
            super(String.format("BadHttpCodeException :%d\n%s", httpCode, content));
            this.httpCode = httpCode;
            this.content = content;
        }

    }
}
