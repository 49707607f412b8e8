/*
 * Static helpers that build delimited strings from characters, lists, Bundles and Maps. They also
 * build and read URL query strings and "k=v;k=v" strings, and format amounts in fen as yuan text.
 * The list join is the shared core: the Bundle, Map and URL-parameter builders first turn each
 * entry into a "key<sep>value" string and then pass the list to it. No method keeps state between
 * calls.
 */
package com.netease.cbgbase.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字符串拼接工具
 */
public class StringUtil {

    /**
     * Maps one element to the text that the generic list join places between separators.
     */
    public interface StringFilter<T> {

        String filter(T object);
    }

    /**
     * 拼接字符串, 如 a,b,c
     */
    public static String join(String string, String separator) {
        // Puts the separator between single characters, not words: "abc" with "," gives "a,b,c".
        // An empty input returns "" before any separator is written.
        char[] chars = string.toCharArray();
        if (chars.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(chars[0]);

        for (int i = 1; i < chars.length; i++) {
            sb.append(separator);
            sb.append(chars[i]);
        }

        return sb.toString();
    }

    /**
     * 拼接字符串
     */
    public static String join(String value1, String separator, String value2) {
        // StringBuffer appends a null argument as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(value1);
        sb.append(separator);
        sb.append(value2);
        return sb.toString();
    }

    /**
     * 拼接字符串数组, 如 a,b,c
     */
    public static String join(List<String> list, String separator) {
        // The first element is written alone and every later one is preceded by the separator, so
        // no separator leads or trails: [a, b] with ";" gives "a;b".
        int length = list.size();

        if (length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(list.get(0));

        for (int i = 1; i < length; i++) {
            sb.append(separator);
            sb.append(list.get(i));
        }

        return sb.toString();
    }

    /**
     * 拼接字符串数组, 如 a,b,c
     */
    public static <T> String join(List<T> list, String separator, StringFilter<T> filter) {
        // Same layout as the plain list join, but each element goes through the filter first, once
        // per element, in list order.
        int length = list.size();

        if (length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(filter.filter(list.get(0)));

        for (int i = 1; i < length; i++) {
            sb.append(separator);
            sb.append(filter.filter(list.get(i)));
        }

        return sb.toString();
    }

    /**
     * 拼接Bundle, 如 k1:v1;k2:v2
     */
    public static String join(Bundle bundle, String keyValueSeparator,
            String separator) {
        // Each key becomes "key<kvSep>value" through the three-argument join, and the order
        // follows the Bundle's keySet iteration.
        List<String> params = new ArrayList<String>();
        for (String key : bundle.keySet()) {
            params.add(join(key, keyValueSeparator, bundle.getString(key)));
        }

        return join(params, separator);
    }

    /**
     * 拼接Map, 如 k1:v1;k2:v2
     */
    public static String join(Map<String, String> map, String keyValueSeparator,
            String separator) {
        // Order follows the map's entry iteration, so an ordered map {k1=v1, k2=v2} with ":" and
        // ";" gives "k1:v1;k2:v2".
        List<String> params = new ArrayList<String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.add(join(entry.getKey(), keyValueSeparator, entry.getValue()));
        }

        return join(params, separator);
    }

    /**
     * 拼接Get Url 参数
     *
     * @return "param1=abc&param2=123"
     */
    public static String joinUrlParams(Map<String, String> params) {
        // The copy into a HashMap makes the result follow hash order, not the caller's order, and
        // leaves the caller's map untouched.
        Map<String, String> pairs = new HashMap<String, String>();
        pairs.putAll(params);

        List<String> joinParams = new ArrayList<String>();
        for (Map.Entry<String, String> entry : pairs.entrySet()) {
            try {
                // Only values are URL-encoded as UTF-8 and keys go in as they are, so a space in a
                // value becomes "+". An entry whose encoding throws is left out of the result.
                String param = String.format("%s=%s", entry.getKey(),
                        URLEncoder.encode(entry.getValue(), "UTF-8"));
                joinParams.add(param);
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
        }

        return join(joinParams, "&");
    }

    public static String appendUrlParams(String url, Map<String, String> params) {
        return appendUrlParams(url, joinUrlParams(params));
    }

    public static String appendUrlParams(String url, String params) {
        // A "?" at any position after the first character is taken to mean a query already exists,
        // so the new params follow "&". Otherwise "?" starts the query: "a.com" with "x=1" gives
        // "a.com?x=1".
        if (url.indexOf("?") > 0) {
            return url + "&" + params;
        } else {
            return url + "?" + params;
        }
    }

    /**
     * Retrieves the query segment from the URL string, the query part is the
     * substring that follows the url and begins with a question mark '?'
     */
    public static String getQuery(String url) {
        if (url != null && url.contains("?")) {
            // Everything after the first "?" is returned, including any "#fragment". A null url,
            // or one without "?", gives null.
            return url.substring(url.indexOf("?") + 1, url.length());
        }
        return null;
    }

    /**
     * 从"k1=v1;k2=v2"中提取某个key的值
     */
    public static String getValueFromParamsString(String key, String params) {
        if (params != null) {
            // Entries are split on ";" and matched by the full "key=" prefix, so key "a" does not
            // match "ab=1". The first match wins and its value is returned undecoded.
            String[] array = params.split(";");
            String prefix = key + "=";
            for (int i = 0; i < array.length; i++) {
                if (array[i].startsWith(prefix)) {
                    return array[i].substring(prefix.length());
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 从query string中提取某个key的值
     */
    public static String getValueFromQueryString(String key, String query) {
        if (query != null) {
            // Same matching as the ";" version but split on "&". For "x=1&y=2" and key "y" the
            // result is "2", and an absent key gives null.
            String[] array = query.split("&");
            String prefix = key + "=";
            for (int i = 0; i < array.length; i++) {
                if (array[i].startsWith(prefix)) {
                    return array[i].substring(prefix.length());
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 拆分url参数
     */
    public static Map<String, String> parseUrlParams(final String url) {
        if (url == null) {
            return null;
        }

        // Without a "?" the whole string is treated as the query, so a bare "x=1&y=2" also parses.
        String query = url;
        if (url.contains("?")) {
            query = url.substring(url.indexOf("?") + 1, url.length());
        }

        // Drops the fragment: "p?a=1&b=2#top" leaves "a=1&b=2".
        if (!TextUtils.isEmpty(query) && query.contains("#")) {
            query = query.substring(0, query.indexOf("#"));
        }

        if (query == null) {
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        String[] param_list = query.split("&");
        for (int i = 0; i < param_list.length; i++) {
            if (param_list[i].equals("")) {
                continue;
            }

            // Split limit 2 keeps any later "=" inside the value, so "a=b=c" gives a -> "b=c". A
            // piece with no "=" is dropped, a repeated key keeps its last value, and values are
            // not URL-decoded.
            String[] pair = param_list[i].split("=", 2);
            if (pair.length == 2) {
                params.put(pair[0], pair[1]);
            }
        }
        return params;
    }

    /**
     * 将金额由分转化为元，如10->0.10
     */
    public static String fen2yuan(String price) {
        // Inserts a decimal point two digits from the right and pads short input: "5" gives
        // "0.05", "10" gives "0.10" and "12345" gives "123.45". An empty string comes back
        // unchanged, and the text is not checked to be digits.
        StringBuffer strPrice = new StringBuffer(price);
        if (strPrice.length() == 1) {
            strPrice.insert(0, "0.0");
        } else if (strPrice.length() == 2) {
            strPrice.insert(0, "0.");
        } else if (strPrice.length() > 2) {
            strPrice.insert(strPrice.length() - 2, ".");
        }
        return strPrice.toString();
    }

    /**
     * 将金额由分转化为元，如10->0.10
     */
    public static String fen2yuan(long price) {
        // A negative amount is formatted from its absolute value with "-" in front, so -5 gives
        // "-0.05" rather than "0.0-5".
        if (price >= 0) {
            return fen2yuan(String.valueOf(price));
        } else {
            return "-" + fen2yuan(String.valueOf(Math.abs(price)));
        }
    }
}
