/*
 * Adapts okhttp's CookieJar to a PersistentCookieStore of java.net.HttpCookie objects. Cookies
 * from a response are converted and stored under the response url's uri. For each request, stored
 * cookies are converted back and filtered by okhttp's own matching rules. getInstance returns one
 * shared manager built on the application context from CbgBase.
 */
package com.netease.cbgbase.net.cookie;

import android.content.Context;

import com.netease.cbgbase.CbgBase;
import com.netease.cbgbase.cookie.PersistentCookieStore;
import com.netease.cbgbase.utils.Singleton;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar of the okhttp clients, kept in a PersistentCookieStore so cookies outlive the
 * process.
 */
public class HttpCookieManager implements CookieJar {
    private static Singleton<HttpCookieManager> instance = new Singleton<HttpCookieManager>() {
        @Override
        protected HttpCookieManager init() {
            return createInstance();
        }

        protected HttpCookieManager createInstance() {
            return new HttpCookieManager(CbgBase.getContext());
        }
    };

    private PersistentCookieStore cookieStore;

    public static HttpCookieManager getInstance() {
        return instance.get();
    }

    HttpCookieManager(Context context) {
        cookieStore = new PersistentCookieStore(context);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            cookieStore.add(url.uri(), toHttpCookie(cookie));
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (HttpCookie httpCookie : cookieStore.get(url.uri())) {
            Cookie cookie = toCookie(url, httpCookie);
            // matches applies okhttp's domain, path and secure rules, so only cookies valid for
            // this url are sent, whatever the store returns.
            if (cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void clear() {
        cookieStore.removeAll();
    }

    /**
     * A session cookie gets max age -1; an expired one gets 0.
     */
    private static HttpCookie toHttpCookie(Cookie cookie) {
        HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
        httpCookie.setDomain(cookie.domain());
        httpCookie.setPath(cookie.path());
        httpCookie.setSecure(cookie.secure());
        httpCookie.setHttpOnly(cookie.httpOnly());
        // Version 0 marks the cookie as Netscape style.
        httpCookie.setVersion(0);
        if (cookie.persistent()) {
            // Milliseconds left become whole seconds, e.g. expiring 90,500 ms from now gives 90.
            httpCookie.setMaxAge(Math.max(0, (cookie.expiresAt() - System.currentTimeMillis()) / 1000));
        }
        return httpCookie;
    }

    /**
     * A cookie stored without a domain (by another user of the store) takes the request's host.
     */
    private static Cookie toCookie(HttpUrl url, HttpCookie httpCookie) {
        String domain = httpCookie.getDomain();
        if (domain == null) {
            domain = url.host();
        } else if (domain.startsWith(".")) {
            // The leading dot is stripped so okhttp is given a bare host name.
            domain = domain.substring(1);
        }
        Cookie.Builder builder = new Cookie.Builder()
                .name(httpCookie.getName())
                .value(httpCookie.getValue())
                .domain(domain)
                .path(httpCookie.getPath() == null ? "/" : httpCookie.getPath());
        // Max age -1 skips expiresAt, so the rebuilt cookie stays a session cookie; max age 90
        // gives an expiry 90,000 ms from now.
        if (httpCookie.getMaxAge() >= 0) {
            builder.expiresAt(System.currentTimeMillis() + httpCookie.getMaxAge() * 1000);
        }
        if (httpCookie.getSecure()) {
            builder.secure();
        }
        if (httpCookie.isHttpOnly()) {
            builder.httpOnly();
        }
        return builder.build();
    }
}
