/*
 * Runs a HEAD request and re-wraps its result, whether success or failure, as a FileResponse. That
 * lets callers read file metadata, such as sizes or types, from the headers without downloading a
 * body.
 */
package com.netease.cbgbase.net.request;

import com.netease.cbgbase.net.response.FileResponse;
import com.netease.cbgbase.net.response.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 空对象，用于调用服务端文件header
 */
public class FileHeadRequest extends HeadRequest {
    public FileHeadRequest() {
        super();
    }

    public FileHeadRequest(String url) {
        super(url);
    }

    public FileHeadRequest(String url, Byte[] data) {
        this(url, null, data);
    }

    public FileHeadRequest(String url, Map<String, String> headers) {
        this(url, headers, null);
    }

    /**
     * Only the URL and headers reach the parent; the data argument is not stored.
     */
    public FileHeadRequest(String url, Map<String, String> headers, Byte[] data) {
        super(url, headers);
    }

    @Override
    public FileResponse fail() {
        // Failure is wrapped the same way as success, so callers always get a FileResponse back.
        return new FileResponse(super.fail());
    }

    @Override
    public FileResponse handleResponse(HttpURLConnection conn) throws IOException {
        Response response = super.handleResponse(conn);
        return new FileResponse(response);
    }
}
