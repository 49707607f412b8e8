/*
 * Sends one blocking HTTP request and reports the result as a boolean: post writes the given
 * string as the request body, and get sends no body. Both return true only for a 200 response. A
 * malformed URL, any IOException or any other status gives false, and a connection that was opened
 * is disconnected in the finally block.
 */
package com.netease.cbg.tracker;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetUtil {
    /**
     * Read once from the http.agent system property; when it is null or empty, no User-agent
     * header is sent.
     */
    public static String USER_AGENT = System.getProperty("http.agent");
    protected static final int BUFFER_SIZE = 8192;

    public static boolean post(String url, String params) {
        HttpURLConnection urlConnection = null;
        URL targetUrl = null;
        try {
            targetUrl = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }

        try {
            urlConnection = (HttpURLConnection) targetUrl.openConnection();
            if (!TextUtils.isEmpty(USER_AGENT)) {
                urlConnection.setRequestProperty("User-agent", USER_AGENT);
            }
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            OutputStream outputStream = urlConnection.getOutputStream();
            // getBytes encodes the body with the platform default charset.
            outputStream.write(params.getBytes());
            outputStream.flush();
            // Only 200 counts as success; e.g. 201 or 204 returns false.
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Follows the same steps as post, with no body; like post, it blocks the calling thread until
     * the response code arrives.
     */
    public static boolean get(String url) {
        HttpURLConnection urlConnection = null;
        URL targetUrl = null;
        try {
            targetUrl = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        try {
            urlConnection = (HttpURLConnection) targetUrl.openConnection();
            if (!TextUtils.isEmpty(USER_AGENT)) {
                urlConnection.setRequestProperty("User-agent", USER_AGENT);
            }
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) { // 判断服务端是否返回成功
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }
}
