package com.netease.cbg.api;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of the product CGI: the CGI name (e.g. "user_trade.py"), its params with "act", and the
 * cookies to send with it. CbgAsyncTask runs it.
 */
public class CbgRequest {
    private String cgi;
    private Map<String, String> params = new HashMap<String, String>();
    private Map<String, String> cookies = new HashMap<String, String>();

    protected CbgRequest(String cgi, String act) {
        this.cgi = cgi;
        params.put("act", act);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addCookie(String name, String value) {
        cookies.put(name, value);
    }

    public String getCgi() {
        return cgi;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getCookies() {
        return cookies;
    }
}
