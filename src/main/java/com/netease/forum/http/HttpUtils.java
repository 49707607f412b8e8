/*
 * Static helpers for the HTTP layer: draining a stream into bytes, reading required JSON members,
 * URL-encoding parameter lists for query strings and POST bodies, and finding the device's IPv4
 * address. encodeParams is the single encoder behind both buildQuery and HttpClient2's body
 * encoding, so parameter rules such as the secanswer charset apply to both GET and POST.
 */
package com.netease.forum.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.forum.ForumException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;

@SuppressWarnings("ALL")
public class HttpUtils {

    /**
     * Reads until end of stream in 16 KB chunks and returns everything read. It does not close the
     * stream, and an empty stream yields an empty array.
     */
    static byte[] readAllBytes(InputStream is) throws IOException {
        int length;
        ByteArrayOutputStream baos;
        length = 0;
        baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        while ((length = is.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, length);
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * Looks up a required member. A missing member, or a conversion failure raised as
     * IllegalStateException, becomes a ForumException with the same generic user-facing message.
     */
    public static int getJsonInt(JsonObject jsonObject, String memberName) throws ForumException {
        JsonElement jsonElement = jsonObject.get(memberName);
        if (jsonElement == null) throw new ForumException("发生未知错误，请稍后重试");
        try {
            return jsonElement.getAsInt();
        } catch (IllegalStateException e) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
    }

    /**
     * Same contract as getJsonInt, but returns the member as a string.
     */
    public static String getJsonString(JsonObject jsonObject, String memberName) throws ForumException {
        JsonElement jsonElement = jsonObject.get(memberName);
        if (jsonElement == null) throw new ForumException("发生未知错误，请稍后重试");
        try {
            return jsonElement.getAsString();
        } catch (IllegalStateException e) {
            throw new ForumException("发生未知错误，请稍后重试");
        }
    }

    /**
     * Returns null only if UTF-8 encoding fails, which cannot happen because the Java platform
     * must support UTF-8.
     */
    public static String buildQuery(ArrayList<NameValue> params) {
        String query = null;
        try {
            query = encodeParams(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return query;
    }

    /**
     * Joins name=value pairs with &, encoding both parts, and turns a null value into an empty
     * string. For example, [(q, a b), (x, null)] gives q=a+b&x=. Names must be non-null, because
     * getName().equals is called on them.
     */
    static String encodeParams(ArrayList<NameValue> params, String charset) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            NameValue param = params.get(i);

            if (i != 0) result.append("&");
            result.append(URLEncoder.encode(param.getName(), charset));
            result.append("=");
            // Only the value of a parameter named secanswer uses GBK; its name and every other
            // parameter use the given charset.
            if (param.getName().equals("secanswer")) { // security answer is encoded as GBK
                result.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "GBK"));
            } else {
                result.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), charset));
            }
        }
        return result.toString();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
     * is none or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }
}
