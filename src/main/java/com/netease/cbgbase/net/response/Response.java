/*
 * Holds the raw result of an HTTP request: URL, status code, body bytes and header map. Only
 * status 200 counts as success, and that gates the text and JSON views of the body. Fail builds a
 * marker response with code -1 and no body or headers.
 */
package com.netease.cbgbase.net.response;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    protected URL mURL;
    protected int mResponseCode;
    protected byte[] mByteContent;
    protected Map<String, List<String>> mHeaders;

    public static Response Fail() {
        return new Response(null, -1, null, null);
    }

    public Response(
            URL url,
            int responseCode,
            byte[] byteContent,
            Map<String, List<String>> headerFiles) {
        mURL = url;
        mResponseCode = responseCode;
        mByteContent = byteContent;
        mHeaders = headerFiles;
    }

    public boolean isSuc() {
        // Any other status, including other 2xx codes, is not success.
        return mResponseCode == 200;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Returns null for any non-200 response; otherwise decodes the body as UTF-8.
     */
    public String getString() {
        String result = null;
        if (isSuc()) {
            try {
                result = new String(mByteContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("can decode with UTF-8");
            }
        }
        return result;
    }

    public JSONObject getJSONOBject() throws JSONException {
        return new JSONObject(getString());
    }

    public byte[] getBytes() {
        return mByteContent;
    }

    public String getHeader(String headerField) {
        // The -1 check keeps a Fail response, whose header map is null, from being read; for a
        // repeated header only the first value is returned.
        if (mResponseCode != -1 && mHeaders.get(headerField) != null) {
            return mHeaders.get(headerField).get(0);
        }
        return null;
    }

    public URL getURL() {
        return mURL;
    }
}
