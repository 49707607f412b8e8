/*
 * Builds full request URLs from the roots an IRootUrl supplies and sends GET and POST requests
 * through CbgHttpRequest, with one pair of entry points for the HTTP root and one for the HTTPS
 * root. Each method first checks the static thunder field: when it is set and ThunderUtil.canDrop
 * accepts the arguments, ThunderUtil handles the call and the normal body is skipped. Otherwise
 * get and post resolve through getHttpUrl, httpsGet and httpsPost through getHttpsUrl, and both
 * resolvers join root and path in joinUrl.
 */
package com.netease.cbg.network;

import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.Map;

public class ConfigAsyncHttp {

    /**
     * Shared by every instance; while it is null, each method runs its own body and ThunderUtil is
     * never consulted.
     */
    public static Thunder thunder;

    /**
     * Queried on every URL build rather than cached, so a root that changes inside the IRootUrl
     * applies from the next request on.
     */
    private IRootUrl rootUrl;

    /**
     * Each getter's result becomes the prefix of the api path handed to this class.
     */
    public interface IRootUrl {
        String getHttpUrl();
        String getHttpsUrl();
    }

    public ConfigAsyncHttp(IRootUrl rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void get(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        if (thunder != null) {
            // The types are listed in the same order as the argument array passed beside them.
            Class[] paramTypes = {String.class, Map.class, CbgAsyncHttpResponseHandler.class};
            if (ThunderUtil.canDrop(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1923)) {
                // When canDrop accepts, dropVoid handles the call, and the return keeps the
                // request from also being sent below.
                ThunderUtil.dropVoid(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1923);
                return;
            }
        }
        // The relative url is resolved against the HTTP root; responseHandler is passed on
        // unchanged.
        CbgHttpRequest.getUrl(getHttpUrl(url), params, responseHandler);
    }

    public void post(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        if (thunder != null) {
            Class[] paramTypes = {String.class, Map.class, CbgAsyncHttpResponseHandler.class};
            if (ThunderUtil.canDrop(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1924)) {
                ThunderUtil.dropVoid(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1924);
                return;
            }
        }
        // Same resolution as get, but sent with postUrl instead of getUrl.
        CbgHttpRequest.postUrl(getHttpUrl(url), params, responseHandler);
    }

    public void httpsGet(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        if (thunder != null) {
            Class[] paramTypes = {String.class, Map.class, CbgAsyncHttpResponseHandler.class};
            if (ThunderUtil.canDrop(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1925)) {
                ThunderUtil.dropVoid(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1925);
                return;
            }
        }
        // Differs from get only in taking the root from getHttpsUrl.
        CbgHttpRequest.getUrl(getHttpsUrl(url), params, responseHandler);
    }

    public void httpsPost(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        if (thunder != null) {
            Class[] paramTypes = {String.class, Map.class, CbgAsyncHttpResponseHandler.class};
            if (ThunderUtil.canDrop(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1926)) {
                ThunderUtil.dropVoid(new Object[]{url, params, responseHandler}, paramTypes, this, thunder, false, 1926);
                return;
            }
        }
        CbgHttpRequest.postUrl(getHttpsUrl(url), params, responseHandler);
    }

    /**
     * List endpoints of the Center (orders and trade records of all games), read like get from the
     * HTTP root. Only the older screens call it.
     */
    public void getCenterList(String url, Map<String, String> params, CbgAsyncHttpResponseHandler responseHandler) {
        get(url, params, responseHandler);
    }

    /**
     * Returns the HTTP root joined with api, or, when thunder diverts the call, whatever string
     * ThunderUtil.drop returns.
     */
    public String getHttpUrl(String api) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{api}, paramTypes, this, thunder, false, 1927)) {
                return (String) ThunderUtil.drop(new Object[]{api}, paramTypes, this, thunder, false, 1927);
            }
        }
        return joinUrl(rootUrl.getHttpUrl(), api);
    }

    public String getHttpsUrl(String api) {
        if (thunder != null) {
            Class[] paramTypes = {String.class};
            if (ThunderUtil.canDrop(new Object[]{api}, paramTypes, this, thunder, false, 1928)) {
                return (String) ThunderUtil.drop(new Object[]{api}, paramTypes, this, thunder, false, 1928);
            }
        }
        return joinUrl(rootUrl.getHttpsUrl(), api);
    }

    /**
     * Adds a slash only when the root lacks a trailing one: root "base/" with api "login.py" gives
     * "base/login.py", and root "base" gives the same. A slash leading api is kept as is, so
     * "/login.py" against "base/" yields "base//login.py".
     */
    private String joinUrl(String rootUrl, String api) {
        if (thunder != null) {
            Class[] paramTypes = {String.class, String.class};
            if (ThunderUtil.canDrop(new Object[]{rootUrl, api}, paramTypes, this, thunder, false, 1929)) {
                return (String) ThunderUtil.drop(new Object[]{rootUrl, api}, paramTypes, this, thunder, false, 1929);
            }
        }
        if (rootUrl != null && rootUrl.endsWith("/")) {
            return rootUrl + api;
        } else {
            return rootUrl + "/" + api;
        }
    }
}
