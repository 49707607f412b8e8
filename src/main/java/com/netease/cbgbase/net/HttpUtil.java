/*
 * Clones java.net.HttpCookie objects, either exactly or rescoped so that each clone's domain is
 * the host of a given URL and its path is root, for a single cookie or a list.
 */
package com.netease.cbgbase.net;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class HttpUtil {
    /**
     * Copies field by field, so later changes to the copy leave the source cookie untouched.
     */
    public static HttpCookie copy(HttpCookie cookie) {
        HttpCookie copy = new HttpCookie(cookie.getName(), cookie.getValue());

        copy.setVersion(cookie.getVersion());
        copy.setDomain(cookie.getDomain());
        copy.setPath(cookie.getPath());
        copy.setMaxAge(cookie.getMaxAge());
        copy.setComment(cookie.getComment());
        copy.setCommentURL(cookie.getCommentURL());
        copy.setDiscard(cookie.getDiscard());
        copy.setPortlist(cookie.getPortlist());
        copy.setValue(cookie.getValue());
        copy.setSecure(cookie.getSecure());
        copy.setDiscard(cookie.getDiscard());

        return copy;
    }

    public static HttpCookie copy(String url, HttpCookie cookie) {
        HttpCookie copy = copy(cookie);
        try {
            URI uri = URI.create(url);
            copy.setDomain(uri.getHost());
            copy.setPath("/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Null input is returned as null. Otherwise a new list of rescoped clones in the same order is
     * returned, and the caller's list is not modified.
     */
    public static List<HttpCookie> copy(String url, List<HttpCookie> cookies) {
        if (cookies != null) {
            List<HttpCookie> copy = new ArrayList<HttpCookie>();
            for (HttpCookie cookie : cookies) {
                copy.add(copy(url, cookie));
            }
            cookies = copy;
        }
        return cookies;
    }
}
