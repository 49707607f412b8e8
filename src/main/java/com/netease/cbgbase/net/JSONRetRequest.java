/*
 * Builds a Volley request whose body is parsed into a JSONObject and handed to a listener that can
 * also hear about cancellation. Volley calls parseNetworkResponse on a worker thread and
 * deliverResponse with the result. Failures become ParseError and go to the error listener.
 * cancel() additionally posts onCancel to the UI handler.
 */
package com.netease.cbgbase.net;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.netease.cbgbase.utils.HandlerUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a JSON object body; a top-level JSON array fails to parse and is reported as a
 * ParseError.
 */
public class JSONRetRequest extends Request<JSONObject> {
    /** Default retry backoff multiplier */
    public static final float DEFAULT_BACKOFF_MULT = 1f;
    /** Default time out time */
    public static final int DEFAULT_TIMEOUT_MS = 10000;
    /** Default number of retries */
    public static final int DEFAULT_MAX_RETRIES = 1;

    public interface ResponseListener<T> extends Response.Listener<T> {

        void onCancel();
    }

    private ResponseListener<JSONObject> listener;

    /**
     * generateRetryPolicy is overridable and runs inside this constructor, so an override runs
     * before the subclass's own fields are set. If it returns null, the built-in 10 s, 1 retry,
     * multiplier 1 policy is used.
     */
    public JSONRetRequest(int method, String url, ResponseListener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        RetryPolicy retryPolicy = generateRetryPolicy();
        if (retryPolicy != null) {
            setRetryPolicy(retryPolicy);
        } else {
            setRetryPolicy(new DefaultRetryPolicy(
                    DEFAULT_TIMEOUT_MS,
                    DEFAULT_MAX_RETRIES,
                    DEFAULT_BACKOFF_MULT));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    /**
     * With multiplier 1, Volley's DefaultRetryPolicy doubles the timeout on retry, so the first
     * attempt gets 10000 ms and the single retry 20000 ms.
     */
    public RetryPolicy generateRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    @Override
    public void cancel() {
        super.cancel();
        // onCancel is posted to the UI handler, so the listener runs on the main thread even when
        // cancel() is called from another thread.
        HandlerUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String retStr = null;
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when the
            // header gives none.
            retStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(retStr),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Logs the raw body so a non-JSON reply (an HTML error page, for example) can be seen
            // when parsing fails.
            Log.d("JSONRetRequest", "onError:" + retStr);
            return Response.error(new ParseError(e));
        }
    }


}
