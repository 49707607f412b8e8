/*
 * Records one network request as an "app_request" action, with the network type taken at
 * construction. The expected order is setUrl, an optional setRequestParams, onStart before
 * sending, and traceNet once the outcome is known. traceNet then adds status, endpoint, parameter
 * and duration details to mParams.
 */
package com.netease.cbgbase.statis.action;

import android.text.TextUtils;

import com.netease.cbgbase.CommApp;
import com.netease.cbgbase.utils.AppUtil;
import com.netease.cbgbase.utils.NetworkUtil;
import com.netease.cbgbase.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 请求控制action
 */
public class NetRequestAction extends Action {

    private String url;
    private Map<String, String> requestParams;
    /**
     * Defaults to construction time, so the duration is still measured if onStart is never called.
     */
    private long startTime = System.currentTimeMillis();

    public NetRequestAction() {
        super("app_request", "网络请求");    //日志标签
        mParams.put("net", NetworkUtil.getNetTypeString(CommApp.getContext()));
    }

    public void onStart() {
        this.startTime = System.currentTimeMillis();
    }


    public static final int ERROR_STATUS_SUCCES = -1;
    public static final int ERROR_STATUS_DATA = 1;
    public static final int ERROR_STATUS_TIMEOUT = 2;
    public static final int ERROR_STATUS_CODE = 3;
    public static final int ERROR_STATUS_CANCEL = 4;

    public void traceNet(int errStatus, int requestStatus, String err_data) {
        // With no URL set, nothing is added.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> detailMap = new HashMap<>();
            detailMap.put("errStatus", String.valueOf(errStatus));

            // For example, errStatus 3 with requestStatus 500 adds errDes "Error with code" and
            // request_status "500". Success (-1) and unknown codes add only errStatus.
            switch (errStatus) {
                case ERROR_STATUS_SUCCES:
                    break;
                case ERROR_STATUS_DATA:
                    detailMap.put("errDes", "Data error");
                    detailMap.put("errData", err_data);
                    break;
                case ERROR_STATUS_TIMEOUT:
                    detailMap.put("errDes", "Net error or timeout");
                    break;
                case ERROR_STATUS_CODE:
                    detailMap.put("errDes", "Error with code");
                    detailMap.put("request_status", String.valueOf(requestStatus));
                    break;
                case ERROR_STATUS_CANCEL:
                    detailMap.put("errDes", "error cancel");
                    break;
                default:
                    break;
            }

            try {
                // getActStr is called only after one of these markers has been found.
                if (url.contains("?act=") || url.contains("&act=")) {
                    detailMap.put("act", getActStr());
                }

                // The query is cut off, so "host/a?x=1" is recorded as "host/a".
                if (url.contains("?")) {
                    detailMap.put("url", url.substring(0, url.indexOf("?")));
                } else {
                    detailMap.put("url", url);
                }

                detailMap.put("params", getParamsJsonStr());
                detailMap.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
                // Details are merged only at the end of the try, so if building the JSON throws,
                // none of this call's details are added.
                mParams.putAll(detailMap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Takes the value of the "act" query parameter, up to the next "&". For
     * "x?act=list&page=2" this gives "list".
     */
    public String getActStr() {
        int start = url.indexOf("?act=");
        if (start < 0) {
            start = url.indexOf("&act=");
        }
        // 5 is the length of "?act=" or "&act=".
        String act = url.substring(start + 5);
        if (act.contains("&")) {
            return act.substring(0, act.indexOf("&"));
        } else {
            return act;
        }
    }

    /**
     * Common parameters are added first and URL parameters last, so a key present in several
     * places takes the URL's value. If the caller passes page=1 and the URL has page=2, the JSON
     * holds "page":"2". A map given to setRequestParams is filled in place.
     */
    public String getParamsJsonStr() throws JSONException {
        if (requestParams == null) {
            requestParams = new HashMap<>();
        }
        requestParams.putAll(AppUtil.COMM_URL_PARAMS);
        Map<String, String> params = StringUtil.parseUrlParams(url);
        if (params != null) {
            requestParams.putAll(params);
        }
        JSONStringer json = new JSONStringer();
        json.object();
        for (String key : requestParams.keySet()) {
            json.key(key);
            json.value(requestParams.get(key));
        }
        json.endObject();
        return json.toString();
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
