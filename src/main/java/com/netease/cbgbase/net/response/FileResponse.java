/*
 * Works out a file name for a downloaded body. The filename parameter of the Content-Disposition
 * header is used when present and non-empty; otherwise the last segment of the request URL's path
 * is used.
 */
package com.netease.cbgbase.net.response;

import android.text.TextUtils;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class FileResponse extends Response {
    public FileResponse(Response response) {
        this(response.mURL, response.mResponseCode, response.mByteContent, response.mHeaders);
    }

    public FileResponse(URL url, int responseCode, byte[] byteContent, Map<String, List<String>> headers) {
        super(url, responseCode, byteContent, headers);
    }

    public String getFileName() {
        String disposition = getHeader("Content-Disposition");
        if (TextUtils.isEmpty(disposition)) {
            return lastPathSegment(getURL().getPath());
        }
        // For example, the part ` filename="a.apk"` splits into key filename and value "a.apk",
        // which is trimmed to a.apk; a later matching part overwrites an earlier one.
        String[] split = disposition.split(";");
        String fileName = null;
        for (String s : split) {
            String[] keyFile = s.split("=");
            if (keyFile.length > 1 && keyFile[0].trim().toLowerCase().equals("filename")) {
                fileName = trimWhitespace(keyFile[1].trim(), '"');
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return lastPathSegment(getURL().getPath());
        }
        return fileName;
    }

    private String lastPathSegment(String url) {
        // For /dl/a.apk this gives a.apk; with no slash, lastIndexOf returns -1, so the whole
        // string is kept.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Strips characters at or below space, and every c, from both ends, returning str itself when
     * nothing is stripped; a value made only of quotes becomes the empty string.
     */
    private String trimWhitespace(String str, char c) {
        int left = 0;
        int right = str.length() - 1;
        while (left <= right && (str.charAt(left) <= 32 || str.charAt(left) == c)) {
            left++;
        }
        while (right >= left && (str.charAt(right) <= 32 || str.charAt(right) == c)) {
            right--;
        }
        if (left == 0 && right == str.length() - 1) {
            return str;
        }
        return str.substring(left, right + 1);
    }
}
