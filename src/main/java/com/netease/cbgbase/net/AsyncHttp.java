/*
 * Keeps one process-wide Volley request queue along with a persistent cookie store and cookie
 * policy, and exposes cookie reads, writes and host blocking through them. The first getInstance
 * call builds everything and installs the cookie manager as the JVM default CookieHandler. From
 * then on, every HttpURLConnection in the process shares these cookies, including the ones
 * SyncHttp opens. The cookie methods only forward to the store or the policy.
 */
package com.netease.cbgbase.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.netease.cbgbase.cookie.PersistentCookiePolicy;
import com.netease.cbgbase.cookie.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Collection;
import java.util.List;

public class AsyncHttp {

    private Context context;
    private RequestQueue requestQueue = null;

    private PersistentCookieStore cookieStore;
    private PersistentCookiePolicy cookiePolicy;

    /**
     * The policy is attached to the store before both go into the CookieManager, so the store and
     * the manager judge cookies by the same policy object.
     */
    private AsyncHttp(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);

        cookieStore = new PersistentCookieStore(context);
        cookiePolicy = new PersistentCookiePolicy();
        cookieStore.setPersistentCookiePolicy(cookiePolicy);
        CookieManager cookieManager = new CookieManager(cookieStore, cookiePolicy);
        // This replaces the process-wide default handler, so building a second instance would
        // rebind every connection to new objects.
        CookieHandler.setDefault(cookieManager);
    }

    private static AsyncHttp instance = null;

    /**
     * Only the first call's context matters: it is reduced to the application context so no
     * Activity is held, and later calls return the same instance whatever context they pass.
     */
    public static AsyncHttp getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncHttp(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQue() {
        return requestQueue;
    }

    public void addRequest(Request request) {
        getRequestQue().add(request);
    }

    public String getCookie(String url, String name) {
        return cookieStore.getCookie(url, name);
    }

    public List<HttpCookie> getCookies(String url) {
        return cookieStore.getCookies(url);
    }

    public void addCookie(String url, HttpCookie cookie) {
        cookieStore.addCookie(url, cookie);
    }

    public void addCookies(String url, List<HttpCookie> cookies) {
        cookieStore.addCookies(url, cookies);
    }

    /**
     * Adds the host to the policy that the installed CookieManager consults, so the change applies
     * to later requests on all connections.
     */
    public void addForbiddenCookieHost(String host) {
        cookiePolicy.addForbiddenHost(host);
    }

    public void addForbiddenCookieHosts(Collection<String> hosts) {
        cookiePolicy.addForbiddenHosts(hosts);
    }

    public void clearCookie() {
        cookieStore.removeAll();
    }

    public void removeCookies(String url, List<HttpCookie> cookies) {
        cookieStore.removeCookies(url, cookies);
    }
}
