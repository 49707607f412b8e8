/*
 * Describes one HTTP request (method, URL and headers) with hooks that SyncHttp.send calls in
 * order. handRequest runs before connect to set timeouts, and subclasses extend it to write
 * bodies. handleResponse runs after connect and turns the connection into a Response. fail()
 * supplies the value returned when the URL is malformed or I/O fails, so subclasses can give a
 * typed failure.
 */
package com.netease.cbgbase.net.request;

import com.netease.cbgbase.net.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.commons.compress.utils.IOUtils;

/**
 * 对象化请求
 */
public class Request {

    /**
     * Used as the connect timeout, and doubled for the read timeout: 5000 ms to connect and 10000
     * ms to read.
     */
    public static final int TIME_OUT = 5000;

    private String method;
    private String url;
    private Map<String, String> headers;

    public Request(String method) {
        this(method, null, null);
    }

    public Request(String method, String url) {
        this(method, url, null);
    }

    public Request(String method, String url, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * 在请求失败时执行
     *
     * @return response
     */
    public Response fail() {
        return Response.Fail();
    }

    /**
     * 子类实现这个方法传入特殊请求头，例如UserAgent等
     */
    public void handRequest(HttpURLConnection conn) throws IOException {
        // Subclasses that override this should call super, as PostRequest does, or these timeouts
        // are lost.
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(2 * TIME_OUT);
    }

    /**
     * 子类实现这个方法来获取特殊响应。例如head请求。
     */
    public Response handleResponse(HttpURLConnection conn) throws IOException {
        // getInputStream throws for statuses of 400 and above, which send turns into fail(). Other
        // non-200 codes, such as 204 or 304, give a Response with a null body.
        InputStream inputStream = conn.getInputStream();
        byte[] bytes = null;
        if (conn.getResponseCode() == 200) {
            bytes = IOUtils.toByteArray(inputStream);
        }
        return new Response(conn.getURL(), conn.getResponseCode(), bytes, conn.getHeaderFields());
    }

    /**
     * String constants are passed straight to HttpURLConnection.setRequestMethod.
     */
    public class Method {
        public static final String POST = "POST";
        public static final String GET = "GET";
        public static final String HEAD = "HEAD";
    }


}
