/*
 * Records one network request as an app_request log action. It captures the network type when
 * built, gets the url and request parameters through setters, and times the request from
 * construction or from onStart. traceNet then adds an error status, the url without its query, the
 * act value, a JSON string of the merged parameters, one params.<key> entry per parameter and the
 * elapsed time. Each method first checks the static thunder field, and when ThunderUtil.canDrop
 * accepts the call, it hands the call to ThunderUtil and skips its own body.
 */
package com.netease.cbg.statis;

import android.text.TextUtils;

import com.netease.cbg.CbgApp;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;
import com.netease.cbg.network.CbgHttpRequest;
import com.netease.cbg.tracker.action.Action;
import com.netease.cbgbase.utils.NetworkUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class NetRequestAction extends Action {
    /**
     * Error kinds passed as errStatus to traceNet; only CODE and NONE change which extra key holds
     * errCode.
     */
    public static final int ERROR_STATUS_DATA = 1;
    public static final int ERROR_STATUS_TIMEOUT = 2;
    public static final int ERROR_STATUS_CODE = 3;
    public static final int ERROR_STATUS_CANCEL = 4;
    public static final int ERROR_STATUS_NONE = -1;

    /**
     * Descriptions, one for each error kind above, in the same order.
     */
    public static final String REQUEST_FAILURE_BADDATA = "Data error.";
    public static final String REQUEST_FAILURE_BADNET = "Net error or timeout.";
    public static final String REQUEST_FAILURE_ERRORCODE = "Error with code.";
    public static final String REQUEST_FAILURE_CANCEL = "Error with cancel.";
    public static final String REQUEST_FAILURE_NONE = "None error.";
    public static Thunder thunder;
    private String url;
    private Map<String, String> requestParams;
    /**
     * Set at construction, so duration is measured even if onStart is never called; onStart resets
     * it.
     */
    private long startTime = System.currentTimeMillis();

    public NetRequestAction() {
        super("app_request", "网络请求", true);
        // The network type is read once, when the action is built, not when it is traced.
        mParams.put("net", NetworkUtil.getNetTypeString(CbgApp.getContext()));
    }

    public void onStart() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1950)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1950);
        } else {
            // Only reached when the thunder check declines, so a dropped call leaves the start
            // time as it was.
            startTime = System.currentTimeMillis();
        }
    }

    public void traceNet(int errStatus, int errCode, String errDes) {
        if (thunder != null) {
            Class[] clsArray = {Integer.TYPE, Integer.TYPE, String.class};
            if (ThunderUtil.canDrop(new Object[]{new Integer(errStatus), new Integer(errCode), errDes}, clsArray, this, thunder, false, 1951)) {
                ThunderUtil.dropVoid(new Object[]{new Integer(errStatus), new Integer(errCode), errDes}, clsArray, this, thunder, false, 1951);
                return;
            }
        }
        // A null or empty url skips everything, including duration, so setUrl has to run before
        // traceNet.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> errParams = new HashMap<String, String>();
            errParams.put("errStatus", String.valueOf(errStatus));
            errParams.put("errDes", errDes);
            // errCode is logged as http_code for an HTTP status error and as json_status when
            // there is no error, e.g. traceNet(3, 404, ...) adds http_code=404; any other status
            // leaves errCode out.
            switch (errStatus) {
                case ERROR_STATUS_CODE:
                    errParams.put("http_code", String.valueOf(errCode));
                    break;
                case ERROR_STATUS_NONE:
                    errParams.put("json_status", String.valueOf(errCode));
                    break;
                case ERROR_STATUS_DATA:
                case ERROR_STATUS_TIMEOUT:
                case ERROR_STATUS_CANCEL:
                default:
                    break;
            }
            try {
                // This is a substring test, so act anywhere in the url, even in the path, runs the
                // lookup.
                if (url.contains("act")) {
                    errParams.put("act", getActStr());
                }
                // The query is cut off, e.g. /query?act=x&page=1 is stored as /query.
                if (url.contains("?")) {
                    errParams.put("url", url.substring(0, url.indexOf("?")));
                } else {
                    errParams.put("url", url);
                }
                // addRequestParams writes through addParam before errParams are merged; if it
                // throws, duration and every errParams entry are never added.
                addRequestParams();
                errParams.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
                addAllParams(errParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the act query value parsed from the url, or null when the parsed map has no act key.
     */
    public String getActStr() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1952)) {
            return (String) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1952);
        }
        String regex = "act";
        return StringUtil.parseUrlParams(url).get(regex);
    }

    /**
     * Merges the url query values and the separately set request parameters into one map, where a
     * request value replaces a url value with the same key, e.g. url page=1 and request page=2
     * give page=2 in the JSON.
     */
    public void addRequestParams() throws JSONException {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1953)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1953);
            return;
        }
        Map<String, String> param = new HashMap<String, String>();
        Map<String, String> urlParams = StringUtil.parseUrlParams(url);
        if (urlParams != null) {
            param.putAll(urlParams);
        }
        if (requestParams != null) {
            param.putAll(requestParams);
        }
        // JSONStringer escapes keys and values; key order follows HashMap iteration, so it is not
        // fixed.
        JSONStringer stringer = new JSONStringer();
        stringer.object();
        for (Map.Entry<String, String> stringStringEntry : param.entrySet()) {
            stringer.key(stringStringEntry.getKey());
            stringer.value(stringStringEntry.getValue());
        }
        stringer.endObject();
        addParam("params", stringer.toString());
        // Both sources are also added key by key, url values first and request values second.
        addExtraParams(urlParams);
        addExtraParams(requestParams);
    }

    /**
     * Adds each entry as params.<key>, skipping keys found in CbgHttpRequest.COMM_URL_PARAMS; a
     * null map adds nothing.
     */
    private void addExtraParams(Map<String, String> params) {
        if (thunder != null) {
            Class[] clsArray = {Map.class};
            if (ThunderUtil.canDrop(new Object[]{params}, clsArray, this, thunder, false, 1954)) {
                ThunderUtil.dropVoid(new Object[]{params}, clsArray, this, thunder, false, 1954);
                return;
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!CbgHttpRequest.COMM_URL_PARAMS.containsKey(entry.getKey())) {
                    addParam(("params." + entry.getKey()), entry.getValue());
                }
            }
        }
    }

    /**
     * Stored as given; the value is read only when traceNet runs.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The map is kept by reference, so changes made to it before traceNet show up in the log.
     */
    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }
}
