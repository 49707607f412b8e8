/*
 * Cookie store that mirrors an in-memory map from URI to cookie set into SharedPreferences, with
 * one entry per cookie keyed by the URI string, a bar and the cookie name. The map is rebuilt from
 * preferences at construction, and every add or remove writes through to both. Cookies with a
 * domain are filed under an http URI built from that domain and path. Lookups gather every stored
 * URI whose host and path cover the request, pruning expired cookies along the way. An optional
 * PersistentCookiePolicy hides forbidden hosts from reads.
 */
package com.netease.cbgbase.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.netease.cbgbase.net.HttpUtil;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// CookieStore 默认存在进程内存中，这里改变成存储sharepreference中。
public class PersistentCookieStore implements CookieStore {

    private static final String logTag = PersistentCookieStore.class.getSimpleName();

    private SharedPreferences prefs;
    /**
     * Used under this object's lock by the public synchronized methods. A key may map to an empty
     * set.
     */
    private Map<URI, Set<HttpCookie>> cookiesByUri;
    private PersistentCookiePolicy cookiePolicy;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
        loadCookies();
    }

    private void loadCookies() {
        cookiesByUri = new HashMap<URI, Set<HttpCookie>>();
        Map<String, ?> cookieMap = prefs.getAll();
        for (Map.Entry<String, ?> entry : cookieMap.entrySet()) {
            // The limit of 2 splits only at the first bar, so the part before it is the stored URI
            // string.
            String[] parts = entry.getKey().split("\\|", 2);
            try {
                URI uri = new URI(parts[0]);
                // 忽略https的cookie
                String scheme = uri.getScheme();
                // Entries whose stored URI is https are skipped here but stay in preferences.
                if (scheme != null && "https".equals(scheme.toLowerCase())) {
                    continue;
                }
                String serializedCookie = (String) entry.getValue();
                HttpCookie cookie = new SerializableHttpCookie().decode(serializedCookie);

                Set<HttpCookie> cookies = cookiesByUri.get(uri);
                if (cookies == null) {
                    cookies = new HashSet<HttpCookie>();
                    cookiesByUri.put(uri, cookies);
                }
                // A cookie that fails to decode is dropped, though its URI still gets an empty
                // set.
                if (cookie != null) {
                    cookies.add(cookie);
                }
            } catch (URISyntaxException e) {
                Log.w(logTag, e);
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        URI resolved = resolveUri(uri, cookie);
        Set<HttpCookie> cookies = cookiesByUri.get(resolved);
        if (cookies == null) {
            cookies = new HashSet<HttpCookie>();
            cookiesByUri.put(resolved, cookies);
        }
        // Remove existing, add new
        cookies.remove(cookie);
        cookies.add(cookie);

        // The preference key is the same for that URI and name, so this write overwrites the old
        // entry.
        saveCookie(resolved, cookie);
    }

    private static URI resolveUri(URI uri, HttpCookie cookie) {
        if (cookie.getDomain() != null) {
            String host = cookie.getDomain();
            if (host.charAt(0) == '.') {
                host = host.substring(1);
            }

            try {
                return new URI("http", host,
                        cookie.getPath() == null ? "/" : cookie.getPath(), null);
            } catch (URISyntaxException e) {
                Log.w(logTag, e);
            }
        }
        return uri;
    }

    private void saveCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(uri.toString() + "|" + cookie.getName(),
                new SerializableHttpCookie().encode(cookie));
        editor.apply();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return getValidCookies(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (URI uri : cookiesByUri.keySet()) {
            // getValidCookies() will remove expired cookies
            if (!isForbidden(uri)) {
                List<HttpCookie> valid = getValidCookies(uri);
                // Keep only the cookies filed under this URI, so parent-domain cookies are listed once.
                valid.retainAll(cookiesByUri.get(uri));
                cookies.addAll(valid);
            }
        }
        return cookies;
    }

    /**
     * Collects cookies from every stored URI that matches the request by domain and path; a
     * forbidden host yields an empty list. Expired cookies are removed from the set and from
     * preferences under their stored URI before the rest are added.
     */
    private List<HttpCookie> getValidCookies(URI uri) {
        List<HttpCookie> validCookies = new ArrayList<HttpCookie>();
        if (!isForbidden(uri)) {
            for (URI storedUri : cookiesByUri.keySet()) {
                if (isDomainMatch(storedUri.getHost(), uri.getHost())
                        && isPathMatch(storedUri.getPath(), uri.getPath())) {
                    Set<HttpCookie> storedCookies = cookiesByUri.get(storedUri);
                    for (Iterator<HttpCookie> i = storedCookies.iterator(); i.hasNext();) {
                        HttpCookie cookie = i.next();
                        if (cookie.hasExpired()) {
                            i.remove();
                            deleteCookie(storedUri, cookie);
                        }
                    }
                    validCookies.addAll(storedCookies);
                }
            }

            // In this second pass, any cookie still reported as expired is dropped from the
            // result, and its key, built from the requested URI, is removed from preferences.
            if (!validCookies.isEmpty()) {
                // Remove invalid cookies
                List<HttpCookie> invalidCookies = null;
                for (Iterator<HttpCookie> i = validCookies.iterator(); i.hasNext();) {
                    HttpCookie cookie = i.next();
                    if (cookie.hasExpired()) {
                        if (invalidCookies == null) {
                            invalidCookies = new ArrayList<HttpCookie>();
                        }
                        invalidCookies.add(cookie);
                        i.remove();
                    }
                }
                if (invalidCookies != null && !invalidCookies.isEmpty()) {
                    removeCookiesFromPrefs(uri, invalidCookies);
                }
            }
        }
        return validCookies;
    }

    private boolean isDomainMatch(String cookieDomain, String uriDomain) {
        if (TextUtils.isEmpty(cookieDomain) || TextUtils.isEmpty(uriDomain)) {
            return false;
        }
        // Stored host d matches d and w.d but not xd, because the suffix must follow a dot.
        return uriDomain.equals(cookieDomain) || uriDomain.endsWith("." + cookieDomain);
    }

    private boolean isPathMatch(String cookiePath, String uriPath) {
        uriPath = normalizePath(uriPath);
        cookiePath = normalizePath(cookiePath);
        // Both paths end in / after normalizing, so /a covers /a and /a/b but not /ab.
        return uriPath.startsWith(cookiePath);
    }

    private static String normalizePath(String path) {
        if (path == null || "".equals(path)) {
            path = "/";
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }

    private void removeCookiesFromPrefs(URI uri, List<HttpCookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (HttpCookie cookie : cookies) {
            editor.remove(uri.toString() + "|" + cookie.getName());
        }
        editor.apply();
    }

    @Override
    public synchronized List<URI> getURIs() {
        // Returns a new list of every key, including forbidden hosts and URIs with empty sets.
        return new ArrayList<URI>(cookiesByUri.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // Resolved the same way as in add, so a cookie with a domain is found whatever URI is
        // passed.
        URI resolved = resolveUri(uri, cookie);
        boolean modified = false;
        Set<HttpCookie> cookies = cookiesByUri.get(resolved);
        if (cookies != null) {
            modified = cookies.remove(cookie);
        }
        if (modified) {
            // Preferences are touched only when the in-memory set actually held the cookie.
            deleteCookie(resolved, cookie);
        }
        return modified;
    }

    private void deleteCookie(URI uri, HttpCookie cookie) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(uri.toString() + "|" + cookie.getName());
        editor.apply();
    }

    @Override
    public synchronized boolean removeAll() {
        cookiesByUri.clear();
        // Clears every preference in the file, including https entries that loading skipped.
        clearPrefs();
        return true;
    }

    private void clearPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public void removeCookies(String url, List<HttpCookie> cookies) {
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                // URI.create throws IllegalArgumentException for a malformed url.
                remove(URI.create(url), cookie);
            }
        }
    }

    public void addCookie(String url, HttpCookie cookie) {
        add(URI.create(url), cookie);
    }

    public String getCookie(URI uri, String name) {
        // Returns the value of the first cookie, in list order, whose name equals name exactly, or
        // null when none match.
        for (HttpCookie cookie : get(uri)) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return null;
    }

    public String getCookie(String url, String name) {
        return getCookie(URI.create(url), name);
    }

    public List<HttpCookie> getCookies(String httpUrl) {
        List<HttpCookie> getCookies = get(URI.create(httpUrl));
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        if (getCookies != null) {
            for (HttpCookie httpCookie : getCookies) {
                // Each cookie goes through HttpUtil.copy before it is added to the new list.
                cookies.add(HttpUtil.copy(httpCookie));
            }
        }
        return cookies;
    }

    public void addCookies(String url, List<HttpCookie> cookies) {
        if (cookies != null) {
            for (HttpCookie cookie : cookies) {
                addCookie(url, cookie);
            }
        }
    }

    /**
     * With no policy set, no host is forbidden.
     */
    private boolean isForbidden(URI uri) {
        if (cookiePolicy != null) {
            return cookiePolicy.isHostForbidden(uri);
        }
        return false;
    }

    public void setPersistentCookiePolicy(PersistentCookiePolicy cookiePolicy) {
        this.cookiePolicy = cookiePolicy;
    }

}
