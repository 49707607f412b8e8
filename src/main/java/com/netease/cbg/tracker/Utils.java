/*
 * Static helpers for the tracker: gzip compression, appending URL query params, a shared
 * background executor, and building or joining query strings.
 */
package com.netease.cbg.tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class Utils {

    /**
     * A single thread runs tasks one at a time in submission order, and Tracker relies on this for
     * its database writes and its lock notify.
     */
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Null or empty input returns null instead of an empty gzip stream; getBytes uses the platform
     * default charset.
     */
    protected static byte[] compress(String log) throws IOException {
        if (log == null || log.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(log.getBytes());
        gzip.close();
        return out.toByteArray();
    }

    protected static String appendUrlParams(String url, String params) {
        if (url.indexOf("?") > 0) {
            url = url + "&" + params;
        } else {
            url = url + "?" + params;
        }
        return url;
    }

    protected static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    protected static String mapToUrlParamsString(Map<String, String> params) {
        List<String> result = new ArrayList<>();

        for (String key : params.keySet()) {
            String item;
            try {
                // Values are URL-encoded and keys are not; a key whose value fails to encode is
                // skipped.
                item = String.format("%s=%s", key, URLEncoder.encode(params.get(key), Tracker.ENCODING));
            } catch (UnsupportedEncodingException e) {
                continue;
            }
            result.add(item);
        }

        return Utils.join(result, "&");
    }

    /**
     * Example: ["a","b"] with "&" gives "a&b"; an empty list gives "".
     */
    public static String join(List<String> list, String delimiter) {
        String result = "";
        int size = list.size();
        if (size == 0) {
            return result;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(list.get(0));
        for (int i = 1; i < size; i++) {
            sb.append(delimiter);
            sb.append(list.get(i));
        }
        result = sb.toString();
        return result;
    }
}
