/*
 * Issues a HEAD request and builds the Response from the status and headers alone, without reading
 * a body.
 */
package com.netease.cbgbase.net.request;

import com.netease.cbgbase.net.response.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 空对象，用于调用head
 */
public class HeadRequest extends Request {
    public HeadRequest() {
        super(Method.HEAD);
    }

    public HeadRequest(String url) {
        super(Method.HEAD, url);
    }

    public HeadRequest(String url, Map<String, String> headers) {
        super(Method.HEAD, url, headers);
    }

    @Override
    public Response handleResponse(HttpURLConnection conn) throws IOException {
        // Passes a null body, since a HEAD reply has none and getInputStream is never called.
        return new Response(conn.getURL(),conn.getResponseCode(),null, conn.getHeaderFields());
    }
}
