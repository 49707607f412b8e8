/*
 * Cookie policy that refuses every cookie whose URI host is in a configurable set and otherwise
 * applies the standard accept-original-server rule.
 */
package com.netease.cbgbase.cookie;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 可以设置不记录cookie的域名
 */
public class PersistentCookiePolicy implements CookiePolicy {

    private Set<String> forbiddenHosts = new HashSet<String>();

    @Override
    public boolean shouldAccept(URI uri, HttpCookie httpCookie) {
        // The host match is exact string equality, so a listed host does not block its subdomains.
        if (forbiddenHosts.contains(uri.getHost())) {
            return false;
        }
        return ACCEPT_ORIGINAL_SERVER.shouldAccept(uri, httpCookie);
    }

    public void addForbiddenHost(String host) {
        forbiddenHosts.add(host);
    }

    public void addForbiddenHosts(Collection<String> hosts) {
        if (hosts != null) {
            forbiddenHosts.addAll(hosts);
        }
    }

    protected boolean isHostForbidden(URI uri) {
        return forbiddenHosts.contains(uri.getHost());
    }

}
